/*
 * Binds a list of products to rows of the shared product layout. Each row is drawn by
 * ProductViewHolder, which also receives the click listener.
 */
package io.almezo.search.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.ProductViewHolder;
import io.almezo.models.Product;
import io.almezo.search.R;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    public static final String TAG = "ProductAdapter";
    private ArrayList<Product> mData;
    private Context mContext;
    private ItemClickListener mItemClickListener;


    /**
     * Keeps the caller's list by reference, so later changes show after a notify call.
     */
    public ProductAdapter(Context context, ArrayList<Product> beans) {
        this.mContext = context;
        mData = beans;
    }


    public void setItemClickListener(ItemClickListener listener){
        this.mItemClickListener = listener;
    }
    /**
     * The listener is read when a holder is created, so setItemClickListener has to come before
     * the first layout; holders created earlier keep the old value.
     */
    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_product, parent, false);
        return new ProductViewHolder(view, mItemClickListener, true);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        // The holder draws the product using the adapter's context.
        Product product = mData.get(position);
        holder.bind(mContext, product);
    }

    @Override
    public int getItemCount() {

        return mData.size();
    }
}
