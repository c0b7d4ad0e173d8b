/*
 * Adapts a list of Product to recommendation rows, inflating item_main_recommend for each
 * DiscoveryRecommentViewHolder and handing it the activity and the click listener held here. The
 * list is kept by reference, so the caller's changes to it reach the grid through this adapter's
 * notifications.
 */
package io.almezo.discovery.market;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.discovery.R;
import io.almezo.models.Product;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter<DiscoveryRecommentViewHolder> {
    public static final String TAG = "RecommendAdapter";

    private ArrayList<Product> mData;
    private ItemClickListener mItemClickListener;
    private Activity mContext;

    public RecommendAdapter(Activity mContext, ArrayList<Product> data) {
        this.mContext = mContext;
        this.mData = data;
    }
    /**
     * Call this before holders are created: each holder copies the listener in its constructor, so
     * a later call reaches only holders made after it.
     */
    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public DiscoveryRecommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_recommend, parent, false);
        return new DiscoveryRecommentViewHolder(v,mItemClickListener, mContext);
    }

    @Override
    public void onBindViewHolder(DiscoveryRecommentViewHolder holder, int position) {
        if(position>=mData.size())
        {
            // A position past the list end binds null, which returns at once and leaves the holder
            // showing what it had before.
            holder.bind(mContext, null);
            return;
        }
        Product data = mData.get(position);
        holder.bind(mContext, data);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
