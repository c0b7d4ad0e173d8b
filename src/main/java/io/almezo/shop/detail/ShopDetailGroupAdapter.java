/*
 * Binds a shared product list into a RecyclerView as item_show_detail_group_product rows, and each
 * holder reports taps to the ItemClickListener. The owner of the list changes it in place and then
 * notifies this adapter.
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
import io.almezo.shop.viewholders.ShowShopGroupProductViewHolder;

import java.util.ArrayList;

public class ShopDetailGroupAdapter extends RecyclerView.Adapter<ShowShopGroupProductViewHolder> {
    public static final String TAG = "ShopDetailGroupAdapter";

    private ItemClickListener mItemClickListener;

    private Context mContext;
    private ArrayList<Product> mData;

    public ShopDetailGroupAdapter(Context context, ArrayList<Product> data){
        mContext = context;
        mData = data;
    }

    /**
     * The listener is passed into each ShowShopGroupProductViewHolder in onCreateViewHolder, so a
     * change here reaches only rows created afterwards.
     */
    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public ShowShopGroupProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_show_detail_group_product, parent, false);

        return new ShowShopGroupProductViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ShowShopGroupProductViewHolder holder, int position) {
        // Positions at or beyond the list size get a null product rather than an index error.
        if(position >= mData.size()){
            holder.bind(mContext, null);
        }else {
            Product product = mData.get(position);
            holder.bind(mContext, product);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }



}
