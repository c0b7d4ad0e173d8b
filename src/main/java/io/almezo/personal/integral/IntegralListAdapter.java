/*
 * Feeds an ArrayList of Integral records into a RecyclerView. onCreateViewHolder inflates
 * item_integral and gives each IntegraViewHolder the listener that is current at that moment.
 * onBindViewHolder passes the record at each position to bind. The list is held by reference, so
 * the caller must notify the adapter after changing it.
 */
package io.almezo.personal.integral;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Integral;
import io.almezo.personal.R;

import java.util.ArrayList;

public class IntegralListAdapter extends RecyclerView.Adapter<IntegraViewHolder> {
    private Context mContext;
    private ArrayList<Integral> mList;
    private ItemClickListener mItemClickListener;

    public IntegralListAdapter(Context context, ArrayList<Integral> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public IntegraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral, parent, false);
        // The listener is captured per holder at creation, so call setItemClickListener before the
        // list is first laid out.
        return new IntegraViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull IntegraViewHolder holder, int position) {
        Integral item = mList.get(position);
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
