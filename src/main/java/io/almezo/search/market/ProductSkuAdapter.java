/*
 * Lists product SKUs as selectable items and passes each one to ProductSkuViewHolder for drawing.
 * Taps reach the listener set through setItemClickListener.
 */
package io.almezo.search.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.ProductSku;
import io.almezo.search.R;

import java.util.ArrayList;

public class ProductSkuAdapter<T> extends RecyclerView.Adapter<ProductSkuViewHolder> {

    private Context context;
    private ArrayList<ProductSku> mList;
    private BaseFragment mFragment;

    /**
     * The fragment is stored only by this constructor; the two-argument one leaves it null.
     */
    public ProductSkuAdapter(Context context, BaseFragment fragment,ArrayList<ProductSku> skus) {
        this.context = context;
        this.mList = skus;
        this.mFragment = fragment;
    }

    public ProductSkuAdapter(Context context, ArrayList<ProductSku> skus) {
        this.context = context;
        this.mList = skus;
    }

    /**
     * The listener is captured at creation, so it must be set before the list is first laid out.
     */
    @NonNull
    @Override
    public ProductSkuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_sku, parent, false);
        return new ProductSkuViewHolder(context,view,mItemClickListener);

    }

    private ItemClickListener mItemClickListener;
    public void setItemClickListener(ItemClickListener listener){
        this.mItemClickListener = listener;
    }
   @Override
    public void onBindViewHolder(@NonNull ProductSkuViewHolder holder, int position) {
       // A null entry leaves the holder showing whatever it was last bound to.
       ProductSku sku = mList.get(position);
       if (sku == null)
            return;
        holder.Bind(sku,context);

    }



    @Override
    public int getItemCount() {
        return mList.size();
    }

}
