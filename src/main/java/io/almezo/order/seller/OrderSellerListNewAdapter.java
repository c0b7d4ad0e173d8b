/*
 * Binds a seller's order list into RecyclerView rows. Each row shows the receiver name, an image,
 * the title, the creation time, the total price, an optional subsidy line and a localized status
 * label. The constructor keeps the caller's list reference and getItemCount reads its size
 * directly, so the caller edits that list and then notifies the adapter. setItemClickListener must
 * run before rows are created, because onCreateViewHolder hands the listener to each MyViewHolder
 * once, and the holder then reports container clicks with the adapter position.
 */
package io.almezo.order.seller;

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

public class OrderSellerListNewAdapter extends RecyclerView.Adapter<OrderSellerListNewAdapter.MyViewHolder> {
    private ArrayList<Order> mList;

    private Context context;

    private SimpleDateFormat sdf;

    private ItemClickListener mItemClickListener;

    /**
     * Prints at most two decimals and drops trailing zeros, so 20.0 shows as "20" and 12.5 shows
     * as "12.5".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");

    public OrderSellerListNewAdapter(Context context, ArrayList<Order> orderList) {
        this.context = context;
        mList = orderList;
        // Uses a two-digit year and a 24-hour clock, and is applied to every row's creation time.
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_new, parent, false);
        return new MyViewHolder(view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Order order = mList.get(position);
        holder.buyer_name_tv.setText(order.receiver);

        // The subsidy line appears only for a positive firstDiscount. INVISIBLE rather than GONE
        // keeps the row height the same either way.
        if (order.firstDiscount > 0.0) {
            holder.order_first_discount.setText("含阡陌补贴" + priceFormat.format(order.firstDiscount) + "元");
            holder.order_first_discount.setVisibility(View.VISIBLE);
        } else {
            holder.order_first_discount.setVisibility(View.INVISIBLE);
        }

        // The image falls back in order: the order's own asset, then the user's asset, then a
        // bundled default picture.
        if (order.asset != null) {
            Glide.with(context).load(order.asset.remoteUrl).into(holder.order_iv);
        } else if (order.user.asset != null) {
            Glide.with(context).load(order.user.asset.remoteUrl).into(holder.order_iv);
        } else {
            Glide.with(context).load(R.drawable.qm_default_female).into(holder.order_iv);
        }

        holder.order_details_tv.setText(order.title);

        holder.order_time_tv.setText(sdf.format(order.creationTime));

        // The displayed total adds the discount back onto price, so price 18.5 with firstDiscount
        // 1.5 prints as "20元".
        holder.order_total_price_tv.setText(priceFormat.format(order.price + order.firstDiscount) + "元");

        // Each status is tested separately. A value that matches none of them leaves whatever text
        // the recycled holder already showed.
        if (order.status.equals("Create")) {
            holder.order_status_tv.setText("已下单");
        }
        if (order.status.equals("Cancel")) {
            holder.order_status_tv.setText("订单已取消");
        }
        if (order.status.equals("Pay")) {
            // A paid order shows an in-trade label when it is self-pickup, and a paid label
            // otherwise.
            if (order.isSelfTake) {
                holder.order_status_tv.setText("交易中");
            } else {
                holder.order_status_tv.setText("已付款");
            }
        }
        if (order.status.equals("Ship")) {
            holder.order_status_tv.setText("已发货");
        }
        if (order.status.equals("Confirm")) {
            holder.order_status_tv.setText("已确认");
        }
        if (order.status.equals("RefundApplication")) {
            holder.order_status_tv.setText("申请退款中");
        }
        if (order.status.equals("Refunding")) {
            holder.order_status_tv.setText("退款中");
        }
        if (order.status.equals("RefundFinish")) {
            holder.order_status_tv.setText("已退款");
        }
        if (order.status.equals("Review")) {
            holder.order_status_tv.setText("已评价");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up its views once on creation, so binding only sets their contents.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemClickListener mListener;

        private TextView buyer_name_tv, order_details_tv, order_time_tv, order_total_price_tv, order_status_tv,order_first_discount;

        private ImageView order_iv;

        private View order_item;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            mListener = listener;

            buyer_name_tv = itemView.findViewById(R.id.order_buyer_name);
            order_status_tv = itemView.findViewById(R.id.order_status_tv);
            order_iv = itemView.findViewById(R.id.order_shop_img);
            order_details_tv = itemView.findViewById(R.id.commodity_details_tv);
            order_time_tv = itemView.findViewById(R.id.trade_time_tv);
            order_total_price_tv = itemView.findViewById(R.id.order_total_price_tv);
            order_first_discount = itemView.findViewById(R.id.order_first_discount);

            order_item = itemView.findViewById(R.id.new_order_item);
            order_item.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before a listener was set are ignored. getAdapterPosition returns
            // RecyclerView.NO_POSITION while a row is being removed.
            if (mListener != null) {
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
