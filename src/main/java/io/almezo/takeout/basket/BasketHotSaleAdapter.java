/*
 * A RecyclerView adapter that shows a list of products with one shared card layout. Each row is
 * built as a ProductViewHolder, which receives the click listener when it is created. Each row is
 * filled by calling the holder's bind method with the stored context and the product at that
 * position.
 */
package io.almezo.takeout.basket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.ProductViewHolder;
import io.almezo.models.Product;
import io.almezo.takeout.R;

import java.util.ArrayList;

public class BasketHotSaleAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    public static final String TAG = "DiscoverySaleAdapter";
    private ArrayList<Product> mData;
    private ItemClickListener mItemClickListener;
    private Context mContext;


    /**
     * The caller's list is stored by reference, so changes to it show only after the caller
     * notifies the adapter.
     */
    public BasketHotSaleAdapter(Context context, ArrayList<Product> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Call this before the list is laid out. Holders read the listener only in their constructor.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one view type, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_product, parent, false);
        return new ProductViewHolder(view, mItemClickListener, true);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        Product product = mData.get(position);
        // The adapter's own Context is used for binding, not the parent's.
        holder.bind(mContext, product);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }



}
