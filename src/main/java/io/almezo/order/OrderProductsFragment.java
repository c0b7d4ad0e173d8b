/*
 * Lets a user browse one shop's products by shelf, fill the Basket and go on to order submission.
 * onCreateView reads ShopID from the arguments, then binds views. setupViews creates the adapters
 * and starts loading the first page of all products through ShowCommodity(0). After that the shelf
 * list is fetched; its first entry is a local "全部" shelf that stands for the whole shop. Tapping a
 * shelf reloads from page one, and scrolling near the end fetches further pages by offset.
 * mLoadGeneration makes callbacks from a superseded shelf do nothing. Adding and removing goes
 * through the static Basket, and updateToolbar keeps the bottom bar and both lists in step with
 * it.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Basket;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.order.adapter.OrderShelfListAdapter;
import io.almezo.shop.market.OrderBasketAdapter;
import io.almezo.shop.market.OrderProductsAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderProductsFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {
    //fragment
    public static final String TAG = "OrderProductsFragment";
    //params
    private String ShopID;
    private String InChat;
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    /**
     * The starting value of -1 matches no shelf, so the first ShowCommodity(0) counts as a change
     * and loads.
     */
    private int CurrentPosition = -1;
    /**
     * True while a page request is in flight. The matching callback clears it, and ShowCommodity
     * also clears it so a shelf switch never waits.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once the loaded count reaches the server total; while true, the scroll listener requests
     * no more pages.
     */
    private boolean mNoMoreItems = false;
    /**
     * Bumped on each shelf change; responses from an earlier shelf are ignored.
     */
    private int mLoadGeneration = 0;
    private ListView mShelfListView;
    private RecyclerView mProductListView;
    /**
     * Index 0 is always the local all-products shelf, and server shelves follow it, so a
     * shelf-list position indexes straight into this list.
     */
    private ArrayList<Shelf> mShelfList = new ArrayList<>();
    /**
     * Shared with mProductAdapter, which reads this same list; loaders clear it or append to it in
     * place.
     */
    private ArrayList<Product> mProducts = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private OrderProductsAdapter mProductAdapter;
    private OrderShelfListAdapter mShelfAdapter;
    //Basket
    private RecyclerView mBasketProductList;
    private OrderBasketAdapter mBasketAdapter;
    private View BasketLayout;
    private View BasketListLayout;
    private View SubmitBtn;
    private TextView ProductCount;
    private TextView TotalPrice;
    private TextView ProductNull;
    private View Reset;
    private View Veil;

    @Override
    public String getTitle() {
        return "店铺展示";
    }

    public static OrderProductsFragment newInstance(String shopID, String inChat) {
        OrderProductsFragment fragment = new OrderProductsFragment();
        // ShopID and InChat are also kept in the arguments bundle so they survive recreation.
        fragment.ShopID = shopID;
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        args.putString("InChat", inChat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            ShopID = getArguments().getString("ShopID");
            InChat = getArguments().getString("InChat");
        }
        View rootView = inflater.inflate(R.layout.fragment_order_products, container, false);
        // bindViews runs setupViews, which creates the adapters, so it must come before
        // attachListeners, which registers on them.
        bindViews(rootView);
        attachListeners();
        // Runs after setupViews because the shelf response notifies mShelfAdapter.
        getShelfData();
        return rootView;
    }

    /**
     * 货架数据
     */
    private void getShelfData() {
        //第一个货架 全部商品
        Shelf shelf = new Shelf();
        shelf.name = "全部";
        // The list is cleared before the local shelf is inserted at 0, so a second view creation
        // does not duplicate entries; server shelves are appended behind it.
        mShelfList.clear();
        mShelfList.add(0, shelf);
        AlmezoVolleyClient.with(this).getShopShelfs(ShopID, new AlmezoApiHandler<ShelfList>() {
            @Override
            public void onSuccess(int statusCode, ShelfList response) {
                // With null items, only the all-products shelf remains.
                if (response.items != null) {
                    mShelfList.addAll(response.items);
                    mShelfAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The response can arrive after the fragment has detached, when getContext returns
                // null.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindViews(View rootView) {
        mShelfListView = rootView.findViewById(R.id.shelf_list);
        mProductListView = rootView.findViewById(R.id.product_list);
        //basket
        mBasketProductList = (RecyclerView) rootView.findViewById(R.id.basket_list);
        BasketLayout = rootView.findViewById(R.id.basket_layout);
        SubmitBtn = rootView.findViewById(R.id.submit_order_btn);
        TotalPrice = rootView.findViewById(R.id.total_price);
        ProductNull = rootView.findViewById(R.id.product_null);
        ProductCount = rootView.findViewById(R.id.product_count);
        Reset = rootView.findViewById(R.id.basket_reset_btn);
        BasketListLayout = rootView.findViewById(R.id.basket_list_layout);
        Veil = rootView.findViewById(R.id.veil);
        setupViews();
    }

    private void setupViews() {
        mProductListView.setHasFixedSize(true);
        mBasketProductList.setHasFixedSize(true);
        mProductListView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mBasketProductList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mProductAdapter = new OrderProductsAdapter(getActivity(), mProducts);
        mBasketAdapter = new OrderBasketAdapter(getActivity(), Basket.getProducts());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mProductListView.setLayoutManager(mLayoutManager);
        mBasketProductList.setLayoutManager(new LinearLayoutManager(getContext()));
        mProductListView.setAdapter(mProductAdapter);
        mBasketProductList.setAdapter(mBasketAdapter);

        mShelfAdapter = new OrderShelfListAdapter(getActivity(), mShelfList);
        // Highlights row 0 so the selection matches the all-products load started on the next
        // line.
        mShelfAdapter.SelectedItem = 0;
        // Because CurrentPosition is still -1, this loads the first page of all shop products
        // before the shelves arrive.
        ShowCommodity(0);
        mShelfListView.setAdapter(mShelfAdapter);
        mShelfListView.setDividerHeight(0);
    }

    private void attachListeners() {
        BasketLayout.setOnClickListener(this);
        Veil.setOnClickListener(this);
        SubmitBtn.setOnClickListener(this);
        Reset.setOnClickListener(this);
        mProductAdapter.SetItemClickListener(this);
        mBasketAdapter.SetItemClickListener(this);
        mProductListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Fires when the last visible row is within two of the end, e.g. 20 items with row
                // 18 visible gives 18 >= 18. The callback repeats on every scroll step, so
                // mIsLoadingMore is what stops duplicate requests.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore) {
                    if (!mNoMoreItems) {
                        // Shelf 0 pages through the shop-wide endpoint; any other shelf pages
                        // through its own shelf endpoint.
                        if (CurrentPosition == 0) {
                            getAllProducts(false);
                        } else {
                            getShelfProducts(false);
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mShelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击货架显示选中状态
                //根据内容显示列表
                mProductListView.setVisibility(View.VISIBLE);
                // The highlight is set and redrawn before the load, so the tapped shelf shows as
                // selected at once.
                mShelfAdapter.SelectedItem = position;
                mShelfAdapter.notifyDataSetChanged();
                ShowCommodity(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Basket is cleared when the fragment is destroyed, so its contents do not outlive this
        // screen.
        Basket.Reset();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the bottom bar from Basket on every resume, picking up changes made while the
        // fragment was in the background.
        updateToolbar();
    }

    /**
     * 显示商品分类或者所有商品
     *
     * @param position
     */
    private void ShowCommodity(int position) {
        // Paging flags are reset only when a different shelf is chosen; tapping the same shelf
        // again does not refetch.
        if (position != CurrentPosition) {
            mNoMoreItems = false;
            mIsLoadingMore = false;
            // A new generation makes callbacks still pending for the old shelf return early, and
            // clearing mIsLoadingMore lets the new first-page request start at once.
            mLoadGeneration++;
            CurrentPosition = position;
            if (position == 0) {
                getAllProducts(true);
            } else {
                getShelfProducts(true);
            }

        }
    }

    /**
     * 获取全部商品
     *
     * @param clear
     */
    private void getAllProducts(boolean clear) {
        // While a request is in flight this call does nothing, so a near-end scroll can't start a
        // second page fetch.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            if (clear) {
                mNoMoreItems = false;
                mProducts.clear();
            }
            // Offset paging: e.g. with 40 products loaded the next request skips 40; a clearing
            // load always starts at 0.
            int skip = clear ? 0 : mProducts.size();
            // Captured per request so the callback can tell whether the shelf changed while it was
            // pending.
            final int generation = mLoadGeneration;
            AlmezoVolleyClient.with(this).getShopProducts(ShopID, skip, new AlmezoApiHandler<ProductList>() {

                @Override
                public void onSuccess(int statusCode, ProductList response) {
                    if (generation != mLoadGeneration) {
                        return;
                    }
                    // The request was a success
                    mIsLoadingMore = false;
                    // Uses the size before appending: e.g. 20 held, count 20, total 40 gives 40 >=
                    // 40, so paging stops.
                    mNoMoreItems = (mProducts.size() + response.count) >= response.total;
                    // An empty page leaves the list and adapter alone, but the flags above are
                    // still updated.
                    if (response.items.size() != 0) {
                        mProducts.addAll(response.items);
                        mProductAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (generation != mLoadGeneration) {
                        return;
                    }
                    // Only the loading flag is cleared, so the next near-end scroll retries the
                    // same offset.
                    mIsLoadingMore = false;
                    showNetworkToast();
                }
            });
        }
    }


    /**
     * 根据分类获取商品
     *
     * @param clear
     */
    private void getShelfProducts(final boolean clear) {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            if (clear) {
                mNoMoreItems = false;
                mProducts.clear();
            }
            int skip = clear ? 0 : mProducts.size();
            // CurrentPosition indexes mShelfList, so this shelf must already be present; positions
            // above 0 come only from taps on loaded shelves.
            Shelf shelf = mShelfList.get(CurrentPosition);
            final int generation = mLoadGeneration;
            AlmezoVolleyClient.with(this).getShelfProducts(shelf.apiID, skip, new AlmezoApiHandler<ProductList>() {

                @Override
                public void onSuccess(int statusCode, ProductList response) {
                    if (generation != mLoadGeneration) {
                        return;
                    }
                    // The request was a success
                    mIsLoadingMore = false;
                    // Same stop rule as the shop-wide loader, e.g. 10 held plus count 10 against
                    // total 15 stops paging.
                    mNoMoreItems = (mProducts.size() + response.count) >= response.total;
                    if (response.items.size() != 0) {
                        mProducts.addAll(response.items);
                        mProductAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (generation != mLoadGeneration) {
                        return;
                    }
                    mIsLoadingMore = false;
                    showNetworkToast();
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // One handler serves both adapters. Product-row IDs index mProducts, while basket IDs
        // index Basket.getProduct, so the same position means different items depending on which
        // view sent it.
        if (view.getId() == R.id.commodity_item) {
            Product product = mProducts.get(position);
            Intent intent = new Intent("io.almezo.order.product.detail");
            intent.putExtra("ProductID", product.apiID);
            startIntent(intent);
        }
        if (view.getId() == R.id.action_add) {
            Product product = mProducts.get(position);
            add(product);
        }
        if (view.getId() == R.id.action_remove) {
            Product product = mProducts.get(position);
            remove(product);
        }
        if (view.getId() == R.id.action_basket_add) {
            Product product = Basket.getProduct(position);
            add(product);
        }

        if (view.getId() == R.id.action_basket_remove) {
            Product product = Basket.getProduct(position);
            remove(product);
        }
    }

    private void add(Product product) {
        // Basket is changed first, so updateToolbar and both lists redraw from the new counts and
        // sum.
        Basket.add(product);
        updateToolbar();
        mProductAdapter.notifyDataSetChanged();
        mBasketAdapter.notifyDataSetChanged();
    }

    private void remove(Product product) {
        Basket.remove(product);
        updateToolbar();
        mProductAdapter.notifyDataSetChanged();
        mBasketAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        //提交订单
        if (v.getId() == R.id.submit_order_btn) {
            Intent intent = new Intent("io.almezo.order.submit");
            // The submit screen receives only the shop ID; the order contents stay in Basket.
            intent.putExtra("ShopID", ShopID);
            startIntent(intent);
        }
        //购物车
        if (v.getId() == R.id.basket_layout) {
            // The basket panel opens only when the basket has items. The veil is shown and hidden
            // with the panel, so a tap on the veil closes both.
            if (Basket.getTotalCount() > 0) {
                if (BasketListLayout.getVisibility() == View.VISIBLE) {
                    Veil.setVisibility(View.GONE);
                    BasketListLayout.setVisibility(View.GONE);
                } else {
                    Veil.setVisibility(View.VISIBLE);
                    BasketListLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        if (v.getId() == R.id.basket_reset_btn) {
            // Clears the basket, then updateToolbar switches the bar to its empty state and
            // notifies both lists.
            Basket.Reset();
            updateToolbar();
            Veil.setVisibility(View.GONE);
            BasketListLayout.setVisibility(View.GONE);
        }

        if (v.getId() == R.id.veil) {
            Veil.setVisibility(View.GONE);
            BasketListLayout.setVisibility(View.GONE);
        }
    }

    private void updateToolbar() {
        // e.g. 3 items summing to 25.5 show count "3" and total "合计：25.5 元" and enable the submit
        // button.
        if (Basket.getTotalCount() > 0) {
            SubmitBtn.setEnabled(true);
            ProductCount.setText("" + Basket.getTotalCount());
            TotalPrice.setText("合计：" + priceFormat.format(Basket.getSum()) + " 元");
            if (ProductCount.getVisibility() == View.GONE) {
                ProductCount.setVisibility(View.VISIBLE);
            }

            if (TotalPrice.getVisibility() == View.GONE) {
                TotalPrice.setVisibility(View.VISIBLE);
            }

            if (ProductNull.getVisibility() == View.VISIBLE) {
                ProductNull.setVisibility(View.GONE);
            }
        } else {
            // With an empty basket, submit is disabled, the panel, total, count and veil are
            // hidden, and the empty label shows instead.
            SubmitBtn.setEnabled(false);
            BasketListLayout.setVisibility(View.GONE);
            TotalPrice.setText("");
            TotalPrice.setVisibility(View.GONE);
            ProductNull.setVisibility(View.VISIBLE);
            if (ProductCount.getVisibility() == View.VISIBLE) {
                ProductCount.setVisibility(View.GONE);
            }
            if (Veil.getVisibility() == View.VISIBLE) {
                Veil.setVisibility(View.GONE);
            }
        }
        if (mBasketAdapter != null) {
            mBasketAdapter.notifyDataSetChanged();
        }
        if (mProductAdapter != null) {
            mProductAdapter.notifyDataSetChanged();
        }
    }
}
