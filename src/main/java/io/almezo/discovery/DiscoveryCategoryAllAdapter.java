/*
 * Shows every category in a shared list, one tile per entry, using the same view holder as the
 * capped category grid but a different item layout. The list is held by reference, so its owner
 * adds items and calls the notify methods itself.
 */
package io.almezo.discovery;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Category;

import java.util.ArrayList;

public class DiscoveryCategoryAllAdapter extends RecyclerView.Adapter<DiscoveryCategoryViewHolder> {
    public static final String TAG = "DiscoveryCategoryAllAdapter";
    private Context mContext;
    private ArrayList<Category> mData;
    private ItemClickListener mItemClickListener;

    public DiscoveryCategoryAllAdapter(Context context, ArrayList<Category> data){
        this.mContext = context;
        this.mData = data;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public DiscoveryCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_all, parent, false);
        // The holder keeps the listener that is current at creation, so setItemClickListener must
        // be called before the list creates its tiles.
        return new DiscoveryCategoryViewHolder(view, mItemClickListener);

    }

    @Override
    public void onBindViewHolder(DiscoveryCategoryViewHolder holder, int position) {
        Category shop = this.mData.get(position);
        holder.bind(this.mContext, shop);
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }
}
