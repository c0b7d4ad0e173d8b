/*
 * Maps each adapter position to a section by subtracting the section sizes in a fixed order: shop
 * rows, then the optional more row, then product rows, then the loading row. The count helpers
 * read the public flags and totals on every call, and nothing here changes them. A caller that
 * changes one must notify the adapter afterwards. Shop, product and more rows all report taps to
 * one shared listener, which receives the adapter position.
 */
package io.almezo.search.result;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.search.R;
import io.almezo.search.viewholders.SearchProductViewHolder;
import io.almezo.search.viewholders.SearchShopViewHolder;

import java.util.ArrayList;

/**
 * Search results in one list: the first SHOP_PREVIEW shops, a "more" row when the search found
 * more shops, then the products two to a row. With mShowMore only the shops are listed, all of
 * them. A loading row ends the list while the shown part is still loading. Both lists are shared
 * by reference with SearchResultFragment.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SHOP_PREVIEW = 3;
    private static final int TYPE_SHOP = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_PRODUCT = 2;
    private static final int TYPE_LOADING = 3;

    public boolean mShowMore = false;
    public boolean mShopLoaded = true;
    public boolean mProductLoaded = true;
    public int mShopTotal;
    public int mProductTotal;

    private Activity mActivity;
    private ArrayList<Shop> mShopList;
    private ArrayList<Product> mProductList;
    private ItemClickListener mItemClickListener;

    public SearchResultAdapter(Activity activity, ArrayList<Shop> shops, ArrayList<Product> products) {
        this.mActivity = activity;
        this.mShopList = shops;
        this.mProductList = products;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    private int shopCount() {
        // With 5 shops loaded the preview shows min(3, 5) = 3 rows. In show-more mode it shows all
        // 5.
        return mShowMore ? mShopList.size() : Math.min(SHOP_PREVIEW, mShopList.size());
    }

    private int moreCount() {
        // This depends on mShopTotal, the server's count, and not on the loaded list. So
        // mShopTotal 8 with only 3 loaded still gives a more row, and mShopTotal 3 gives none.
        return !mShowMore && mShopTotal > SHOP_PREVIEW ? 1 : 0;
    }

    private int productRowCount() {
        // This is a rounded-up half: 5 products give (5 + 1) / 2 = 3 rows, and the last row holds
        // one product.
        return mShowMore ? 0 : (mProductList.size() + 1) / 2;
    }

    private boolean isLoading() {
        // In show-more mode the products are not listed, so only the shop load decides whether the
        // loading row appears.
        return mShowMore ? !mShopLoaded : !(mShopLoaded && mProductLoaded);
    }

    public Shop getShop(int position) {
        return mShopList.get(position);
    }

    public Product getLeftProduct(int position) {
        // With 3 shop rows and a more row, position 5 is product row 5 - 3 - 1 = 1, so its left
        // product is at index 2.
        return mProductList.get((position - shopCount() - moreCount()) * 2);
    }

    /**
     * Null when the row holds a single product.
     */
    public Product getRightProduct(int position) {
        int index = (position - shopCount() - moreCount()) * 2 + 1;
        // With 5 products, row 2 gives index 5, which is past the end, so that row's right slot is
        // null.
        return index < mProductList.size() ? mProductList.get(index) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks must keep this order, because each one subtracts the sections before it from
        // position.
        if (position < shopCount()) return TYPE_SHOP;
        position -= shopCount();
        if (position < moreCount()) return TYPE_MORE;
        position -= moreCount();
        if (position < productRowCount()) return TYPE_PRODUCT;
        // Any position past the product rows is the loading row. getItemCount adds that row only
        // while isLoading() holds.
        return TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_SHOP:
                return new SearchShopViewHolder(inflater.inflate(R.layout.item_search_shop, parent, false), mItemClickListener);
            case TYPE_PRODUCT:
                return new SearchProductViewHolder(inflater.inflate(R.layout.item_search_product, parent, false), mItemClickListener);
            case TYPE_MORE:
                final RecyclerView.ViewHolder more = new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_search_more, parent, false)) {};
                more.itemView.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            // The position is read at tap time rather than at creation, so the
                            // listener gets the row's current place.
                            mItemClickListener.onItemClick(v, more.getAdapterPosition());
                        }
                    }
                });
                return more;
            default:
                // This covers TYPE_LOADING.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_search_loading, parent, false)) {};
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // More and loading holders show fixed layouts and need no binding.
        if (holder instanceof SearchShopViewHolder) {
            ((SearchShopViewHolder) holder).bind(mActivity, getShop(position));
        } else if (holder instanceof SearchProductViewHolder) {
            ((SearchProductViewHolder) holder).bind(mActivity, getLeftProduct(position), getRightProduct(position));
        }
    }

    @Override
    public int getItemCount() {
        // Example: preview mode, 5 shops loaded, mShopTotal 8, 5 products, products still loading
        // gives 3 + 1 + 3 + 1 = 8 rows.
        return shopCount() + moreCount() + productRowCount() + (isLoading() ? 1 : 0);
    }
}
