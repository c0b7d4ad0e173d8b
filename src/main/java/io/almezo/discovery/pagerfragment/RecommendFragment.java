/*
 * Shows a paged list of recommended products for the market province held in AppState, inside a
 * nested scroll view, fetching ten at a time and appending the next page when the user scrolls
 * near the bottom. getData drives both the first load and later pages, sharing the Products list
 * with the adapter. The adapter is created in onCreate and must exist before onCreateView binds
 * views and starts the first fetch. mIsLoadingMore keeps one list request in flight, and
 * mNoMoreItems stops paging once the server total is reached. Item clicks either open a product
 * screen or, for a logged-in user, fetch the first SKU and add the product to the basket after
 * limit and stock checks.
 */
package io.almezo.discovery.pagerfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.Basket;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.ToastUtil;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.discovery.R;
import io.almezo.discovery.market.RecommendAdapter;
import io.almezo.models.FirstSku;
import io.almezo.models.Product;
import io.almezo.models.ProductList;

import java.util.ArrayList;

public class RecommendFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

    public static final String TAG = "RecommendFragment";

    private RecyclerView mRecyclerView;
    private RecommendAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private boolean mIsLoadingMore = false;
    private boolean mNoMoreItems = false;
    /**
     * Backing list handed by reference to the adapter; each change here is followed by
     * notifyDataSetChanged so the rows match it.
     */
    private ArrayList<Product> Products;

    private View mToTopBtn;
    private View mLoadMoreHintView;
    private View mAddLoadLayout;
    private ImageView mLoadMoreImg;
    private ImageView mAddLoadImg;
    private View mNoMoreImg;
    private NestedScrollView mScrollView;

    /**
     * Display height in pixels, read in onCreateView; the to-top button shows once the scroll
     * offset passes four fifths of it.
     */
    private int mHeight;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    public RecommendFragment() {
        Products = new ArrayList<Product>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empties items left from an earlier onCreate of this instance before the new adapter
        // wraps the same list.
        Products.clear();
        mAdapter = new RecommendAdapter(getActivity(), Products);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery_product_list, container, false);
        // Set before attachListeners because the scroll listener compares against it.
        mHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        bindViews(view);
        attachListeners();
        // First page; refresh true forces offset zero and shows the full loading layout.
        getData(true);
        return view;
    }

    private void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.product_list);
        mLoadMoreImg = view.findViewById(R.id.loadmore_img);
        mLoadMoreHintView = view.findViewById(R.id.loadmore_hint_layout);
        mAddLoadImg = view.findViewById(R.id.add_load_img);
        mAddLoadLayout = view.findViewById(R.id.add_img_layout);
        mNoMoreImg = view.findViewById(R.id.img_no_more);


        mScrollView = view.findViewById(R.id.scroll_view);
        mToTopBtn = view.findViewById(R.id.to_top_btn);


        Glide.with(this.getContext())
                .load(R.drawable.ic_load_more)
                .into(mLoadMoreImg);

        Glide.with(this.getContext())
                .load(R.drawable.ic_load_more)
                .into(mAddLoadImg);

        setupViews();
    }

    public void getData(final boolean refresh) {
        if (refresh && !this.mIsLoadingMore) {
            // This runs before the province check, so a refresh empties the list even when no
            // request follows.
            Products.clear();
            mAdapter.notifyDataSetChanged();
        }
        // A load in progress makes both refresh and next-page calls return here, so a refresh
        // during a page load is dropped rather than queued; without a province no request is made.
        if (this.mIsLoadingMore || AppState.MarketProvinceID == null) {
            return;
        }
        if (refresh) {
            this.mNoMoreItems = false;
        }
        this.mIsLoadingMore = true;
        // The next page starts at the count already held, e.g. with 20 products the request asks
        // for ten starting at offset 20.
        int offset = Products.size();
        if (refresh) {
            offset = 0;
            // A refresh uses the full loading layout, while paging uses the smaller hint at the
            // bottom.
            mAddLoadLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreHintView.setVisibility(View.VISIBLE);
        }


        AlmezoVolleyClient.with(this).getMarketRecommendProduct(AppState.MarketProvinceID, 10, offset, new AlmezoApiHandler<ProductList>() {
            @Override
            public void onSuccess(int statusCode, ProductList body) {
                mIsLoadingMore = false;

                if (refresh) {
                    // Clearing again makes the first page replace whatever the list holds rather
                    // than stack on it.
                    Products.clear();
                    mAddLoadLayout.setVisibility(View.GONE);
                } else {
                    mNoMoreItems = false;
                    mLoadMoreHintView.setVisibility(View.GONE);
                }

                if (body != null) {
                    // An empty page ends paging without showing the no-more image.
                    if (body.items.size() == 0) {
                        mNoMoreItems = true;
                        if (refresh) {
                        }
                    } else {
                        Products.addAll(body.items);
                        // Compares the held count with the server total: with total 25, after two
                        // pages 20 < 25 keeps paging, after the third 25 >= 25 stops it and shows
                        // the no-more image.
                        if (Products.size() >= body.total) {
                            mNoMoreItems = true;
                            mNoMoreImg.setVisibility(View.VISIBLE);
                        } else {
                            mNoMoreItems = false;
                            mNoMoreImg.setVisibility(View.GONE);
                        }
                    }
                }
                // Runs even when body is null, so a refresh with a null body leaves the list
                // empty.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // Failure leaves mNoMoreItems unchanged, so the next scroll near the end tries the
                // same offset again.
                mIsLoadingMore = false;
                mAddLoadLayout.setVisibility(View.GONE);
                mLoadMoreHintView.setVisibility(View.GONE);
            }
        });
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        // The outer NestedScrollView does the scrolling, so paging is triggered by its listener
        // rather than by the list.
        mRecyclerView.setNestedScrollingEnabled(false);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(animator);
    }

    /**
     * attach listeners
     */
    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        mToTopBtn.setOnClickListener(this);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Pixels between the bottom of the scroll view's last child and the bottom of the
                // visible area, e.g. child bottom 3000, height 1800, scrollY 1050 gives 150, under
                // 200, so the next page loads.
                int distanceToEnd = v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY());

                v.computeVerticalScrollRange();

                if( (distanceToEnd < 200) && !RecommendFragment.this.mIsLoadingMore && !mNoMoreItems ) {
                    getData(false);
                }
                // E.g. with mHeight 2000 the button appears from scrollY 1600.
                if (scrollY >= mHeight * 4/5)
                    mToTopBtn.setVisibility(View.VISIBLE);
                else
                    mToTopBtn.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onResume(){

        super.onResume();

    }

    @Override
    public void onClick(View v) {

        if(v.getId() == mToTopBtn.getId()) {
            Log.e(TAG, "mToTopBtn");
            mScrollView.scrollTo(0, 0);
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public void onItemClick(final View view, int position) {
        if (view.getId() == R.id.recommend_item) {
            MobclickAgent.onEvent(this.getContext(), "jstj"); // 友盟埋点统计

            // Position indexes Products directly because the adapter renders this same list.
            Product product = Products.get(position);
            if (product == null) {
                return;
            }
            Intent intent = new Intent("io.almezo.discovery.product");
            intent.putExtra("ProductID", product.apiID);

            startIntent(intent);
        }
        if (view.getId() == R.id.action_add) {

            // Users who are not logged in get a dialog offering login instead of an add to basket.
            if (!AppState.IsLoggedIn) {

                final AppCompatDialog dialog = new AppCompatDialog(getContext());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_productbuy_login);
                dialog.setCancelable(true);

                View btnCacel = dialog.findViewById(R.id.btn_cancel);
                View btnLogin = dialog.findViewById(R.id.login_btn);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_cancel) {
                            dialog.dismiss();
                        }
                        if (v.getId() == R.id.login_btn) {
                            Intent intent = new Intent("io.almezo.discovery.login");
                            startIntent(intent);
                            dialog.dismiss();
                        }
                    }
                };
                btnCacel.setOnClickListener(clickListener);
                btnLogin.setOnClickListener(clickListener);
                dialog.show();
                return;
            } else {
                // Final so the SKU callback can attach the fetched SKU to this same object and add
                // it to the basket.
                final Product product = Products.get(position);

                // This is hidden once the SKU request finishes, whatever its result.
                mAddLoadLayout.setVisibility(View.VISIBLE);

                String productID = product.apiID;
                AlmezoVolleyClient.with(getContext()).getFirstSkuByProductID(productID, new AlmezoApiHandler<FirstSku>() {
                    @Override
                    public void onSuccess(int statusCode, FirstSku body) {
                        mAddLoadLayout.setVisibility(View.GONE);
                        if (body == null) {
                            ToastUtil.toast(getContext(), "添加失败，请重试");
                            return;
                        }

                        // Units of this product already in the basket.
                        int c = Basket.getCount(product);
                        if (body.limit > 0) {
                            // The limit only blocks when it is tighter than stock: limit 2, stock
                            // 10, c 2 shows the limit message; limit 5, stock 3, c 3 falls through
                            // to the stock message.
                            if (c >= body.limit && body.limit < body.sku.num) {
                                ToastUtil.toast(getContext(), "此商品限购" + body.limit + "份");
                                return;
                            }
                        }
                        if (c >= body.sku.num) {
                            ToastUtil.toast(getContext(), "没有更多库存了");
                            return;
                        }

                        // The SKU is attached before Basket.add so the basket entry carries it.
                        product.sku = body.sku;

                        // The parent fragment must be a DiscoveryNewFragment for the casts that
                        // follow; it animates the add and refreshes the tab bar.
                        Basket.add(product, 1);
                        ((DiscoveryNewFragment)getParentFragment()).addCart(view,product);
                        ((DiscoveryNewFragment)getParentFragment()).updateTabbar();
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        // Hidden on both paths so the loading layout never stays up after an add
                        // attempt.
                        mAddLoadLayout.setVisibility(View.GONE);
                        ToastUtil.toast(getContext(), "添加失败，请重试");
                    }
                });
            }
        }
    }
}
