/*
 * Binds an ArrayList of Inviter records to a RecyclerView, one item_inviter row per record. Each
 * holder is built with the click listener current at creation time, and each bind hands
 * InviterViewHolder the record at that position. The list is held by reference, not copied, so
 * changes to it show only after the caller notifies the adapter.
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

public class InviterListAdapter extends RecyclerView.Adapter<InviterViewHolder> {
    private Context mContext;
    private ArrayList<Inviter> mList;
    private ItemClickListener mItemClickListener;

    public InviterListAdapter(Context context, ArrayList<Inviter> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public InviterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inviter, parent, false);
        // Holders capture mItemClickListener here, so a listener set after rows exist does not
        // reach those rows.
        return new InviterViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull InviterViewHolder holder, int position) {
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
