/*
 * Binds a list of Order objects into cards using the item_order_qm_send layout. Fare orders show
 * their title and hide the take-product item, while other orders show the shop name and reveal it.
 * Each card also shows the price, a shop logo loaded with Glide, the creation time with a prefix,
 * a status label and a nested product list driven by QmSendOrderProductListAdapter. Only the logo
 * image forwards clicks, passing the adapter position to the listener set through
 * setItemClickListener before holders are created.
 */
package io.almezo.order;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderSellerQmSendListAdapter extends RecyclerView.Adapter<OrderSellerQmSendListAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Order> mList;
    private SimpleDateFormat sdf;
    /**
     * Prints at most two decimals and at least one integer digit, e.g. 8.0 gives "8" and 8.256
     * gives "8.26".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");
    private ItemClickListener mItemClickListener;

    public OrderSellerQmSendListAdapter(Context context, ArrayList<Order> OrderList) {
        this.context = context;
        this.mList = OrderList;
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_order_qm_send, parent, false);
        // The listener is captured per holder here, so setItemClickListener must come before
        // holders are created to reach them.
        return new MyViewHolder(view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Order order = mList.get(position);

        if (order != null) {
            // Both branches set the take-product visibility, so a recycled holder never keeps the
            // previous order's state.
            if (order.orderType.equals("Fare")) {
                holder.buyer_name_tv.setText(order.title);
                holder.mTakeProductItem.setVisibility(View.GONE);
            } else {
                holder.buyer_name_tv.setText(order.shop.name);
                holder.mTakeProductItem.setVisibility(View.VISIBLE);
            }

            holder.mOrderTotalPrice.setText(priceFormat.format(order.price)+"元");

            // A new product adapter on every bind keeps a recycled holder from showing an earlier
            // order's products.
            holder.list.setAdapter(new QmSendOrderProductListAdapter(context, order.orderProducts.items));


            // A shop with a logo asset loads its remote URL, a shop without one gets the gray
            // placeholder, and no shop gets logo_190.
            if (order.shop != null) {
                if (order.shop.logoAsset != null) {
                    Glide.with(context).load(order.shop.logoAsset.remoteUrl).into(holder.order_iv);
                } else {
                    Glide.with(context).load(R.drawable.qm_logo_gray).into(holder.order_iv);
                }
            } else {
                Glide.with(context).load(R.drawable.logo_190).into(holder.order_iv);
            }

            holder.order_time_tv.setText("下单：" + order.createTime);

            // Cleared first so statuses other than Pay and Confirm, e.g. Refunding, show blank
            // rather than a recycled holder's label.
            holder.order_status_tv.setText("");
            if (order.status.equals("Pay")) {
                holder.order_status_tv.setText("未提货");
            }
            if (order.status.equals("Confirm")) {
                holder.order_status_tv.setText("已提货");
            }

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener mListener;

        private TextView buyer_name_tv;
        private TextView order_status_tv;
        private ImageView order_iv;
        private TextView order_time_tv;
        private TextView mOrderTotalPrice;

        private TextView mTakeProductItem;
        private RecyclerView list;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.mListener = listener;

            buyer_name_tv = itemView.findViewById(R.id.order_buyer_name);
            order_status_tv = itemView.findViewById(R.id.order_status_tv);
            order_iv = itemView.findViewById(R.id.order_shop_img);
            order_time_tv = itemView.findViewById(R.id.create_time_tv);
            mTakeProductItem = itemView.findViewById(R.id.take_product_item);
            mOrderTotalPrice = itemView.findViewById(R.id.order_price);
            list = itemView.findViewById(R.id.product_list);

            list.clearOnScrollListeners();
            list.setHasFixedSize(true);
            // context is the outer adapter's field, available because the holder is a non-static
            // inner class.
            list.setLayoutManager(new LinearLayoutManager(context));


            // Only the logo is clickable here; the other views forward nothing.
            order_iv.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // If the item has left the adapter, getAdapterPosition gives
                // RecyclerView.NO_POSITION and that value is passed on unchanged.
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
