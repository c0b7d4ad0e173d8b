/*
 * Binds a list of Tag objects to item_tag rows, giving each TagViewHolder it creates the activity
 * and the click listener. Each holder keeps the listener it was built with, so
 * setItemClickListener must run before rows are created. The list is held by reference; its owner
 * changes it and notifies the adapter.
 */
package io.almezo.discovery.tag;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.discovery.R;
import io.almezo.models.Tag;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {

    public static final String TAG = "TagAdapter";

    private Activity mContext;
    private ArrayList<Tag> mData;
    private ItemClickListener mItemClickListener;

    public TagAdapter(Activity context, ArrayList<Tag> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(view, mItemClickListener, mContext);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // A position past the list end binds null, which leaves the holder's views unchanged.
        if (position >= mData.size()) {
            holder.bind(mContext, null);
            return;
        }

        Tag tag = mData.get(position);
        holder.bind(mContext, tag);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
