/*
 * Binds Order objects to order list rows. Each row shows the shop name with its market area, the
 * address, an image, the title, the order and pickup times and the price, plus a status that
 * decides which action controls are visible. The adapter reads the caller's list directly, so the
 * caller must notify it after changing that list. Four row views forward taps through MyViewHolder
 * to the ItemClickListener with the tapped view and the row position, and the caller tells them
 * apart by view id.
 */
package io.almezo.order.market;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderMarketListAdapter extends RecyclerView.Adapter<OrderMarketListAdapter.MyViewHolder> {

    private ArrayList<Order> mList;
    private ItemClickListener mItemClickListener;
    /**
     * Prints at least one digit before the point, at least one after it and at most two decimals:
     * 7 becomes "7.0" and 12.25 stays "12.25".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private Context context;

    /**
     * Order time shows date, hours and minutes. For the pickup range, the start shows only the
     * date and the end shows month, day and time.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat pickupStartFormat;
    private SimpleDateFormat pickupEndFormat;

    public OrderMarketListAdapter(Context context, ArrayList<Order> OrderList) {
        this.context = context;
        this.mList = OrderList;
        this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.pickupStartFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.pickupEndFormat = new SimpleDateFormat("MM-dd HH:mm");

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_order_market, parent, false);
        return new MyViewHolder(view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Order order = mList.get(position);

        // Rows expect every order to have a shop; the market area name is appended in parentheses
        // only when the shop has one.
        if (order.shop.marketArea != null) {
            holder.buyer_name_tv.setText(order.shop.name + "(" + order.shop.marketArea.name + ")");
        } else {
            holder.buyer_name_tv.setText(order.shop.name);
        }

        holder.address_tv.setText("地址：" + order.shop.address);

        // The image falls back from the order's asset to the shop logo, then to a gray built-in
        // drawable.
        if (order.asset != null) {
            Glide.with(context).load(order.asset.remoteUrl).into(holder.product_iv);
        } else if (order.shop.logoAsset != null) {
            Glide.with(context).load(order.shop.logoAsset.remoteUrl).into(holder.product_iv);
        } else {
            Glide.with(context).load(R.drawable.qm_logo_gray).into(holder.product_iv);
        }
        holder.product_details_tv.setText(order.title);
        holder.trade_time_tv.setText("下单：" + sdf.format(order.creationTime));

        // With an end time the pickup line shows a range from the delivery date to the end.
        // Without one it shows the delivery date followed by an open-ended suffix.
        if (order.endTime != null) {
            holder.pickup_time_tv.setText("提货：" + pickupStartFormat.format(order.deliveryTime) + " 到 " + pickupEndFormat.format(order.endTime));
        } else {
            holder.pickup_time_tv.setText("提货：" + pickupStartFormat.format(order.deliveryTime) + "以后");
        }


        holder.order_total_price_tv.setText(priceFormat.format(order.price) + "");

        // "Pay" hides the status label. Statuses not listed below show an empty label.
        if (order.status.equals("Pay")) {
            holder.order_status_tv.setVisibility(View.GONE);
        } else {
            holder.order_status_tv.setVisibility(View.VISIBLE);
            holder.order_status_tv.setText("");
            if (order.status.equals("Confirm")) {
                holder.order_status_tv.setText("已提货");
            } else if (order.status.equals("Refunding")) {
                holder.order_status_tv.setText("退款中");
            } else if (order.status.equals("RefundFinish")) {
                holder.order_status_tv.setText("已退款");
            } else if (order.status.equals("Ship")) {
                holder.order_status_tv.setText("拼团中");
            }
        }

        // "Pay" orders show the cancellation control and the QR code; orders in any other status
        // hide both.
        if (order.status.equals("Pay")) {
            holder.whole_status_tv.setVisibility(View.VISIBLE);
            holder.take_qr_code.setVisibility(View.VISIBLE);
        } else {
            holder.whole_status_tv.setVisibility(View.GONE);
            holder.take_qr_code.setVisibility(View.GONE);
        }

        // This runs after the status check, so group-buy orders never show the cancellation
        // control, even in "Pay", while their QR code visibility is left as set above. The group
        // label appears only for group-buy orders.
        if (order.isGroupBuy) {
            holder.whole_status_tv.setVisibility(View.GONE);
            holder.group_label.setVisibility(View.VISIBLE);
        } else {
            holder.group_label.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds one row's views and registers itself as click handler on four of them: the
     * cancellation status, contact, QR code and product image.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ItemClickListener mListener;
        private TextView buyer_name_tv;
        private TextView order_status_tv;
        private ImageView product_iv;
        private TextView product_details_tv;
        private TextView order_total_price_tv;
        private TextView action_contact;
        private TextView whole_status_tv;
        private TextView group_label;

        private TextView trade_time_tv;
        private TextView pickup_time_tv;

        private TextView address_tv;

        private ImageView take_qr_code;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            // The listener is captured once here, so a later setItemClickListener call does not
            // reach holders that already exist; set it before the list is first laid out.
            mListener = listener;
            buyer_name_tv = itemView.findViewById(R.id.buyer_name_tv);
            order_status_tv = itemView.findViewById(R.id.order_status_tv);
            product_iv = itemView.findViewById(R.id.commodity_iv);
            product_details_tv = itemView.findViewById(R.id.commodity_details_tv);

            trade_time_tv = itemView.findViewById(R.id.trade_time_tv);
            pickup_time_tv = itemView.findViewById(R.id.pickup_time_tv);

            order_total_price_tv = itemView.findViewById(R.id.order_total_price_tv);
            whole_status_tv = itemView.findViewById(R.id.whole_status_tv);
            group_label = itemView.findViewById(R.id.group_label);

            action_contact = itemView.findViewById(R.id.action_contact);
            address_tv = itemView.findViewById(R.id.address_tv);

            whole_status_tv.setOnClickListener(this);
            action_contact.setOnClickListener(this);

            take_qr_code = itemView.findViewById(R.id.take_qr_code);
            take_qr_code.setOnClickListener(this);

            product_iv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition gives the row's current adapter position, or NO_POSITION (-1)
                // if the row is no longer bound, and the listener receives that value unchanged.
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


}
