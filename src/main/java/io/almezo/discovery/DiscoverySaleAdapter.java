/*
 * Supplies ProductViewHolder cards to a RecyclerView from a Product list it keeps by reference.
 * The caller changes that list and then calls a notify method to update the grid. Each card is
 * inflated from the common product layout, with bracketed shop names.
 */
package io.almezo.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.ProductViewHolder;
import io.almezo.models.Product;

import java.util.ArrayList;

public class DiscoverySaleAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    public static final String TAG = "DiscoverySaleAdapter";

    private ArrayList<Product> mData;
    private Context mContext;
    private ItemClickListener mItemClickListener;


    public DiscoverySaleAdapter(Context context, ArrayList<Product> mData) {
        this.mContext = context;
        this.mData = mData;
    }

    /**
     * Reaches only holders created after this call, because the listener is handed to each holder
     * in onCreateViewHolder.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_common_product, parent, false);
        return new ProductViewHolder(view, mItemClickListener,true);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product product = mData.get(position);
        holder.bind(mContext,product);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
