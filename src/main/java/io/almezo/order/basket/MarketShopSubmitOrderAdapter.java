/*
 * RecyclerView adapter that mixes shop header rows and product rows for order submission. The row
 * types come from mTypeList, which initViewType builds from the ShopBasket products. The row
 * contents come from the data list passed in, and the row count is taken from data. The two lists
 * must therefore line up position by position. Rows are bound by casting each data entry to Shop
 * or Product to match its type.
 */
package io.almezo.order.basket;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.models.ShopBasket;
import io.almezo.order.R;

import java.util.ArrayList;

public class MarketShopSubmitOrderAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_SHOP = 1;
    private static final int VIEW_TYPE_PRODUCT = 2;

    private Fragment mFragment;
    private ItemClickListener mItemClickListener;
    /**
     * Index-to-viewType table filled by initViewType; getItemViewType reads it, so it needs an
     * entry for every position below data.size().
     */
    private ArrayList<Integer> mTypeList = new ArrayList<>();

    /**
     * Entries must be a Shop wherever mTypeList says VIEW_TYPE_SHOP and a Product wherever it says
     * VIEW_TYPE_PRODUCT, or the casts in onBindViewHolder throw.
     */
    private ArrayList<Object> data;

    public MarketShopSubmitOrderAdapter(Fragment fragment, ArrayList<Object> data) {
        this.data = data;
        mFragment = fragment;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;

        // Only these two view types are handled; each holder gets the listener current at creation
        // time.
        if (viewType == VIEW_TYPE_PRODUCT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_submitorder_product, parent, false);
            holder = new MarketShopSubmitOrderProductViewHolder(view, mItemClickListener);
        } else if (viewType == VIEW_TYPE_SHOP) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_submitorder_header, parent, false);
            holder = new MarketShopSubmitOrderShopViewHolder(view, mItemClickListener);
        }
        return holder;
    }

    /**
     * 辅助函数：为显示数据建立索引与viewType的对应关系，
     * 以便创建不同的ViewHolder
     */
    public void initViewType() {

        // Cleared first, so calling this again rebuilds the table instead of appending to it.
        mTypeList.clear();

        ArrayList<Product> list = ShopBasket.getProducts();

        // An empty basket leaves the table empty.
        if (list.size() != 0) {
            int index = -1;

            // 第一个item是商铺
            index++;
            Shop shop = list.get(0).shop;
            // With N basket products the table becomes one SHOP entry, N PRODUCT entries, then one
            // more PRODUCT entry; for two products that is [SHOP, PRODUCT, PRODUCT, PRODUCT], four
            // entries.
            mTypeList.add(index, VIEW_TYPE_SHOP);

            for (Product product : list) {
                index++;
                mTypeList.add(index, VIEW_TYPE_PRODUCT);
            }

            index++;
            mTypeList.add(index, VIEW_TYPE_PRODUCT);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // viewType代表了不同的类型
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_SHOP:
                MarketShopSubmitOrderShopViewHolder bsvh = (MarketShopSubmitOrderShopViewHolder) holder;

                Shop shop = (Shop) data.get(position);
                bsvh.Bind(shop, mFragment.getContext());
                break;

            case VIEW_TYPE_PRODUCT:
                MarketShopSubmitOrderProductViewHolder vh = (MarketShopSubmitOrderProductViewHolder) holder;

                Product product = (Product) data.get(position);
                vh.Bind(product, mFragment.getContext());

                break;

        }


    }

    @Override
    public int getItemViewType(int position) {
        // Throws IndexOutOfBoundsException if initViewType has not filled an entry for this
        // position.
        return mTypeList.get(position);
    }


    @Override
    public int getItemCount() {
        // The count comes from data, not mTypeList, so both must be kept the same length.
        return data.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }


}
