/*
 * Holds the address row of the order-submit list and fills its receiver, phone and address text,
 * either from a saved Address or from an existing Order. Only the Address overload shows the
 * chevron and makes the map_btn container clickable. Clicks are reported to the listener with the
 * adapter position, while the Order overload just sets the text.
 */
package io.almezo.order.submit;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Address;
import io.almezo.models.Order;
import io.almezo.order.R;

public class OrderSubmitAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private ItemClickListener mListener;
    private TextView mReceiver;
    public TextView mPhone;
    private TextView mAddress;
    public View mChevron;
    public View mContainer;

    public OrderSubmitAddressViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        mReceiver = itemView.findViewById(R.id.receiver_txt);
        mPhone    = itemView.findViewById(R.id.phone_txt);
        mAddress  = itemView.findViewById(R.id.address_txt);
        mChevron  = itemView.findViewById(R.id.address_chevron_right);
        mContainer = itemView.findViewById(R.id.map_btn);
    }

    @Override
    public void onClick(View v) {
        if(mListener != null) {
            Log.i("OrderSubmitAddress", "联系商家 Click");
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(Context context, Address address) {
        mChevron.setVisibility(View.VISIBLE);
        // Because the click handler is registered here, the container reacts to clicks only after
        // this overload has run at least once.
        mContainer.setOnClickListener(this);

        // A null address leaves the three text views as they were, including any text from a
        // previous bind.
        if(address != null) {
            mReceiver.setText(address.receiver);
            mPhone.setText(address.telephone);
            mAddress.setText(address.address);
        }
    }

    public void bind(Context context, Order order, String currentPrice) {
        if(order != null) {
            mReceiver.setText(order.receiver);
            mPhone.setText(order.telephone);
            mAddress.setText(order.address);
        }
    }
}
