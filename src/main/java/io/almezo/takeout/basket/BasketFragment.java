/*
 * Shows the logged-in user's shopping basket as a list of shop headers and product rows, with a
 * two-column list of hot-selling products below it and a bottom tray holding the total price, the
 * selected item count and the checkout button. Basket contents live in the shared Basket store and
 * are reloaded from saved JSON on resume. Prices and stock are refreshed from the server, and
 * tiered "spend X, save Y" discounts are applied to the total. Click handlers change selection and
 * quantities and keep the running totals mSumPrice and mNum in step, while resumeView and
 * updateTotalPrice rebuild those totals from scratch. After each change the adapter list mList is
 * rebuilt from Basket.getAllList().
 */
package io.almezo.takeout.basket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.Basket;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.ToastUtil;
import io.almezo.models.FullDown;
import io.almezo.models.FullDownList;
import io.almezo.models.NewOrderProduct;
import io.almezo.models.NewOrderProductList;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shop;
import io.almezo.models.SysSet;
import io.almezo.takeout.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts both as the adapters' item click listener, which dispatches on the clicked view's id and
 * the adapter position, and as the click listener for the bottom tray's buttons and the sold-out
 * filter button.
 */
public class BasketFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

    public static final String TAG = "BasketFragment";

    /**
     * Public action string; nothing in this class uses it.
     */
    public static final String ACTION_MORE = "io.almezo.takeout.more";

    /**
     * Action of the intent that updateTabbar hands to startIntent after each change to basket
     * quantities or contents.
     */
    public static final  String ACTION_UPDATE_BASKET = "io.almezo.takeout.update";

    private RecyclerView mRecyclerView;

    private View mNoProduct;

    private View mActionFilter;

    private View mFilterLayout;

    private LinearLayoutManager mLayoutManager;

    private GridLayoutManager mGridLayoutManager;

    private BasketAdapter mAdapter;

    private BasketItemTouchListener mTouchListener;

    /**
     * Mixed list of Shop headers and Product rows built from Basket.getAllList(); onItemClick
     * casts entries by position, so a position must point at the type its clicked view belongs to.
     * The adapter keeps this same list object, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private ArrayList<Object> mList = new ArrayList<>();

    /**
     * Hot-selling products shown in the staggered grid; getHotProduct refills this list in place
     * for the same reason as mList.
     */
    private ArrayList<Product> mHotList = new ArrayList<>();

    private NestedScrollView mNestedScrollView;

    private View mBottomViews;

    private View mBottomTray;

    private TextView mDownTv;

    private TextView mSumPriceTv;

    private TextView mFullDownContent;

    /**
     * Running total price of the selected products before any full-down discount. The click
     * handlers add to it and subtract from it step by step, while resumeView and updateTotalPrice
     * recompute it from zero.
     */
    private BigDecimal mSumPrice = new BigDecimal(BigInteger.ZERO);

    private TextView mConfirmOrderBtn;

    private BasketHotSaleAdapter mBasketHotSaleAdapter;

    private RecyclerView mHotRecyclerView;

    /**
     * Running count of selected units (sum of Basket.getCount over selected products); the
     * checkout button shows it and refuses to proceed when it is 0.
     */
    private int mNum;

    private Menu mMenu;

    private View mSelectAllBtn;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set as a side effect of shouldShowTabBar and read by updataView to show or hide the bottom
     * tray.
     */
    private boolean shouldShowTray = true;

    /**
     * Hides the tab bar and, through shouldShowTray, the bottom tray whenever the fragment
     * manager's back stack holds any entry; otherwise both are shown.
     */
    @Override
    public boolean shouldShowTabBar() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            shouldShowTray = false;
            return false;
        }
        shouldShowTray = true;
        return true;
    }

    /**
     * Drives the visibility of the sold-out filter layout in updataView; updateProduct and
     * checkSoldOutProduct set it, and clearSoldOutProduct resets it.
     */
    private boolean ShouldShowLayout = false;

    /**
     * Number of off-sale products found by the latest price refresh; it is reset to 0 at the start
     * of each successful response.
     */
    private int mSoldOutNum;

    private View mGoMain;
    /**
     * Set when a product that was selected turns out to be off sale; on checkout this stops the
     * order and shows a toast instead, and it is cleared again afterwards.
     */
    private boolean ShowHint = false;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static BasketFragment newInstance() {
        BasketFragment fragment = new BasketFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both adapters are built once here around the long-lived lists, before any view exists;
        // onCreateView only attaches them to their RecyclerViews.
        mAdapter = new BasketAdapter(this, mList);
        mAdapter.initViewType();
        mAdapter.setItemClickListener(this);

        mBasketHotSaleAdapter = new BasketHotSaleAdapter(getContext(), mHotList);
        mBasketHotSaleAdapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: InitView must look up mSwipeRefreshLayout and the other views before
        // BindListener and updateProduct use them.
        View rootView = inflater.inflate(R.layout.fragment_basket, container, false);
        setHasOptionsMenu(true);
        InitView(rootView);
        BindListener();
        updateProduct(false);
        return rootView;
    }

    /**
     * Refreshes price, name, stock and availability of every basket product from the server, then
     * rebuilds the list and totals. With ShouldNext true it is the checkout path: once the data is
     * fresh it either stops with a toast, because a selected product went off sale, or it starts
     * the checkout intent.
     */
    private void updateProduct(final boolean ShouldNext) {
        String Id = "";
        // An empty basket sends no request and only stops the pull-to-refresh spinner (else branch
        // at the end).
        int size = Basket.getProducts().size();
        final ArrayList<Product> list = Basket.getProducts();
        if(size > 0){
            // Joins each product's sku.apiID with commas, e.g. IDs 12, 15 and 40 give "12,15,40".
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    Id += list.get(i).sku.apiID;
                } else {
                    Id += "," + list.get(i).sku.apiID;
                }
            }
            // Guards the case where the IDs join to an empty string, so no request goes out with
            // no IDs.
            if(Id.length() == 0){
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }

            AlmezoVolleyClient.with(this).getSkusByIDs(Id, new AlmezoApiHandler<NewOrderProductList >() {
                @Override
                public void onSuccess(int statusCode, NewOrderProductList productList) {

                    mSwipeRefreshLayout.setRefreshing(false);

                    // Items are matched to the local list by index, so the response is taken to
                    // list the SKUs in the same order as the requested IDs.
                    mSoldOutNum = 0;

                    if(productList != null&&productList.items.size()>0){
                        ShouldShowLayout = false;
                        for(int i = 0;i<productList.items.size();i++){
                            NewOrderProduct product = productList.items.get(i);
                            Product product1 = list.get(i);

                            product1.sku.price = product.sku.price;
                            product1.sku.name = product.sku.name;
                            product1.sku.num = product.sku.num;
                            product1.state = product.state;
                            product1.name = product.product.name;
                            // An off-sale product is counted, deselected so it cannot enter the
                            // total or the order, and makes the sold-out filter layout visible; if
                            // it had been selected, ShowHint is raised for the checkout path.
                            if(product.state == false){
                                mSoldOutNum +=1;
                                if(product1.isSelect == true){
                                    ShowHint = true;
                                }
                                product1.isSelect = false;
                                ShouldShowLayout = true;
                            }
                        }

                    }
                    // Rebuilds the adapter list, then updataView sets visibilities and resumeView
                    // recomputes mSumPrice and mNum from the refreshed prices and selections.
                    mList.clear();
                    mList.addAll(Basket.getAllList());
                    mAdapter.initViewType();
                    mAdapter.notifyDataSetChanged();
                    updataView();
                    resumeView();
                    if(ShouldNext) {
                        // On checkout, a selected product that went off sale cancels navigation:
                        // the user sees the refreshed basket and must press checkout again.
                        if(ShowHint){
                            ToastUtil.toast(getContext(),"有商品下架，已为您刷新");
                            ShowHint = false;
                            return;
                        }
                        // Records the "js" analytics event, then opens checkout through the intent
                        // action handled elsewhere in the app.
                        MobclickAgent.onEvent(getContext(),"js");
                        Intent intent = new Intent("io.almezo.takeout.order.jiesuan");
                        startIntent(intent);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            // Runs as soon as the SKU request has been sent, not after its response, so the two
            // requests run side by side; each response path updates the totals on its own.
            getSysSet();
        }else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Whether full-down discounts are enabled, from the last system settings response; while
     * false, HintFullDown hides both discount views and leaves the total text alone.
     */
    private boolean mIsOpenFullDown = false;

    /**
     * One decimal place with at least one integer digit, e.g. 33 gives "33.0" and 0.45 gives "0.4"
     * under the format's default half-even rounding.
     */
    DecimalFormat df = new DecimalFormat("##0.0");


    /**
     * Fetches system settings; only when full-down is enabled does it also fetch the tier list,
     * replace mFullDownList and call HintFullDown. When it is disabled the flag is stored but
     * nothing is redrawn until the next HintFullDown call.
     */
    private void getSysSet() {

        AlmezoVolleyClient.with(this).getSysSet(new AlmezoApiHandler<SysSet>() {
            @Override
            public void onSuccess(int statusCode, SysSet sysInfo) {

                if(sysInfo != null){
                    mIsOpenFullDown = sysInfo.isOpenFullDown;

                    if(mIsOpenFullDown) {

                        AlmezoVolleyClient.with(getContext()).getFullDownList(new AlmezoApiHandler<FullDownList>() {

                            @Override
                            public void onSuccess(int statusCode, FullDownList fullDownList) {

                                if (fullDownList.items != null) {
                                    mFullDownList.clear();
                                    mFullDownList.addAll(fullDownList.items);
                                    HintFullDown();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, String responseString) {

                            }
                        });
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, String responseString) {

            }
        });
    }

    /**
     * Finds the best tier the current total reaches and the next tier it does not, then shows the
     * saving, the amount still missing and the discounted total. Example with tiers (50 off 5) and
     * (100 off 15) and a total of 70: the tier at index 0 is reached and the loop continues; the
     * tier at index 1 is not, so next is the 100 tier and current is the 50 tier. The view shows a
     * saving of 5, asks for 30.0 more to save 15, and shows a total of 65.0.
     */
    private void HintFullDown() {
        if(mIsOpenFullDown == false){
            mGoMain.setVisibility(View.GONE);
            mDownTv.setVisibility(View.GONE);
            return;
        }

        // Default shown total when no tier applies; it is replaced by the total minus the tier's
        // saving below.
        BigDecimal mPrice = new BigDecimal(mSumPrice.doubleValue());
        // The walk assumes mFullDownList is sorted by ascending full amount. If it is empty, the
        // loop does nothing and the current and next tiers keep their values from the previous
        // call.
        for(int i = 0; i < mFullDownList.size(); i++){
            FullDown fullDown = mFullDownList.get(i);
            if(mSumPrice.doubleValue() - fullDown.full >= 0){
                // Reaching the last tier means no higher tier exists: at a total of 120 with the
                // tiers above, current is the 100 tier and the "spend more" hint is hidden.
                if(i== mFullDownList.size()-1){
                    mCurrentFullDonw = fullDown;
                    mHasNextFullDown = false;
                    mNextFullDown = null;
                }
                continue;
            }else {
                mNextFullDown = fullDown;
                // The first tier already out of reach means no discount applies yet, e.g. at a
                // total of 30 current is null and next is the 50 tier.
                if(i == 0){
                    mCurrentFullDonw = null;
                }else {
                    mCurrentFullDonw = mFullDownList.get(i-1);
                }
                mHasNextFullDown = true;
                break;
            }
        }

        if(mCurrentFullDonw != null){
            mDownTv.setText("已优惠:" + mCurrentFullDonw.down + "元");
            mDownTv.setVisibility(View.VISIBLE);
            mPrice = mSumPrice.subtract(new BigDecimal(mCurrentFullDonw.down));
        }else{
            mDownTv.setVisibility(View.GONE);
        }
        if(mHasNextFullDown){
            if(mNextFullDown != null){
                // Amount still needed for the next tier, e.g. 100 - 70 = 30, shown through df as
                // "30.0".
                double defferent = mNextFullDown.full - mSumPrice.doubleValue();
                BigDecimal mDifferentPrice = new BigDecimal(defferent);
                mGoMain.setVisibility(View.VISIBLE);
                mFullDownContent.setText("再凑" + df.format(mDifferentPrice.doubleValue()) + "元立减" +
                        mNextFullDown.down + "元");
            }
        }else {
            mGoMain.setVisibility(View.GONE);
        }

        // Text that is a single character long, or that starts with a decimal point, is shown as
        // "0.00元"; otherwise the formatted discounted total is shown.
        if(df.format(mPrice).length() > 1){
            if(df.format(mPrice).charAt(0) == '.') {
                mSumPriceTv.setText("0.00元");
            }else {
                mSumPriceTv.setText(df.format(mPrice) + "元");
            }
        }else {
            mSumPriceTv.setText("0.00元");
        }

    }

    /**
     * Sets ShouldShowLayout to true if any product in the given list is not available, and to
     * false otherwise, including for an empty list.
     */
    private void checkSoldOutProduct(ArrayList<Product> productList) {

        ShouldShowLayout = false;

        for (Product product : productList) {
            if (!product.state) {
                ShouldShowLayout = true;
            }
        }
    }

    private void InitView(View view) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView = view.findViewById(R.id.basket_list);
        mRecyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so that the basket list scrolls together with the
        // surrounding NestedScrollView rather than on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.requestFocus();
        // The touch listener is attached to the basket list only; the hot-sale grid gets the
        // adapter click listener alone.
        mTouchListener = new BasketItemTouchListener(getContext(), mRecyclerView);
        mRecyclerView.addOnItemTouchListener(mTouchListener);

        mHotRecyclerView = view.findViewById(R.id.hot_sell_list);
        mHotRecyclerView.setHasFixedSize(false);
        // Hot-selling products are laid out in two vertical staggered columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mHotRecyclerView.setLayoutManager(layoutManager);
        mHotRecyclerView.setAdapter(mBasketHotSaleAdapter);
        mHotRecyclerView.setFocusableInTouchMode(false);
        mHotRecyclerView.requestFocus();


        mSelectAllBtn = view.findViewById(R.id.select_all_btn);
        mSwipeRefreshLayout = view.findViewById(R.id.SwipeRefreshLayout);
        mBottomViews = view.findViewById(R.id.bottom_views);
        mBottomTray = view.findViewById(R.id.bottom_tray);


        mSumPriceTv = view.findViewById(R.id.sum_price);
        mConfirmOrderBtn = view.findViewById(R.id.confirm_order_btn);
        mDownTv = view.findViewById(R.id.down_tv);
        mFullDownContent = view.findViewById(R.id.fulldown_content);
        mNoProduct = view.findViewById(R.id.no_product);
        mFilterLayout = view.findViewById(R.id.filter_layout);
        mActionFilter = view.findViewById(R.id.action_filter);
        mNestedScrollView = view.findViewById(R.id.scroll_view);
        mGoMain = view.findViewById(R.id.go_main);
    }

    private void BindListener() {
        mSelectAllBtn.setOnClickListener(this);
        mGoMain.setOnClickListener(this);
        mConfirmOrderBtn.setOnClickListener(this);
        mActionFilter.setOnClickListener(this);
        // Pull-to-refresh re-runs the price refresh without going on to checkout; each path in
        // updateProduct stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateProduct(false);
            }
        });

        mNestedScrollView.setNestedScrollingEnabled(true);
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                       int oldScrollY) {
                // do nothing
            }
        });
    }

    /**
     * Rebuilds the Basket store from the JSON list saved in the "QM" preferences under the current
     * AppState.Username; a missing entry leaves the basket empty. It then refreshes prices, unless
     * AppState.OrderID is set.
     */
    private void getBasket() {
        // The basket is cleared first so that loading twice does not add the saved products again.
        Basket.clear();
        Gson gson = new Gson();
        String productListStr = getActivity().getSharedPreferences("QM",
                Context.MODE_PRIVATE).getString(AppState.Username, "");
        if (!productListStr.isEmpty()) {
            Log.e("productListStr", productListStr);
            // The saved string is a JSON array of Product, and each element goes through
            // Basket.nativeAdd.
            ArrayList<Product> productList = gson.fromJson(productListStr, new TypeToken
                    <ArrayList<Product>>() {
            }.getType());
            Log.e("size", productList.size()+"");
            for (int i = 0; i < productList.size(); i++) {
                Basket.nativeAdd(productList.get(i));
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (AppState.OrderID == null) {
            updateProduct(false);
        }
    }



    /**
     * Reloads the basket when the user is logged in, requests hot products, then resets and
     * rebuilds the totals and the list. The reset to zero is overwritten by resumeView, which
     * recomputes the totals from the current selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppState.IsLoggedIn) {
            getBasket();
        }

        getData();
        mSumPrice = new BigDecimal("0");
        mNum = 0;
        // With mSumPrice just set to zero, df gives "0.0", which is three characters starting with
        // '0', so the label reads "0.0元".
        if(df.format(mSumPrice).length()>1){
            if(df.format(mSumPrice).charAt(0)=='.')
                mSumPriceTv.setText("0.00元");
            else
                mSumPriceTv.setText(df.format(mSumPrice) + "元");
        }else{
            mSumPriceTv.setText("0.00元");
        }
        mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");

        mList.clear();
        mList.addAll(Basket.getAllList());
        mAdapter.initViewType();
        mAdapter.notifyDataSetChanged();
        updataView();
        resumeView();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Loads hot-selling products for AppState.MarketProvinceID and skips the request when that ID
     * is null or empty.
     */
    private void getHotProduct() {

        if (TextUtils.isEmpty(AppState.MarketProvinceID)) {
            return;
        }

        AlmezoVolleyClient.with(getContext()).getHotProducts(AppState.MarketProvinceID, new
                AlmezoApiHandler<ProductList>() {
                    @Override
                    public void onSuccess(int statusCode, ProductList productList) {
                        // The list is cleared before the empty-response check, so an empty or null
                        // response also clears the grid.
                        mHotList.clear();
                        if (productList != null && productList.items != null && productList.items.size() > 0) {
                            mHotList.addAll(productList.items);
                        }
                        mBasketHotSaleAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                    }
                });
    }

    public  ArrayList<FullDown> mFullDownList = new ArrayList<>();//优惠方案列表
    public  FullDown mCurrentFullDonw;//当前可用优惠
    public  FullDown mNextFullDown;//下一次优惠
    public  boolean mHasNextFullDown = true;//是否有下次优惠

    /**
     * Recomputes mNum and mSumPrice from zero over all basket products and redraws the tray.
     * Example: selected products at 12.5 x 2 and 8 x 1 give a total of 33.0 and a count of 3,
     * shown as checkout (3).
     */
    public void resumeView() {
        ArrayList<Product> productList = Basket.getProducts();
        if (productList.size() == 0) {
            mFilterLayout.setVisibility(View.GONE);
        }

        int soldOut = 0;
        int selectOut  = 0;

        mNum = 0;
        mSumPrice = BigDecimal.ZERO;

        // A single unavailable product is enough to show the sold-out filter layout, and a single
        // unselected product is enough to keep select-all from being turned on.
        for (Product product : productList) {
            if (!product.state) {
                soldOut = 1;
            }
            if(product.isSelect == true){
                int count = Basket.getCount(product);
                mSumPrice = mSumPrice.add(new BigDecimal(product.sku.price).multiply(new BigDecimal
                        (count)));
                mNum = mNum + count;
            }else {
                selectOut = 1;
            }
        }

        if (soldOut != 0) {
            mFilterLayout.setVisibility(View.VISIBLE);
        } else {
            mFilterLayout.setVisibility(View.GONE);
        }

        // This only ever turns select-all on; it is turned off elsewhere through checkSelectAll or
        // the select-all button.
        if (selectOut == 0 && productList.size() > 0) {
            mSelectAllBtn.setSelected(true);
        }

        // When full-down is enabled, HintFullDown replaces this text right after with the
        // discounted total; when it is disabled, this text stays.
        mSumPriceTv.setText(df.format(mSumPrice) + "元");
        HintFullDown();
        mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");
    }


    /**
     * Currently only reloads hot products.
     */
    public void getData() {
        getHotProduct();
    }


    /**
     * Sets the bottom tray from shouldShowTray, the sold-out filter layout from ShouldShowLayout,
     * and swaps the list and tray for the empty-basket view when mList has no entries.
     */
    private void updataView() {
        if (shouldShowTray) {
            mBottomTray.setVisibility(View.VISIBLE);
        } else {
            mBottomTray.setVisibility(View.GONE);
        }

        if(ShouldShowLayout){
            mFilterLayout.setVisibility(View.VISIBLE);
        }else {
            mFilterLayout.setVisibility(View.GONE);
        }

        if (mList.size() == 0) {
            mNoProduct.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mBottomViews.setVisibility(View.GONE);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        } else {
            mNoProduct.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mBottomViews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used after deletions: it broadcasts the tab bar update, rebuilds the list, rechecks for
     * sold-out products and redraws. It does not recompute totals, since deleteProduct has already
     * subtracted the removed products from mSumPrice and mNum.
     */
    private void refreshData() {

        updateTabbar();
        mList.clear();
        checkSelectAll();
        mList.addAll(Basket.getAllList());
        mAdapter.initViewType();
        mAdapter.notifyDataSetChanged();
        checkSoldOutProduct(Basket.getProducts());
        updataView();
        HintFullDown();
    }

    /**
     * Takes a selected product's price x count out of the running totals before removing it from
     * the Basket, so the count is read while the product is still there. An unselected product is
     * removed without touching the totals.
     */
    private void deleteProduct(Product product) {

        if(product.isSelect == true) {
            int count = Basket.getCount(product);
            mSumPrice = mSumPrice.subtract(new BigDecimal(product.sku.price).multiply(new
                    BigDecimal(count)));
            mNum -= count;
            // Same zero-text rule as in HintFullDown: a one-character result, or one that starts
            // with a point, is shown as "0.00元".
            if(df.format(mSumPrice).length()>1){
                if(df.format(mSumPrice).charAt(0)=='.')
                    mSumPriceTv.setText("0.00元");
                else
                    mSumPriceTv.setText(df.format(mSumPrice) + "元");
            }else{
                mSumPriceTv.setText("0.00元");
            }
            mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");
        }

        Basket.removeProduct(product);


    }

    @Override
    public void onItemClick(View view, int position) {
        // The checks below are separate ifs, not an else-if chain, so each one compares the
        // clicked view's id and only the branch with a matching id runs.
        if (view.getId() == R.id.shop_header) {
            Object item = mList.get(position);
            Shop shop = ((Shop) item);
            if (shop != null) {
                Intent intent = new Intent("io.almezo.takeout.shop.detail");
                intent.putExtra("ShopID", shop.apiId);
                startIntent(intent);
            }
        }

        if (view.getId() == R.id.click_container) {
            Object item = mList.get(position);
            Product product = ((Product) item);

            if (product != null) {
                Intent intent = new Intent("io.almezo.takeout.product.detail");
                intent.putExtra("ProductID", product.OriginalID);
                startIntent(intent);
            }
        }
        // Hot-sale grid clicks index mHotList, not mList, and open the product by apiID, while
        // basket rows use OriginalID.
        if (view.getId() == R.id.product_item) {
            Product item = mHotList.get(position);
            Product product = item;

            if (product != null) {
                Intent intent = new Intent("io.almezo.takeout.product.detail");
                intent.putExtra("ProductID", product.apiID);
                startIntent(intent);
            }
        }

        // Toggles one product's selection; the checkbox's current selected state gives its state
        // before the click.
        if (view.getId() == R.id.product_checkbox) {
            Product product = ((Product) mList.get(position));
            ArrayList<Product> productListWithShopId = Basket.getProductsByShopID(product.shop.apiId);

            if (view.isSelected()) {
                product.isSelect = false;
                product.shop.isSelect = false;

                // The same product can also appear in the shop's product list and in
                // Basket.allProductList; every entry with the same apiID is cleared so that all of
                // them agree.
                for(int i = 0; i<productListWithShopId.size();i++){
                    Product product1 = productListWithShopId.get(i);
                    if(product1.apiID.equals(product.apiID)){
                        product1.isSelect = false;
                        product1.shop.isSelect = false;
                    }
                }
                for(int i = 0; i<Basket.allProductList.size();i++){
                    Product product1 = Basket.allProductList.get(i);
                    if(product1.apiID.equals(product.apiID)){
                        product1.isSelect = false;
                        product1.shop.isSelect = false;
                    }
                }

                int count = Basket.getCount(product);
                mSumPrice = mSumPrice.subtract(new BigDecimal(product.sku.price).multiply(new
                        BigDecimal(count)));
                mNum -= count;
                if(df.format(mSumPrice).length()>1){
                    if(df.format(mSumPrice).charAt(0)=='.')
                        mSumPriceTv.setText("0.00元");
                    else
                        mSumPriceTv.setText(df.format(mSumPrice) + "元");
                }else{
                    mSumPriceTv.setText("0.00元");
                }
                mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");

                // The shop stays marked selected while any of its products is still selected, and
                // is cleared once none is.
                boolean isLeft = false;
                for(int i =0;i<productListWithShopId.size();i++){
                    if(productListWithShopId.get(i).isSelect){
                        isLeft = true;
                        break;
                    }
                }
                if(isLeft){
                    ArrayList<Shop> shopList = Basket.getShops();
                    for(int i = 0;i<shopList.size();i++){
                        Shop shop = shopList.get(i);
                        if(shop.apiId.equals(product.shop.apiId)){
                            if(shop.isSelect == false){
                                shop.isSelect = true;
                            }
                        }
                    }
                }else {
                    ArrayList<Shop> shopList = Basket.getShops();
                    for(int i = 0;i<shopList.size();i++){
                        Shop shop = shopList.get(i);
                        if(shop.apiId.equals(product.shop.apiId)){
                            shop.isSelect = false;
                        }
                    }
                }

            } else {
                // Selecting adds price x count to the totals and marks the shop selected. Unlike
                // deselecting, it does not check the product's availability.
                product.isSelect = true;
                int count = Basket.getCount(product);
                mSumPrice = mSumPrice.add(new BigDecimal(product.sku.price).multiply(new
                        BigDecimal(count)));
                mNum +=count;
                mSumPriceTv.setText(df.format(mSumPrice) + "元");
                mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");

                ArrayList<Shop> shopList = Basket.getShops();
                for(int i = 0;i<shopList.size();i++){
                    Shop shop = shopList.get(i);
                    if(shop.apiId.equals(product.shop.apiId)){
                        shop.isSelect = true;
                    }
                }

            }

            // Each toggle ends by syncing the select-all button, recomputing the discount display
            // and saving the basket through Basket.SaveToNative.
            checkSelectAll();
            HintFullDown();
            Basket.SaveToNative();
        }

        //店铺的全选
        if (view.getId() == R.id.shop_checbox) {
            Shop shop = (Shop) mList.get(position);
            ArrayList<Product> productListWithShopId = Basket.getProductsByShopID(shop.apiId);


            // Shop checkbox: deselecting takes only the products that were selected out of the
            // totals; selecting adds only products that are available and not yet selected, so no
            // product is counted twice and sold-out products stay unselected.
            if (view.isSelected()) {

                shop.isSelect = false;

                for (int i = 0; i < productListWithShopId.size(); i++) {
                    Product product = productListWithShopId.get(i);
                    product.shop.isSelect = false;
                    if(product.isSelect == true) {
                        int count = Basket.getCount(product);
                        mSumPrice = mSumPrice.subtract(new BigDecimal(product.sku.price).multiply(new BigDecimal(count)));
                        mNum -= count;
                        if(df.format(mSumPrice).length()>1) {
                            if(df.format(mSumPrice).charAt(0)=='.')
                                mSumPriceTv.setText("0.00元");
                            else
                                mSumPriceTv.setText(df.format(mSumPrice) + "元");
                        }else{
                            mSumPriceTv.setText("0.00元");
                        }
                        mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");
                        product.isSelect = false;
                    }
                }

            } else {
                shop.isSelect = true;
                for (int i = 0; i < productListWithShopId.size(); i++) {
                    Product product = productListWithShopId.get(i);
                    product.shop.isSelect = true;
                    if(product.state == true && product.isSelect == false) {
                        int count = Basket.getCount(product);
                        mSumPrice = mSumPrice.add(new BigDecimal(product.sku.price).multiply(new BigDecimal(count)));
                        mNum += count;
                        mSumPriceTv.setText(df.format(mSumPrice) + "元");
                        mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");
                        product.isSelect = true;
                    }
                }
            }

            checkSelectAll();
            HintFullDown();
            Basket.SaveToNative();


        }

        // Both the delete icon and the swipe delete action ask for confirmation before the product
        // is removed.
        if (view.getId() == R.id.order_product_count_delete || view.getId() == R.id.slide_delete) {
            final Product product = (Product) mList.get(position);

            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_delete_product);
            dialog.setCancelable(true);

            View cancelView = dialog.findViewById(R.id.btn_cancel);
            View confirmView = dialog.findViewById(R.id.btn_confirm);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_cancel) {
                        dialog.dismiss();
                    }

                    if (v.getId() == R.id.btn_confirm) {
                        // The product is read again from mList at the moment of confirmation,
                        // using the position captured when the dialog opened.
                        Product product = (Product) mList.get(position);
                        deleteProduct(product);
                        refreshData();
                        dialog.dismiss();
                    }
                }
            };

            cancelView.setOnClickListener(clickListener);
            confirmView.setOnClickListener(clickListener);

            dialog.show();

        }

        if (view.getId() == R.id.basket_edit_product_count) {
            final Product product = (Product) mList.get(position);

            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_change_count);
            dialog.setCancelable(true);

            // Dialog that sets a product's quantity directly. The confirm button is disabled on
            // every click in the dialog and enabled again only when input is corrected for the
            // limit or stock; every other path dismisses the dialog.
            final EditText productCount = dialog.findViewById(R.id.product_count);
            final View logisticsFreeBtn = dialog.findViewById(R.id.cancel_btn);
            final View freeSelfPickupBtn = dialog.findViewById(R.id.confirm_btn);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    freeSelfPickupBtn.setEnabled(false);

                    if (v.getId() == R.id.cancel_btn) {
                        dialog.dismiss();
                    }

                    if (v.getId() == R.id.confirm_btn) {

                        String count = productCount.getText().toString().trim();
                        // Empty input and quantities of 0 or less show a toast and still fall
                        // through to dismiss the dialog.
                        if (count.equals("")) {
                            if (getContext() != null) {
                                ToastUtil.toast(getContext(), "请输入数量");
                            }
                        } else {
                            int intCount = Integer.parseInt(count);
                            if (intCount <= 0) {
                                ToastUtil.toast(getContext(), "输入数量需要大于0");
                            } else {

                                // The purchase limit applies only when it is positive and below
                                // the stock. Example: limit 3, stock 10, input 5 resets the field
                                // to 3. With limit 20 and stock 10, input 15 skips this check and
                                // is reset to 10 by the stock check below.
                                if (product.limit > 0 && intCount > product.limit && product.limit < product.sku.num) {
                                    productCount.setText("" + product.limit);
                                    ToastUtil.toast(getContext(), "输入数量不能大于限购数量");
                                    freeSelfPickupBtn.setEnabled(true);
                                    return;
                                }

                                if (intCount > product.sku.num) {
                                    productCount.setText("" + product.sku.num);
                                    ToastUtil.toast(getContext(), "输入数量不能大于商品库存");
                                    freeSelfPickupBtn.setEnabled(true);
                                    return;
                                }

                                // Applies only the difference from the current count, e.g. from 2
                                // to 5 adds 3 and from 4 to 1 removes 3; an equal count changes
                                // nothing.
                                int itemCount = Basket.getCount(product);
                                if (intCount - itemCount > 0) {
                                    Basket.add(product, intCount - itemCount);
                                } else if (intCount - itemCount < 0) {
                                    Basket.remove(product, itemCount - intCount);
                                }


                                // checkSelectAll runs while mList is still empty; it reads Basket
                                // directly and not mList.
                                mList.clear();
                                checkSelectAll();
                                mList.addAll(Basket.getAllList());
                                mAdapter.initViewType();
                                mAdapter.notifyDataSetChanged();
                                updataView();
                                updateTotalPrice();
                                updateTabbar();
                            }
                        }
                        dialog.dismiss();
                    }
                }
            };

            logisticsFreeBtn.setOnClickListener(clickListener);
            freeSelfPickupBtn.setOnClickListener(clickListener);

            dialog.show();

        }

        if (view.getId() == R.id.order_product_count_cut_down) {

            final Product product = (Product) mList.get(position);

            int count = Basket.getCount(product);

            // The minus button never goes below 1; removing a product takes the delete action.
            if (count < 2) {
                ToastUtil.toast(getContext(), "不能再减了");
                return;
            }

            Basket.remove(product);

            mList.clear();
            checkSelectAll();
            mList.addAll(Basket.getAllList());
            mAdapter.initViewType();
            mAdapter.notifyDataSetChanged();
            updataView();
            updateTotalPrice();
            updateTabbar();
        }

        if (view.getId() == R.id.order_product_count_cut_up) {
            final Product product = (Product) mList.get(position);

            int count = Basket.getCount(product);

            // Same limit rule as in the quantity dialog: with limit 3 and stock 10, plus is
            // refused once the count reaches 3; otherwise plus stops when the count reaches the
            // stock.
            if (product.limit > 0 && count >= product.limit && product.limit < product.sku.num) {
                ToastUtil.toast(getContext(), "此商品限购" + product.limit + "份");
                return;
            }

            if (count >= product.sku.num) {
                ToastUtil.toast(getContext(), "没有更多库存了");
                return;
            }


            Basket.add(product, 1);


            mList.clear();
            checkSelectAll();
            mList.addAll(Basket.getAllList());
            mAdapter.initViewType();
            mAdapter.notifyDataSetChanged();
            updataView();
            updateTotalPrice();
            updateTabbar();
        }

    }

    /**
     * Hands an ACTION_UPDATE_BASKET intent to startIntent so that the basket indicator can update.
     */
    private void updateTabbar(){

        Intent intent = new Intent(ACTION_UPDATE_BASKET);
        startIntent(intent);
    }

    /**
     * Removes every unavailable product from the Basket, then rebuilds the list and recomputes the
     * totals.
     */
    private void clearSoldOutProduct() {

        ArrayList<Product> productList = Basket.getProducts();

        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            if (!product.state) {
                Basket.removeProduct(product);
                // Steps the index back after a removal so that the item now at the same index is
                // also checked, in case the removal shifted the following items down in
                // productList.
                i--;
            }
        }

        ShouldShowLayout = false;
        mList.clear();
        checkSelectAll();
        mList.addAll(Basket.getAllList());
        mAdapter.initViewType();
        mAdapter.notifyDataSetChanged();
        updataView();
        updateTotalPrice();
        updateTabbar();
    }

    @Override
    public void onClick(View view) {
        // The filter button opens a confirmation dialog; confirming clears all sold-out products.
        if (view == mActionFilter) {

            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_default_hint);
            dialog.setCancelable(true);

            final View confirm = dialog.findViewById(R.id.btn_confirm);
            final View cancel = dialog.findViewById(R.id.btn_cancel);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == confirm.getId()) {
                        clearSoldOutProduct();
                        dialog.dismiss();

                    }

                    if (v.getId() == cancel.getId()) {
                        dialog.dismiss();
                    }

                }
            };
            confirm.setOnClickListener(clickListener);
            cancel.setOnClickListener(clickListener);

            dialog.show();
        }

        if (view == mGoMain) {
            Intent intent = new Intent("io.almezo.takeout.order.goMain");
            startIntent(intent);
        }

        // Select-all toggles every product. Turning it off zeroes the totals outright; turning it
        // on adds only products that are available and not yet selected to the current totals.
        if (view.getId() == mSelectAllBtn.getId()) {

            // An empty list ignores the button, so select-all is never switched on for an empty
            // basket.
            if (mList.size() == 0) {
                return;
            }

            if(mSelectAllBtn.isSelected()){

                mSelectAllBtn.setSelected(false);
                Basket.selectAllOrNull(false);
                mSumPrice = BigDecimal.ZERO;
                mNum = 0;
                mSumPriceTv.setText(df.format(mSumPrice)+"元");
                mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");


            }else {
                mSelectAllBtn.setSelected(true);
                ArrayList<Product> allList = Basket.getProducts();

                // The sum is taken before Basket.selectAllOrNull(true), so the isSelect checks
                // still see which products were already counted.
                for(int i = 0; i < allList.size(); i++){
                    Product product = allList.get(i);
                    if(product.state == true && product.isSelect == false){
                        int count = Basket.getCount(product);
                        mSumPrice = mSumPrice.add(new BigDecimal(product.sku.price).multiply(new
                                BigDecimal(count)));
                        mNum += count;
                        mSumPriceTv.setText(df.format(mSumPrice) + "元");
                        mConfirmOrderBtn.setText("结算(" + String.valueOf(mNum) + ")");
                    }
                }
                Basket.selectAllOrNull(true);
            }

            HintFullDown();

            mAdapter.notifyDataSetChanged();
            return;


        }

        if (view.getId() == mConfirmOrderBtn.getId()) {
            // Checkout clears ShowHint, so that only off-sale products found by this refresh can
            // stop it, and it requires at least one selected unit.
            ShowHint = false;
            if(mNum == 0 ){
                ToastUtil.toast(getContext(),"请选择商品");
                return;
            }

            updateProduct(true);

        }
    }


    /**
     * Turns the select-all button on only if the basket is non-empty and every product is
     * selected; one unselected product breaks out with false.
     */
    private void checkSelectAll() {
        ArrayList<Product> product = Basket.getProducts();
        // an empty basket does not count as all selected
        boolean isSelect = false;
        for (int i = 0; i < product.size(); i++) {
            Product product1 = product.get(i);
            Log.e("BasketD", product1.isSelect+"");
            if (!product1.isSelect) {
                isSelect = false;
                break;
            }
            isSelect = true;
        }
        if (isSelect) {
            mSelectAllBtn.setSelected(true);
        } else {
            mSelectAllBtn.setSelected(false);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Recomputes the count and total from zero over the selected products, then applies the
     * discount display. If nothing is selected, the price label is not written here, and
     * HintFullDown sets it only when full-down is enabled.
     */
    private void updateTotalPrice(){

        ArrayList<Product> product =Basket.getProducts();
        mSumPrice = new BigDecimal("0");
        mNum=0;
        for(int i=0;i<product.size();i++){
            Product product1 = product.get(i);
            if(product1.isSelect){
                int num=Basket.getCount(product1);
                mNum+=num;
                mSumPrice=mSumPrice.add(new BigDecimal(product1.sku.price).multiply(new BigDecimal(num)));
                mSumPriceTv.setText(df.format(mSumPrice)+"元");
            }

        }
        HintFullDown();
        mConfirmOrderBtn.setText("结算("+String.valueOf(mNum)+")");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_basket_edit, menu);
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Deletes every selected and available product in the shops that Basket.getSelectedShops
     * returns, after confirmation; with nothing selected it only shows a toast.
     */
    private void deleteSelectProduct(){

        if(mNum == 0){
            ToastUtil.toast(getContext(), "请选择商品");
            return;
        }

        final AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_product);
        dialog.setCancelable(true);

        TextView content = dialog.findViewById(R.id.dialog_content);
        content.setText("确定要删除选中商品吗？");

        View cancelView = dialog.findViewById(R.id.btn_cancel);
        View confirmView = dialog.findViewById(R.id.btn_confirm);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.btn_cancel) {
                    dialog.dismiss();
                }

                if (v.getId() == R.id.btn_confirm) {

                     ArrayList<Shop> shops = Basket.getSelectedShops();

                    for(int j = 0;j<shops.size();j++){
                        ArrayList<Product> products = Basket.getProductsByShopID(shops.get(j).apiId);
                        // The products to delete are collected first and deleted afterwards, so
                        // removals from the Basket do not change the list being looped over.
                        ArrayList<Product> tempList = new ArrayList<>();
                        if (products != null) {
                            for (Product product : products) {
                                if(product.state == true &&product.isSelect == true){
                                    tempList.add(product);
                                }
                            }
                        }
                        for (Product item1 : tempList) {
                            deleteProduct(item1);
                        }
                    }

                    // deleteProduct has already taken each deleted product out of the totals, so
                    // only the list and the discount view are redrawn.
                    refreshData();
                    dialog.dismiss();
                }
            }
        };

        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * Every options item selection opens the delete-selected flow while the adapter exists; the
     * item id is not checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mAdapter != null) {
            deleteSelectProduct();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return "购物车";
    }
}
