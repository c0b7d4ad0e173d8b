/*
 * Adapts a list of products to recommendation rows in a RecyclerView. Each row inflates
 * item_show_detail_recommend and is bound by ShowShopDetailRecommendViewHolder with the adapter's
 * context. The click listener is handed to each holder only when the holder is created, so it must
 * be set before rows appear.
 */
package io.almezo.shop.detail;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shop.R;
import io.almezo.shop.viewholders.ShowShopDetailRecommendViewHolder;

import java.util.ArrayList;

public class ShopDetailRecommendAdapter extends RecyclerView.Adapter<ShowShopDetailRecommendViewHolder> {
    public static final String TAG = "ShopDetailRecommendAdapter";
    
    private ArrayList<Product> mData;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    
    /**
     * Keeps the caller's list itself rather than a copy, so changes made by the caller show up
     * after the adapter is notified.
     */
    public ShopDetailRecommendAdapter(Context context, ArrayList<Product> data) {
        mContext = context;
        mData = data;
    }
    
    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ShowShopDetailRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_show_detail_recommend, parent, false);

        return new ShowShopDetailRecommendViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ShowShopDetailRecommendViewHolder holder, int position) {
        // A position at or past the list's end binds a null product instead of reading the list.
        if (position >= mData.size()) {
            holder.bind(mContext, null);
            return;
        }

        Product product = mData.get(position);
        holder.bind(mContext, product);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }
}
