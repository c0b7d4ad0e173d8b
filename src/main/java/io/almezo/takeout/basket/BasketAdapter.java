/*
 * A RecyclerView adapter that shows the basket as one flat list: each shop header is followed by
 * that shop's products. initViewType rebuilds a list of row types from Basket, and getItemViewType
 * reads that list. The data list, in the same order, supplies the objects that get bound. The two
 * lists must line up index by index, or the wrong object is cast for a row.
 */
package io.almezo.takeout.basket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.Basket;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.takeout.R;

import java.util.ArrayList;

public class BasketAdapter extends RecyclerView.Adapter {
    private ArrayList<Object> data;
    private boolean mIsEdit;
    private Fragment mFragment;
    /**
     * This listener is passed to each holder when the holder is created. Setting it later does not
     * reach holders that already exist.
     */
    private ItemClickListener mItemClickListener;

    /**
     * Only these two types have layouts. onCreateViewHolder returns null for any other value.
     */
    private static final int VIEW_TYPE_PRODUCT = 2, VIEW_TYPE_SHOP = 1;

    /**
     * The row type at each adapter position. initViewType refills it from Basket.
     */
    private ArrayList<Integer> mTypeList = new  ArrayList<Integer>();

    public BasketAdapter(Fragment fragment, ArrayList<Object> data) {
        this.data = data;
        this.mFragment = fragment;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BasketProductViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_PRODUCT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket_product, parent, false);
          return new BasketProductViewHolder(view, mItemClickListener);
        }
        else if (viewType == VIEW_TYPE_SHOP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket_header, parent, false);
            return new BasketShopViewHolder(view, mItemClickListener);

        }
        return null;
    }

    /**
     * This must run before the first layout and after every change to the basket, because
     * getItemViewType indexes straight into mTypeList. Example: shop A with 2 products and shop B
     * with none gives [SHOP, PRODUCT, PRODUCT, SHOP].
     */
    public void initViewType() {
        mTypeList.clear();
        // pos always equals mTypeList.size() before each add, so add(pos, …) appends. It starts at
        // -1 because every add is preceded by an increment.
        int pos = -1;
        ArrayList<Shop> shops = Basket.getShops();
        for (int i = 0; i < shops.size(); i++) {
            pos++;
            Shop shop = shops.get(i);
            mTypeList.add(pos, VIEW_TYPE_SHOP);
            ArrayList<Product> productArrayList = Basket.getProductsByShopID(shop.apiId);
            // A shop with no products still gets its header row.
            if (productArrayList == null || productArrayList.isEmpty()) continue;
            for (Product product : productArrayList) {
                pos++;
                mTypeList.add(pos, VIEW_TYPE_PRODUCT);
            }
        }
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast on the next line depends on data.get(position) being a Product or Shop that
        // matches this type.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_PRODUCT) {
            ((BasketProductViewHolder) holder).Bind((Product) data.get(position), mFragment.getContext());
        }
        else if (viewType == VIEW_TYPE_SHOP) {
            ((BasketShopViewHolder) holder).Bind((Shop) data.get(position), mFragment.getContext());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mTypeList.get(position);
    }

    @Override
    public int getItemCount() {
        // The count comes from data and not from mTypeList, so if they differ in size,
        // getItemViewType throws for positions past the end of mTypeList.
        return data.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


}
