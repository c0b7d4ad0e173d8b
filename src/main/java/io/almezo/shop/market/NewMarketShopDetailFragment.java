/*
 * Shows one market shop's header and a two-column product grid that pages in as the user scrolls,
 * and opens the shop description, product detail or service screen. onCreate reads the shop id and
 * toolbar height and takes any cached shop from DataStore. onCreateView binds the views, builds
 * the adapter over mProducts and starts two requests side by side, one for the shop and one for
 * the first product page. The shop request refreshes the cache and header, then attaches the logo
 * and scroll listeners, and the scroll listener asks for further pages. onResume refreshes the
 * basket badge.
 */
package io.almezo.shop.market;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.Basket;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shop;
import io.almezo.shop.R;
import io.almezo.shop.products.ShopDetailProductAdapter;

import java.util.ArrayList;

/**
 * Fragment for New Market Shop detail.
 * <p/>
 */
public class NewMarketShopDetailFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    public static final String TAG = "NewMarketShopDetailFragment";

    private String mShopID;
    /**
     * Filled in onCreate; a missing or zero argument becomes 120.
     */
    private int mToolbarHeight;
    private Shop mShop;
    /**
     * The adapter is built over this same instance in setupViews, and paging clears or appends to
     * it in place, so it must not be replaced after that.
     */
    private ArrayList<Product> mProducts = new ArrayList<>();
    private NestedScrollView mNestedScrollView;
    private ImageView mShopLogo;
    private TextView mShopName;
    private TextView mShopAddress;
    private TextView mBrowseCount;
    private TextView mOrderCount;
    private TextView mProductCount;
    private RecyclerView mProductListView;
    private GridLayoutManager mLayoutManager;
    private ShopDetailProductAdapter mProductAdapter;
    /**
     * True while a page request is in flight; getAllProducts returns at once while it is set, so
     * scroll events cannot start overlapping requests.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once the held count reaches the server's total; the scroll listener then stops asking
     * for pages, and a reset clears it.
     */
    private boolean mNoMoreItems = false;

    /**
     * cons.
     *
     */
    public NewMarketShopDetailFragment() {
    }

    /**
     * 实例化
     *
     * @param shopID 店铺ID
     * @param toolbarHeight toolbar高度
     *
     * @return NewMarketShopDetailFragment
     */
    public static NewMarketShopDetailFragment newInstance(String shopID, int toolbarHeight) {
        NewMarketShopDetailFragment fragment = new NewMarketShopDetailFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        args.putInt("Height", toolbarHeight);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing 0 makes onCreate fall back to a toolbar height of 120.
     */
    public static NewMarketShopDetailFragment newInstance(String shopID) {
        return newInstance(shopID, 0);
    }

    @Override
    public String getTitle() {
        if (mShop != null) {
            return mShop.name;
        }

        return "店铺详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mShopID = getArguments().getString("ShopID");
        mToolbarHeight = getArguments().getInt("Height");

        // getInt yields 0 for a missing key as well, so both cases take the default.
        if (mToolbarHeight == 0) {
            mToolbarHeight = 120;
        }

        // Null if the shop was never stored; it then stays null until the shop request succeeds.
        mShop = DataStore.from(getActivity()).GetShop(mShopID);
        mProducts = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shop_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_call) {
            // The service screen opens only once a shop is known; without one the item is reported
            // as not handled.
            if (mShop == null) return false;
            Intent intent = new Intent("io.almezo.shop.service");
            startIntent(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop_detail_market, container, false);

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        mShopLogo = view.findViewById(R.id.shop_logo);
        mShopName = view.findViewById(R.id.shop_name);
        mBrowseCount = view.findViewById(R.id.browse_count);
        mOrderCount = view.findViewById(R.id.order_count);
        mShopAddress = view.findViewById(R.id.shop_address_tv);
        mProductListView = view.findViewById(R.id.product_list);
        mNestedScrollView = view.findViewById(R.id.nestedScrollView);
        mProductCount = view.findViewById(R.id.product_count);

        setupViews();
    }

    private void setupViews() {
        // Nested scrolling is off so the grid moves with the outer NestedScrollView, whose scroll
        // listener drives paging.
        mProductListView.setHasFixedSize(false);
        mProductListView.setNestedScrollingEnabled(false);

        mProductAdapter = new ShopDetailProductAdapter(getActivity(), mProducts);
        // Set before any holder exists: holders keep the listener they were built with, and the
        // first page may arrive before the shop.
        mProductAdapter.setItemClickListener(this);

        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.VERTICAL);

        mProductListView.setLayoutManager(layoutManager);

        mProductListView.setAdapter(mProductAdapter);

        // attachListeners runs when the shop request ends, on success or failure; onClick checks
        // mShop.
        getShopData();

        // true clears the list and requests from offset 0; this runs while the shop request may
        // still be pending.
        getAllProducts(true);
    }

    private void attachListeners() {
        mShopLogo.setOnClickListener(this);

        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is the scrolled content; diff is the distance in pixels from the
                // visible bottom edge to the content's bottom.
                View view = v.getChildAt(v.getChildCount() - 1);

                // Example: content bottom 3000, view height 1800 and scrollY 1050 give a diff of
                // 150, which is under 200, so the next page is requested.
                int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));

                if (diff < 200) {
                    // Load more when near the bottom.
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        getAllProducts(false);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
    }

    private void getAllProducts(boolean reset) {
        Log.e("getAllProducts", reset + "");
        // A reset asked for while a page is loading is dropped, not queued.
        if (mIsLoadingMore) return;

        mIsLoadingMore = true;

        int offset = 0;

        if (reset) {
            mNoMoreItems = false;
            // The adapter hears of the clear only when the response arrives: pos is then 0, so
            // notifyDataSetChanged runs.
            mProducts.clear();
        }
        else{
            // The offset is the number of products held, e.g. 20 loaded items ask for offset 20.
            offset = mProducts.size();
        }


        AlmezoVolleyClient.with(this).getShopProducts(AppState.MarketProvinceID, mShopID, offset, new AlmezoApiHandler<ProductList>() {
                    @Override
                    public void onSuccess(int statusCode, ProductList response) {
                        mIsLoadingMore = false;
                        mNoMoreItems = false;

                        int pos = mProducts.size();

                        // Example: 20 held, count 10 and total 30 give 30 >= 30, so paging stops;
                        // a first page with total 0 stops it at once.
                        if (mProducts.size() + response.count >= response.total) {
                            mNoMoreItems = true;
                        }

                        mProducts.addAll(response.items);

                        // With items already shown, only the new range is announced, e.g. 20 held
                        // plus 10 gives notifyItemRangeInserted(20, 10); a list that was empty
                        // before the response gets a full refresh.
                        if (pos > 0) {
                            mProductAdapter.notifyItemRangeInserted(pos, mProducts.size() - pos);
                        } else {
                            mProductAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // Only the in-flight flag clears, so the next scroll near the bottom
                        // retries the same offset.
                        mIsLoadingMore = false;
                    }
                }
        );
    }

    /**
     * Runs on every resume, so basket changes made on other screens show in the badge on return; a
     * total of 0 hides it.
     */
    private void updateToolbar() {
        int count = Basket.getTotalCount();

        if (count > 0) {
            mProductCount.setText(count + "");
            mProductCount.setVisibility(View.VISIBLE);
        } else {
            mProductCount.setVisibility(View.GONE);
        }
    }

    private void updateShop(Shop shop) {
        // Null when the shop request failed and nothing was cached; the header is then left as it
        // was.
        if (shop == null) return;

        mShopName.setText(shop.name);

        if (shop.logo != null) {
            String logoURL = shop.logo + AppState.PICTURE_SMALL;
            Glide.with(getActivity())
                    .load(logoURL)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mShopLogo);
        } else {
            mShopLogo.setImageResource(R.drawable.qm_logo_gray);
        }

        // The address view holds the description behind a fixed label; a null description leaves
        // only the label.
        String shopAddressTv = "";

        if (shop.description != null) {
            shopAddressTv += "[店铺简介] " + shop.description;
        } else {
            shopAddressTv += "[店铺简介] ";
        }

        mShopAddress.setText(shopAddressTv);
        mOrderCount.setText("订单数：" + shop.orderCount);
        String browseCountTv = shop.browseCount + "浏览过该店";
        mBrowseCount.setText(browseCountTv);
    }

    private void getShopData() {
        AlmezoVolleyClient.with(this).getShop(mShopID, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop shop) {
                // A browse is recorded only after the shop loads, and its result is ignored.
                AlmezoVolleyClient.with(getContext()).addShopBrowse(mShopID, new AlmezoApiHandler<Shop>() {
                    @Override
                    public void onSuccess(int statusCode, Shop response) {

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });

                // Caching the shop lets a later instance show it from onCreate before its own
                // request returns.
                DataStore.from(getContext()).StoreShop(shop);
                mShop = shop;
                updateShop(shop);
                attachListeners();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The cached shop, if any, is shown; paging needs no shop.
                updateShop(mShop);
                attachListeners();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_logo && mShop != null) {
            Intent intent = new Intent("io.almezo.shop.description");
            // With no shop (the request failed and none is cached) a logo tap does nothing.
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }
    }

    private void onProductClick(Product product) {
        Intent intent = new Intent("io.almezo.shop.product.detail");
        intent.putExtra("ProductID", product.apiID);
        startIntent(intent);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the product_item view opens detail; position indexes mProducts, the same list the
        // adapter shows.
        if (view.getId() == R.id.product_item) {
            onProductClick(mProducts.get(position));
        }
    }

    @Override
    public boolean shouldShowToolbarBottom() {
        return true;
    }
}
