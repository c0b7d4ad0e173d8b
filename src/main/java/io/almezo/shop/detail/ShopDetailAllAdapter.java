/*
 * Binds a shared product list into a RecyclerView, inflating item_all_product rows whose holders
 * pass taps to an ItemClickListener. The list is held by reference, so its owner changes it and
 * then notifies this adapter.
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
import io.almezo.shop.viewholders.ShowShopDetailAllProductViewHolder;

import java.util.ArrayList;

public class ShopDetailAllAdapter extends RecyclerView.Adapter<ShowShopDetailAllProductViewHolder> {
    public static final String TAG = "ShopDetailAllAdapter";

    private ItemClickListener mItemClickListener;

    private Context mContext;
    private ArrayList<Product> mData;

    public ShopDetailAllAdapter(Context context, ArrayList<Product> data){
        mContext = context;
        mData = data;
    }


    /**
     * Each holder receives the listener when it is created, so this must be set before the
     * RecyclerView builds its first rows; holders already made keep the listener they got.
     */
    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public ShowShopDetailAllProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_all_product, parent, false);

        return new ShowShopDetailAllProductViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ShowShopDetailAllProductViewHolder holder, int position) {
        // A position past the end of the list binds null to the holder instead of throwing an
        // IndexOutOfBoundsException.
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
