/*
 * Drives the checkout list, which mixes shop headers, product rows and a per-shop remark input in
 * one RecyclerView. initViewType builds mTypeList from the shops and products selected in Basket.
 * getItemViewType reads that list, while getItemCount and onBindViewHolder read the separate data
 * list. So initViewType must run before layout, and data must be ordered to match it. Each view
 * type picks a holder class, and the object at the same index in data is cast to Shop or Product.
 */
package io.almezo.order.basket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.Basket;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.order.R;

import java.util.ArrayList;

public class PrePayAdapter extends RecyclerView.Adapter {


    /**
     * Codes shared by mTypeList and the switch in onCreateViewHolder; a row's code decides both
     * its layout and the class its data item is cast to.
     */
    private static final int VIEW_TYPE_SHOP = 1;
    private static final int VIEW_TYPE_PRODUCT = 2;
    private static final int VIEW_TYPE_INPUT = 3;

    /**
     * Rows in display order: shop and input rows need a Shop at that index, product rows need a
     * Product, or the casts in onBindViewHolder throw.
     */
    private ArrayList<Object> data;

    private Fragment mFragment;
    private ItemClickListener mItemClickListener;
    private boolean isBasket;

    /**
     * One view type per row, indexed by adapter position; it must cover every index of data, since
     * getItemViewType reads it directly.
     */
    private ArrayList<Integer> mTypeList = new ArrayList<>();



    /**
     * The listener is not part of construction; each holder takes whatever listener is set when
     * onCreateViewHolder runs.
     */
    public PrePayAdapter(Fragment fragment, ArrayList<Object> data,boolean isBasket) {
        this.isBasket = isBasket;
        this.data = data;
        this.mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_TYPE_PRODUCT:
                View productView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prepay_product, parent, false);
                return new PrepayProductViewHolder(productView, mItemClickListener,isBasket);
            case VIEW_TYPE_SHOP:
                View shopView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prepay_header, parent, false);
                return new PrepayShopViewHolder(shopView, mItemClickListener);
            case VIEW_TYPE_INPUT:
                View inputField= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prepay_input, parent, false);
                return new PrepayInputViewHolder(inputField,mItemClickListener);
            default:
                // Any unknown view type yields no holder.
                return null;
        }

    }

    // Per shop with a selected product: a header, its selected products, then a product row,
    // the remark input and another product row.
    public void initViewType() {
        // Cleared first so that calling this again rebuilds the list instead of appending to it.
        mTypeList.clear();

        // Starts at -1 and is raised before each add, so the first row lands at index 0 and every
        // add appends at the end.
        int position = -1;
        // When isBasket is false the list stays empty.
        if (isBasket) {
            ArrayList<Shop> shops = Basket.getSelectedShops();
            for (int i = 0; i < shops.size(); i++) {
                ArrayList<Product> products = Basket.getProductsByShopID(shops.get(i).apiId);
                if (products == null) {
                    continue;
                }

                // A shop is shown only if at least one of its products is both in state and
                // selected.
                boolean stateOk = false;
                for (Product p : products) {
                    if (p.state && p.isSelect) stateOk = true;
                }
                if (!stateOk) {
                    continue;
                }

                position ++;
                mTypeList.add(position, VIEW_TYPE_SHOP);
                // The rows counted here check isSelect alone, not state, so data must hold one
                // Product for each selected product. Example: a shop with two selected products
                // gives SHOP, PRODUCT, PRODUCT, PRODUCT, INPUT, PRODUCT, which is six rows.
                for (Product product : products) {
                    if (product.isSelect) {
                        position ++;
                        mTypeList.add(position, VIEW_TYPE_PRODUCT);
                    }
                }
                position++;
                mTypeList.add(position, VIEW_TYPE_PRODUCT);
                position++;
                mTypeList.add(position, VIEW_TYPE_INPUT);
                position++;
                mTypeList.add(position, VIEW_TYPE_PRODUCT);
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The row type comes from mTypeList and the object from data at the same index.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_SHOP:
                PrepayShopViewHolder vh = (PrepayShopViewHolder) holder;
                vh.Bind((Shop) data.get(position),mFragment.getContext());
                break;
            case VIEW_TYPE_PRODUCT:
                PrepayProductViewHolder vh2 = (PrepayProductViewHolder) holder;
                vh2.Bind((Product) data.get(position),mFragment.getContext());
                break;
            case VIEW_TYPE_INPUT:
                PrepayInputViewHolder vh3 = (PrepayInputViewHolder) holder;
                // The input row binds to the Shop, so typed remarks are written into that shop.
                vh3.Bind((Shop) data.get(position),mFragment.getContext());
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Throws IndexOutOfBoundsException for a position that initViewType did not fill.
        return mTypeList.get(position);
    }

    @Override
    public int getItemCount() {
        // The count comes from data, not mTypeList.
        return data.size();
    }

    /**
     * Holders that already exist keep the listener they were built with.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


}
