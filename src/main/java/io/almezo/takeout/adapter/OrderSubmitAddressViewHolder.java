/*
 * Shows the delivery-address card on the order-confirmation screen and forwards its taps to an
 * ItemClickListener. bind(Context) reads the current user's saved address from the DataStore and
 * switches between the filled card and the no-address placeholder. The other bind overload writes
 * an Order's receiver, phone and address straight into the text views, without touching visibility
 * or click wiring.
 */
package io.almezo.takeout.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Order;
import io.almezo.models.User;
import io.almezo.takeout.R;

public class OrderSubmitAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;
    private TextView mReceiver;
    public TextView mPhone;
    private TextView mAddress;
    public View mContainer;
    public View mHaveAddress;
    public View mHaveNoAddress;
    public OrderSubmitAddressViewHolder(View itemView,ItemClickListener listener) {
        super(itemView);
        mListener=listener;
        mReceiver=itemView.findViewById(R.id.receiver_txt);
        mPhone=itemView.findViewById(R.id.phone_txt);
        mAddress=itemView.findViewById(R.id.address_txt);
        mContainer=itemView.findViewById(R.id.address_btn);
        mHaveAddress=itemView.findViewById(R.id.order_have_address);
        mHaveNoAddress=itemView.findViewById(R.id.order_haveno_address);

    }
    @Override
    public void onClick(View v) {
        if(mListener!=null){
            Log.i("OrderSubmitAddress","联系商家 Click");
            // Reports the holder's adapter position, so the listener learns this is the address
            // row, which is position 0 in OrderSubmitAdapter.
            mListener.onItemClick(v,getAdapterPosition());
        }
    }

    public void bind(Context context){
        // Taps are wired here and not in the constructor, so the card ignores clicks until it has
        // been bound once with this overload.
        mContainer.setOnClickListener(this);
        User user= DataStore.from(context).GetUser(AppState.Username);
        // All three fields must be present; a user with an address but no receiver name still sees
        // the placeholder.
        if(user!=null&&user.address!=null && user.telephone!=null && user.receiver!=null){
            mHaveAddress.setVisibility(View.VISIBLE);
            mHaveNoAddress.setVisibility(View.GONE);
            mAddress.setText("收货地址："+user.address);
            mPhone.setText(user.telephone);
            mReceiver.setText("联系人："+user.receiver);
        }else {
            mHaveAddress.setVisibility(View.GONE);
            mHaveNoAddress.setVisibility(View.VISIBLE);
        }
    }

    public void bind(Context context,Order order,String text){
        if(order!=null){
            mReceiver.setText(order.receiver);
            mPhone.setText(order.telephone);
            mAddress.setText(order.address);
        }

    }

}
