/*
 * Shows one category's products in a two-column staggered grid inside a NestedScrollView and loads
 * them page by page from the market API. getData sends a request whose offset is the current list
 * size. onApiSuccess or onApiFailure then clear the loading flag, update the list and the hint
 * views, and notify the adapter. The scroll listener calls getData(false) near the bottom.
 * mIsLoadingMore and mNoMoreItems gate paging so one request runs at a time and none runs after
 * the server total is reached.
 */
package io.almezo.discovery.pagerfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.discovery.DiscoverySaleAdapter;
import io.almezo.discovery.R;
import io.almezo.models.Product;
import io.almezo.models.ProductList;

import java.util.ArrayList;

/**
 * 货物列表Fragment
 */

public class ProductFragment extends BaseFragment implements ItemClickListener,View.OnClickListener {
    public static final String TAG = "ProductFragment";
    /**
     * Screen height in pixels, read in onCreateView; the to-top button appears once the scroll
     * passes four fifths of it.
     */
    private int mHeight;
    private ArrayList<Product> Products = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private View mNoImgLayout;//没有商品时的页面
    private DiscoverySaleAdapter mAdapter;
    /**
     * Category id from the "apiId" argument. "-1" selects the all-products request and any other
     * value the tagged request, so it must not be null.
     */
    private String CurrentApiId;
    private ImageView mLoadMoreImg;
    private View mLoadMoreHintView;//加载更多时显示的View
    private boolean mIsLoadingMore = false;//是否正在加载中
    private boolean mNoMoreItems = false;//是否没有更多
    private NestedScrollView mScrollView;
    private ImageView mAddLoadImg;
    private View mAddLoadLayout;
    private View mToTopBtn;
    private View mNoMoreImg;

    /**
     * Create the fragment through this factory, because onCreate reads "apiId" from the arguments.
     */
    public static ProductFragment newInstance(String Id) {

        Bundle args = new Bundle();

        ProductFragment fragment = new ProductFragment();
        args.putString ("apiId", Id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Products.clear();
        CurrentApiId = getArguments ().getString ("apiId");
        // The adapter is built over the Products list itself, so the grid shows whatever that list
        // holds once it is notified.
        mAdapter = new DiscoverySaleAdapter (getActivity(), Products);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_discovery_product_list, container, false);
        mHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        bindViews(v);
        attachListeners();
        // The first page is requested after bindViews and attachListeners because getData and its
        // callbacks use the bound views.
        getData(true);
        return v;
    }

    private void bindViews(View v) {
        mRecyclerView = v.findViewById(R.id.product_list);
        mNoImgLayout = v.findViewById(R.id.no_product_layout);
        mLoadMoreImg = v.findViewById(R.id.loadmore_img);
        mLoadMoreHintView = v.findViewById(R.id.loadmore_hint_layout);
        mAddLoadImg = v.findViewById(R.id.add_load_img);
        mAddLoadLayout = v.findViewById(R.id.add_img_layout);
        mNoMoreImg = v.findViewById(R.id.img_no_more);
        mScrollView = v.findViewById(R.id.scroll_view);
        mToTopBtn = v.findViewById(R.id.to_top_btn );
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mLoadMoreImg);
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mAddLoadImg);
        setupViews();
    }

    //根据是首次加载（loadStart=true）还是加载更多（loadStart=false）来判断
    public void getData(boolean loadStart) {
        //这里如果还在加载数据或者省会id为空，则return
        if(mIsLoadingMore || AppState.MarketProvinceID == null)
            return;

        if(loadStart) {
            Products.clear();
        }

        if(loadStart)
            mNoMoreItems = false;

        // Setting this before the request makes any further call return at the guard above until a
        // callback clears it.
        mIsLoadingMore = true;
        // The current size is the paging offset, so with 20 products loaded the next request
        // starts at 20.
        int currentProductSize = Products.size();
        if(loadStart) {
            mAddLoadLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreHintView.setVisibility(View.VISIBLE);
        }
        if(CurrentApiId.equals("-1")){
            final int finalCurrentNum = currentProductSize;
            AlmezoVolleyClient.with(this).getMarketProductAll(AppState.MarketProvinceID, currentProductSize, new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int code, ProductList data) {
                    onApiSuccess(finalCurrentNum, loadStart, data);
                }

                @Override
                public void onFailure(int code, String error) {
                    onApiFailure(loadStart);
                }
            });
        }else {
            final int finalCurrentNum = currentProductSize;
            AlmezoVolleyClient.with(this).getMarketProductWithTag(CurrentApiId, AppState.MarketProvinceID, currentProductSize, new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int code, ProductList data) {
                    onApiSuccess(finalCurrentNum, loadStart, data);
                }

                @Override
                public void onFailure(int code, String error) {
                    onApiFailure(loadStart);
                }
            });
        }
    }

    /**
     * A failed first load hides the loading layout and refreshes the grid. A failed load-more only
     * hides its hint and leaves mNoMoreItems unchanged, so scrolling near the bottom asks again.
     */
    private void onApiFailure(boolean loadStart) {
        mIsLoadingMore = false;
        if(loadStart) {
            mAddLoadLayout.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            mLoadMoreHintView.setVisibility(View.GONE);
        }
    }

    /**
     * nowProductSize is the list size when the request was sent; 0 means a full refresh and any
     * other value an append at that position.
     */
    private void onApiSuccess(int nowProductSize , boolean loadStart, ProductList productList) {
        //不加载中了
        mIsLoadingMore = false;

        if(loadStart) {
            Products.clear();
            mAddLoadLayout.setVisibility(View.GONE);
        } else {
            mNoMoreItems = false;
            mLoadMoreHintView.setVisibility(View.GONE);
        }

        if (productList != null) {
            if (productList.items.size() != 0) {
                Products.addAll(productList.items);
                // Paging stops when the loaded count reaches the server total: with a total of 45
                // and 40 loaded, 5 new items give 45 >= 45, which sets mNoMoreItems and shows the
                // no-more image.
                if(Products.size()>=productList.total) {
                    mNoMoreItems = true;
                    mNoMoreImg.setVisibility(View.VISIBLE);
                }else
                {
                    mNoMoreItems = false;
                    mNoMoreImg.setVisibility(View.GONE);
                }
            }else{
                //如果本次请求商品列表返回的结果为空
                mNoMoreItems = true;
                if(loadStart)
                    mNoImgLayout.setVisibility(View.VISIBLE);
            }
        }
        // With 20 items before and 40 after, 20 rows are announced as inserted at position 20.
        if (nowProductSize == 0)
            mAdapter.notifyDataSetChanged();
        else
            mAdapter.notifyItemRangeInserted(nowProductSize, Products.size() - nowProductSize);

    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        // Nested scrolling is off, so the grid moves with the outer NestedScrollView, and paging
        // is driven by that view's scroll listener.
        mRecyclerView.setNestedScrollingEnabled(false);
        final StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(sglm);
        mRecyclerView.setAdapter(mAdapter);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);


    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        mToTopBtn.setOnClickListener(this);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is the scrolled content. distanceToBottom is its bottom minus the
                // bottom of the visible area, for example 3000 - (1800 + 1050) = 150.
                View contentView = v.getChildAt(v.getChildCount()-1);

                int distanceToBottom = contentView.getBottom()-(v.getHeight()+v.getScrollY());

                Log.e("ProductFragmentnb",contentView.getBottom()+","+v.getHeight()+","+v.getScrollY()+","+distanceToBottom);
                Log.e("ProductFragmentnb",mIsLoadingMore+","+mNoMoreItems);
                Log.e("ProductFragmentnb",scrollY+","+mHeight);
                v.computeVerticalScrollRange();
                // Under 200 pixels from the end, another page is requested unless one is pending
                // or the total has been reached.
                if(distanceToBottom<200 && !mIsLoadingMore && !mNoMoreItems ) {
                    getData(false);
                }

                // The to-top button shows from four fifths of the screen height, which is 1536
                // pixels on a 1920-pixel screen.
                if(scrollY>=mHeight*4/5) {
                    mToTopBtn.setVisibility(View.VISIBLE);
                }else{
                    mToTopBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==mToTopBtn.getId())
        {
            Log.e(TAG, "mToTopBtn");
            // scrollTo jumps to the top at once, so the smoothScrollTo that follows has no
            // distance left to animate.
            mScrollView.scrollTo(0,0);
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // Only product_item clicks open details. The position indexes Products, the same list the
        // adapter shows.
        if (view.getId() == R.id.product_item)
        {
            Product item = Products.get(position);
            MobclickAgent.onEvent(getContext(), "flxdsg");
            //跳转至商品详情
            Intent intent = new Intent("io.almezo.discovery.product");
            intent.putExtra("ProductID", item.apiID);

            startIntent(intent);
        }

    }

    @Override
    public boolean isEmbedded() {
        return true;
    }
}
