/*
 * Adapts a product list for a RecyclerView with one row type. getItemViewType returns TYPE_PRODUCT
 * for every position, so onCreateViewHolder builds a ProductViewHolder from the order-product
 * layout and onBindViewHolder binds mList's product at that position. Both listeners reach holders
 * only when they are created, so SetItemClickListener and SetItemClickAnimationListener must be
 * called before the list is laid out.
 */
package io.almezo.shop.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickAnimationListener;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.util.ArrayList;

/**
 * Adapter for Shop Detail Fragment -> Products.可下单的产品Adapter
 */
public class OrderProductsAdapter extends RecyclerView.Adapter {

    /**
     * Arbitrary distinct ids compared in the switches of onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_PRODUCT = 101;
    private static final int TYPE_EMPTY = 102;

    private Context mContext;
    private ArrayList<Product> mList;
    private ItemClickListener mItemClickListener;
    /**
     * Public, so it can also be set directly; it is read only when a holder is created.
     */
    public ItemClickAnimationListener mAnimationListener;

    /**
     * cons.
     *
     * @param context 上下文
     * @param list    商品列表
     */
    public OrderProductsAdapter(Context context, ArrayList<Product> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than TYPE_PRODUCT, which is the only type getItemViewType
        // produces.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_PRODUCT:
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, parent, false);
                holder = new ProductViewHolder(itemView, mItemClickListener, mAnimationListener);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_PRODUCT:
                // The item count is the list size, so each position maps to exactly one product.
                Product product = mList.get(position);
                ((ProductViewHolder) holder).Bind(product, mContext);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 列表单击事件
     *
     * @param itemClickListener ItemClickListener
     */
    public void SetItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * 列表动画监听事件
     *
     * @param itemClickAnimationListener ItemClickAnimationListener
     */
    public void SetItemClickAnimationListener(ItemClickAnimationListener itemClickAnimationListener) {
        this.mAnimationListener = itemClickAnimationListener;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_PRODUCT;
    }
}
