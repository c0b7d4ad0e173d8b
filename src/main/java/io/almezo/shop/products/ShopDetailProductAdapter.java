/*
 * Adapter for a shop's product list. It inflates item_common_product for each row and builds the
 * holder with the current click listener and a true flag. It binds each row's product together
 * with the context given at construction.
 */
package io.almezo.shop.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.ProductViewHolder;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.util.ArrayList;

public class ShopDetailProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    @SuppressWarnings("unused")
    public static final String TAG = "DiscoverySaleAdapter";


    private Context mContext;
    private ArrayList<Product> mData;
    /**
     * Read only when a holder is created. Rows created before setItemClickListener is called keep
     * the earlier value, which may be null.
     */
    private ItemClickListener mItemClickListener;

    public ShopDetailProductAdapter(Context mContext, ArrayList<Product> data) {
        this.mContext = mContext;
        this.mData = data;
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_product, parent, false);
        return new ProductViewHolder(view, mItemClickListener, true);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // The list is used by reference, so changes the caller makes show up only after the
        // adapter is notified.
        Product product = mData.get(position);
        holder.bind(mContext, product);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
