/*
 * Shows at most ten category tiles from a shared list, adding an extra tile bound with null after
 * the categories when there are fewer than ten, which the holder draws as its fixed "all" tile.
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

public class DiscoveryCategoryAdapter extends RecyclerView.Adapter<DiscoveryCategoryViewHolder> {
    public static final String TAG = "DiscoveryFavAdapter";
    private Context mContext;
    private ArrayList<Category> mData;
    private ItemClickListener mItemClickListener;

    public DiscoveryCategoryAdapter(Context context, ArrayList<Category> data){
        this.mContext = context;
        this.mData = data;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public DiscoveryCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discovery_category, parent, false);
        return new DiscoveryCategoryViewHolder(view, mItemClickListener);

    }

    @Override
    public void onBindViewHolder(DiscoveryCategoryViewHolder holder, int position) {
        // Positions past the end of the list, meaning the extra tile, are bound with null.
        if (position >= mData.size()){
            holder.bind(this.mContext, null);
        }else {
            Category shop = this.mData.get(position);
            if (position == 10){
                holder.bind(this.mContext, null);
            }else {
                holder.bind(this.mContext, shop);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 categories give 4 items, with positions 0 to 2 for the categories and 3 for
        // the null tile; 10 or more categories give exactly 10 items, all of them categories, with
        // no extra tile.
        if (this.mData.size() < 10){
            return this.mData.size() + 1;
        }
        return 10;
    }
}
