/*
 * Shows a shop's products split by shelf: a ListView of shelves beside a RecyclerView of products
 * that loads more pages as the user scrolls. onCreateView builds both lists, puts a "全部" entry at
 * shelf index 0, loads that entry's products through ShowCommodity, and then fetches the shop's
 * shelves. ShowCommodity replaces the product list when a different shelf is picked.
 * LoadMoreFromApi appends the next page for the shelf in CurrentPosition, using the current list
 * size as the offset. mIsLoadingMore and mNoMoreItems guard both paths, so only one page request
 * runs at a time and paging stops at the server's total.
 */
package io.almezo.shop;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.shop.products.ShopProductsAdapter;
import io.almezo.shop.shared.ShowShelfListAdapter;

import java.util.ArrayList;

public class ShopProductsFragment extends BaseFragment implements ItemClickListener {
    public static final String TAG = "ShopProductsFragment";

    private RecyclerView mCommodityListView;
    private ListView mShelfListView;
    private View rootView;

    private ShopProductsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * True while a product request is in flight; the scroll listener starts no new page until a
     * success or failure callback clears it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once the loaded count reaches the server's total, so scrolling to the end requests
     * nothing more; reset whenever a different shelf is chosen.
     */
    private boolean mNoMoreItems = false;
    /**
     * Shared with ShopProductsAdapter by reference: callbacks change this list in place and then
     * notify the adapter, so it must not be replaced by a new list.
     */
    private ArrayList<Product> mProductList = new ArrayList<>();
    /**
     * Index 0 is always the locally made "全部" shelf and later indexes are server shelves, so a
     * ListView position is also an index into this list.
     */
    private ArrayList<Shelf> mShelfList = new ArrayList<>();

    private String ShopID; //商店ID
    /**
     * Index into mShelfList of the shelf whose products are shown; -1 until the first
     * ShowCommodity call, so position 0 is not skipped as a repeat the first time.
     */
    private int CurrentPosition = -1;
    private String InChat;

    @Override
    public String getTitle() {
        return "店铺展示";
    }

    /**
     * Stores the IDs both in the fields and in the arguments Bundle; onCreateView reads the Bundle
     * copy back, which keeps working when the system re-creates the fragment without calling this
     * method.
     */
    public static ShopProductsFragment newInstance(String shopID, String inChat){
        ShopProductsFragment fragment = new ShopProductsFragment();
        fragment.ShopID = shopID;
        fragment.InChat = inChat;

        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        args.putString("InChat", inChat);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picking the shelf already shown does nothing, so repeated clicks don't refetch. Position 0
     * requests the whole shop's first page, and any other position requests that shelf's first
     * page by its apiID; both start at offset 0.
     */
    private void ShowCommodity(int position){
        if(position != CurrentPosition) {
            mNoMoreItems = false;
            mIsLoadingMore = false;
            if(position == 0){  //显示全部
                // Set before the request so the scroll listener cannot start a LoadMoreFromApi for
                // this shelf while the first page is pending.
                mIsLoadingMore = true;
                AlmezoVolleyClient.with(this).getShopProducts(ShopID, 0,
                        new AlmezoApiHandler<ProductList>() {
                            @Override
                            public void onSuccess(int statusCode, ProductList response) {
                                if (response.items != null) {
                                    mProductList.clear();
                                    mIsLoadingMore = false;
                                    mNoMoreItems = false;
                                    // The list was just cleared, so this reduces to count >=
                                    // total: a first page of 20 with total 20 ends paging, while
                                    // the same page with total 35 leaves it open.
                                    if (mProductList.size() + response.count >= response.total) {
                                        mNoMoreItems = true;
                                    }
                                    mProductList.addAll(response.items);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                mIsLoadingMore = false;
                                // A reply can arrive after the fragment is detached, when
                                // getContext() is null and no Toast can be shown.
                                if(getContext() != null) {
                                    Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }else{
                // Unlike the whole-shop path, the old products are removed before the reply, so
                // the previous shelf's items never show under the new selection.
                mProductList.clear();
                mAdapter.notifyDataSetChanged();
                mIsLoadingMore = true;
                AlmezoVolleyClient.with(this).getShelfProducts(mShelfList.get(position).apiID, 0,
                        new AlmezoApiHandler<ProductList>() {
                            @Override
                            public void onSuccess(int statusCode, ProductList response) {
                                if (response.items != null) {
                                    mIsLoadingMore = false;
                                    mProductList.clear();
                                    mNoMoreItems = false;
                                    if(mProductList.size() + response.count >= response.total){
                                        mNoMoreItems = true;
                                    }
                                    mProductList.addAll(response.items);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                mIsLoadingMore = false;
                                if(getContext() != null) {
                                    Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }

            // Set synchronously, before any reply arrives, so a LoadMoreFromApi started afterwards
            // already pages the new shelf.
            CurrentPosition = position;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Re-read here so the IDs are restored after re-creation, when the fields set by
        // newInstance are lost.
        if (getArguments() != null) {
            ShopID = getArguments().getString("ShopID");
            InChat = getArguments().getString("InChat");
        }

        rootView = inflater.inflate(R.layout.fragment_show_commodity, container, false);
        mShelfListView = rootView.findViewById(R.id.shelf_list);
        mCommodityListView = rootView.findViewById(R.id.commodity_list);

        mCommodityListView.setHasFixedSize(true);
        mCommodityListView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mAdapter = new ShopProductsAdapter(mProductList, getActivity());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCommodityListView.setLayoutManager(mLayoutManager);
        mAdapter.SetItemClickListener(this);
        mCommodityListView.setAdapter(mAdapter);
        mCommodityListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Fires within two items of the end: with 20 items, a last visible index of 18 or
                // 19 requests a page. Setting mIsLoadingMore first stops the many onScrolled calls
                // of one fling from sending duplicate requests.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });



        final ShowShelfListAdapter mainShelfAdapter = new ShowShelfListAdapter(getActivity(), mShelfList);
        // The shelf list outlives the view, so on a later onCreateView the placeholder is already
        // at index 0 and is not added twice.
        if (mShelfList.isEmpty()) {
            Shelf shelf = new Shelf();
            shelf.name = "全部";
            mShelfList.add(0, shelf);
        }
        mainShelfAdapter.SelectedItem = 0;
        // Loads the whole shop at once, before the shelf request returns, because position 0 needs
        // no server shelf.
        ShowCommodity(0);

        mShelfListView.setAdapter(mainShelfAdapter);
        mShelfListView.setDividerHeight(0);
        mShelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCommodityListView.setVisibility(View.VISIBLE);
                mainShelfAdapter.SelectedItem = position;
                mainShelfAdapter.notifyDataSetChanged();

                ShowCommodity(position);
            }
        });


        AlmezoVolleyClient.with(this).getShopShelfs(ShopID, new AlmezoApiHandler<ShelfList>() {
            @Override
            public void onSuccess(int statusCode, ShelfList response) {
                if (response.items != null) {
                    // Removes every server shelf but keeps the placeholder at index 0, then
                    // appends the reply in order, so ListView positions stay aligned with
                    // mShelfList.
                    mShelfList.subList(1, mShelfList.size()).clear();
                    for(int i = 0; i < response.items.size(); i++){
                        mShelfList.add(response.items.get(i));
                    }
                    mainShelfAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if(getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rootView;
    }


    /**
     * Requests the page that starts at the number of products already held: the whole shop when
     * CurrentPosition is 0, otherwise that shelf. For example, with 20 held, a reply count of 15
     * and a total of 35, 20 + 15 >= 35 sets mNoMoreItems. An empty page only updates the flags.
     */
    private void LoadMoreFromApi(){
        if(CurrentPosition == 0){
            AlmezoVolleyClient.with(this).getShopProducts(ShopID, mProductList.size(), new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int statusCode, ProductList response) {
                    mIsLoadingMore = false;
                    mNoMoreItems = false;
                    if(mProductList.size() + response.count >= response.total){
                        mNoMoreItems = true;
                    }
                    if (response.items.size() != 0) {
                        mProductList.addAll(response.items);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    mIsLoadingMore = false;
                    if(getContext() != null) {
                        Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            AlmezoVolleyClient.with(this).getShelfProducts(mShelfList.get(CurrentPosition).apiID, mProductList.size(),
                    new AlmezoApiHandler<ProductList>() {
                        @Override
                        public void onSuccess(int statusCode, ProductList response) {
                            mIsLoadingMore = false;
                            mNoMoreItems = false;
                            if(mProductList.size() + response.count >= response.total){
                                mNoMoreItems = true;
                            }
                            if (response.items.size() != 0) {
                                mProductList.addAll(response.items);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            mIsLoadingMore = false;
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Reads the product from the adapter's own list at the clicked position. The detail screen
        // is opened through an intent action carrying the product's apiID, and the "Chat" marker
        // is passed on only when InChat is exactly "Chat".
        Product product = mAdapter.commodities.get(position);
        Intent intent = new Intent("io.almezo.shop.product.detail");
        intent.putExtra("ProductID", product.apiID);
        if(InChat != null && InChat.equals("Chat")){
            intent.putExtra("InChat", "Chat");
        }
        startIntent(intent);
    }

}
