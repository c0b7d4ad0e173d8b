/*
 * Lays out an order detail list as one header row with the order's status and total, followed by
 * the product rows of a wrapped OrderProductListAdapter. Header positions and view holders are
 * handled here. Every other view type and position is handed to the wrapped adapter, with the
 * position shifted down by one so it works on its own product indexes.
 */
package io.almezo.order.shared;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.order.OrderProductListAdapter;
import io.almezo.order.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows of an order detail screen: 0 the order's status and total, then one row per product
 * (the rows of OrderProductListAdapter). The buyer and seller detail adapters are this one.
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_PRODUCT = 2;
    /**
     * Formats the total with one or two decimals: 12 gives "12.0", 12.5 gives "12.5", and 3.456
     * gives "3.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private Context mContext;
    private Order mOrder;
    private OrderProductListAdapter mProductAdapter;

    public OrderDetailAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
        mContext = context;
        mOrder = order;
        mProductAdapter = new OrderProductListAdapter(context, products);
    }

    /**
     * Only swaps the reference. The header shows the new order the next time row 0 is bound.
     */
    public void setOrder(Order order) {
        mOrder = order;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mProductAdapter.setItemClickListener(itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_order_section_header, parent, false);
            // The header gets no click listener, so tapping it reports nothing.
            return new OrderDetailSectionHeaderViewHolder(v, null);
        }
        return mProductAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no order, the header shows a plain title instead of the status and total.
        if (getItemViewType(position) == TYPE_HEADER) {
            ((OrderDetailSectionHeaderViewHolder) holder).bind(mOrder == null ? "订单详情"
                    : "订单状态：" + mOrder.status + "  合计：" + priceFormat.format(mOrder.price) + "元");
        } else {
            ((RecyclerView.Adapter) mProductAdapter).onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty product list still gives one row.
        return mProductAdapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_PRODUCT;
    }
}
