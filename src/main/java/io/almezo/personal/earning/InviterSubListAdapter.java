/*
 * Binds an ArrayList of Inviter records to a RecyclerView using the item_sub_inviter row layout
 * and InviterSubViewHolder. onCreateViewHolder passes the listener that is current at creation
 * time. onBindViewHolder forwards the record at each position to bind. The list is held by
 * reference and is not copied.
 */
package io.almezo.personal.earning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Inviter;
import io.almezo.personal.R;

import java.util.ArrayList;

public class InviterSubListAdapter extends RecyclerView.Adapter<InviterSubViewHolder> {
    private Context mContext;
    private ArrayList<Inviter> mList;
    private ItemClickListener mItemClickListener;

    public InviterSubListAdapter(Context context, ArrayList<Inviter> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public InviterSubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_inviter, parent, false);
        // Set the click listener before the RecyclerView first creates holders; holders built
        // earlier keep the listener value they were given.
        return new InviterSubViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull InviterSubViewHolder holder, int position) {
        Inviter item = mList.get(position);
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
