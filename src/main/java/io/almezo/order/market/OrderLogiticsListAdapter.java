/*
 * Adapts the fragment's shared trace list for display. For each position it picks one of three
 * timeline styles that OrderLogisticsViewHolder draws.
 */
package io.almezo.order.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.models.Logistics;
import io.almezo.order.R;

import java.util.ArrayList;

public class OrderLogiticsListAdapter extends RecyclerView.Adapter<OrderLogisticsViewHolder> {
    private Context context;
    private ArrayList<Logistics> mList;

    public OrderLogiticsListAdapter(Context context, ArrayList<Logistics> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public OrderLogisticsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_logistics, viewGroup, false);
        return new OrderLogisticsViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(OrderLogisticsViewHolder logisticsViewHolder, int i) {
        Logistics l = mList.get(i);
        // A null entry is skipped, and its holder is not rebound.
        if (l == null) return;
        // With three entries, index 0 is drawn as first, index 2 as end and index 1 as a middle
        // row. A single entry matches index 0 and is drawn as first, with its bottom line visible.
        if (i == 0) {
            logisticsViewHolder.Bind(l, context, true, false);
        } else if (i == getItemCount() - 1) {
            logisticsViewHolder.Bind(l, context, false, true);
        } else {
            logisticsViewHolder.Bind(l, context, false, false);
        }
    }

    @Override
    public int getItemCount() {
        // The size is read live from the shared list, so additions made by the fragment show after
        // it calls notifyDataSetChanged.
        return mList.size();
    }
}
