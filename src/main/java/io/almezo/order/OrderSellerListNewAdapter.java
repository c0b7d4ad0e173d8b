/*
 * Binds a list of Order objects into order cards. Each card shows the shop name, a shop logo
 * loaded with Glide, the price, the creation time, a status label and a nested RecyclerView of the
 * order's products driven by OrderProductListAdapter. onCreateViewHolder hands each new holder
 * whatever listener setItemClickListener stored at that moment, so the listener should be set
 * before the RecyclerView starts creating holders. The holder forwards clicks on the QR code
 * button, contact button, cancel button and logo image to that listener with the adapter position,
 * leaving the receiver to tell them apart by view id.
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

public class OrderSellerListNewAdapter extends RecyclerView.Adapter<OrderSellerListNewAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Order> mList;
    private SimpleDateFormat sdf;
    /**
     * Shared by all instances; prints at most two decimals and at least one integer digit, e.g.
     * 12.0 gives "12", 12.5 gives "12.5", 0.456 gives "0.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");
    private ItemClickListener mItemClickListener;


    public OrderSellerListNewAdapter(Context context, ArrayList<Order> OrderList) {
        this.context = context;
        // The caller's list is kept by reference, so the caller changes it in place and then
        // notifies this adapter.
        this.mList = OrderList;
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_order_new, parent, false);
        // The listener is captured per holder here, so a later setItemClickListener call only
        // reaches holders created after it.
        return new MyViewHolder(view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Order order = mList.get(position);

        if (order != null) {

            // A new product adapter is built on every bind, so a recycled holder never keeps the
            // previous order's products.
            holder.list.setAdapter(new OrderProductListAdapter(context, order.orderProducts.items));

            holder.mShopName.setText(order.shop != null ? order.shop.name : null);


            // Logo choice: a shop with a logo asset loads its remote URL, a shop without one gets
            // the gray placeholder, and an order with no shop gets logo_190.
            if (order.shop != null) {
                if (order.shop.logoAsset != null) {
                    Glide.with(context).load(order.shop.logoAsset.remoteUrl).into(holder.mProductImg);
                } else {
                    Glide.with(context).load(R.drawable.qm_logo_gray).into(holder.mProductImg);
                }
            } else {
                Glide.with(context).load(R.drawable.logo_190).into(holder.mProductImg);
            }

            holder.mOrderPrice.setText(priceFormat.format(order.price) + "元");


            holder.mOrderCreateTime.setText(order.createTime);
            holder.mContactBtn.setText("地图 电话");
            // Both buttons are made visible again on every bind because a recycled holder may have
            // had them hidden by a non-Pay order.
            holder.mQrCodeBtn.setVisibility(View.VISIBLE);
            holder.mOrderCancelBtn.setVisibility(View.VISIBLE);


            // Cleared first so a status other than the four handled below shows blank instead of a
            // recycled holder's old label.
            holder.mOrderStatusTv.setText("");
            // Only Pay keeps the cancel and QR buttons; any other status, e.g. Refunding, hides
            // both and then picks its label below.
            if (order.status.equals("Pay")) {
                holder.mOrderStatusTv.setText("未提货");
            } else {
                holder.mOrderCancelBtn.setVisibility(View.GONE);
                holder.mQrCodeBtn.setVisibility(View.GONE);
            }
            if (order.status.equals("Confirm")) {
                holder.mOrderStatusTv.setText("已提货");
            }
            if (order.status.equals("Refunding")) {
                holder.mOrderStatusTv.setText("退款中");
            }
            if (order.status.equals("RefundFinish")) {
                holder.mOrderStatusTv.setText("已退款");
            }

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener mListener;
        private TextView mShopName;
        private TextView mOrderStatusTv;
        private ImageView mProductImg;
        private TextView mContactBtn;
        private TextView mOrderCreateTime;
        private TextView mOrderPrice;
        private TextView mOrderCancelBtn;
        private View mQrCodeBtn;
        private RecyclerView list;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            mShopName = itemView.findViewById(R.id.order_buyer_name);
            mOrderStatusTv = itemView.findViewById(R.id.order_status_tv);
            mProductImg = itemView.findViewById(R.id.order_shop_img);
            mContactBtn = itemView.findViewById(R.id.commodity_details_tv);
            mOrderCreateTime = itemView.findViewById(R.id.create_time_tv);
            mOrderPrice = itemView.findViewById(R.id.order_price);
            mOrderCancelBtn  = itemView.findViewById(R.id.whole_status_tv);

            list = itemView.findViewById(R.id.product_list);

            // The nested list's own size does not change with its content, so RecyclerView can
            // skip relayout of itself on item changes.
            list.setHasFixedSize(true);
            list.clearOnScrollListeners();
            // context here is the outer adapter's field, reachable because the holder is a
            // non-static inner class.
            list.setLayoutManager(new LinearLayoutManager(context));

            mQrCodeBtn = itemView.findViewById(R.id.take_qr_code);
            mQrCodeBtn.setOnClickListener(this);
            mContactBtn.setOnClickListener(this);
            mOrderCancelBtn.setOnClickListener(this);
            mProductImg.setOnClickListener(this);
        }




        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION when the item is no longer
                // in the adapter, and that value is passed on unchanged.
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
