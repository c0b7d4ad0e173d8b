/*
 * Shows a list of products as hot-sale cards with one layout, handing each product to
 * OrderHotSaleViewHolder.bind. The adapter keeps the list it is given, so callers that change it
 * must notify the adapter.
 */
package io.almezo.order.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.order.R;

import java.util.ArrayList;

public class OrderHotSaleAdapter extends RecyclerView.Adapter<OrderHotSaleViewHolder> {

    public static final String TAG = "OrderHotSaleAdapter";
    private Context mContext;
    private ArrayList<Product> mData;
    private ItemClickListener mItemClickListener;

    public OrderHotSaleAdapter(Context context, ArrayList<Product> products) {
        mContext = context;
        mData = products;
    }

    /**
     * Only holders created after this call receive the new listener.
     */
    public void setItemClickListener(ItemClickListener clickListener) {

        this.mItemClickListener = clickListener;

    }

    @Override
    public OrderHotSaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_hot_sale, parent, false);

        return new OrderHotSaleViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(OrderHotSaleViewHolder holder, int position) {

        Product product = mData.get(position);
        // The stored Context is passed through for Glide image loading.
        holder.bind(mContext, product);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
