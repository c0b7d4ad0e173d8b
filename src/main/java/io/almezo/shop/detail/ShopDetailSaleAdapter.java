/*
 * Adapts a list of products to sale rows in a RecyclerView. Each row inflates
 * item_show_detail_sale_product and is bound by ShowShopSaleProductViewHolder with the adapter's
 * context. The click listener is passed to holders only at creation, so setItemClickListener must
 * run before rows are created.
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
import io.almezo.shop.viewholders.ShowShopSaleProductViewHolder;

import java.util.ArrayList;

public class ShopDetailSaleAdapter extends RecyclerView.Adapter<ShowShopSaleProductViewHolder> {
    public static final String TAG = "ShopDetailSaleAdapter";
    
    private ArrayList<Product> mData;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    
    /**
     * Stores the caller's list by reference, not as a copy, so getItemCount follows whatever the
     * caller later adds or removes.
     */
    public ShopDetailSaleAdapter(Context context, ArrayList<Product> data) {
        mContext = context;
        mData = data;
    }
    
    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ShowShopSaleProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_show_detail_sale_product, parent, false);

        return new ShowShopSaleProductViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ShowShopSaleProductViewHolder holder, int position) {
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
