/*
 * Turns the shared list of Order objects into rows inflated from item_order_new; each
 * OrderViewHolder binds its row and sends button taps to the listener held here. The list is kept
 * by reference, so the owner changes it and then calls notify.
 */
package io.almezo.order.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderSellerListNewAdapter extends RecyclerView.Adapter<OrderViewHolder>{


    private ItemClickListener mItemClickListener;

    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");

    private ArrayList<Order> mList;

    private Context context;



    private SimpleDateFormat sdf;
    private BaseFragment mFragment ;
    public OrderSellerListNewAdapter(Context context,BaseFragment fragment,ArrayList<Order> mList) {
        this.context = context;
        this.mList = mList;
        this.mFragment =fragment;
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_new, parent, false);
        // The listener is handed over when the holder is made, so setItemClickListener must run
        // before the first rows are created; holders made earlier keep the old value.
        return new OrderViewHolder(context, view, mItemClickListener);
    }
    public void setItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }
    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {

        final Order order = mList.get(position);
        // A null entry leaves the row as last bound.
        if (order == null) {
            return;
        }

        holder.Bind(order,context,mFragment);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
