/*
 * Feeds an ArrayList of Flows records into a RecyclerView. onCreateViewHolder inflates the
 * item_earning_flows row and hands the holder the current click listener. onBindViewHolder passes
 * the record at each position to FlowsViewHolder.bind. The list is held by reference, not copied,
 * so the caller must notify the adapter after changing it.
 */
package io.almezo.personal.earning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Flows;
import io.almezo.personal.R;

import java.util.ArrayList;

public class FlowsListAdapter extends RecyclerView.Adapter<FlowsViewHolder> {
    private Context mContext;
    private ArrayList<Flows> mList;
    private ItemClickListener mItemClickListener;

    public FlowsListAdapter(Context context, ArrayList<Flows> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public FlowsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning_flows, parent, false);
        // The listener is read only when a holder is created, so setItemClickListener must run
        // before rows appear; holders made earlier keep whatever listener, possibly null, they
        // got.
        return new FlowsViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull FlowsViewHolder holder, int position) {
        Flows item = mList.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener listener){
        mItemClickListener = listener;
    }

}
