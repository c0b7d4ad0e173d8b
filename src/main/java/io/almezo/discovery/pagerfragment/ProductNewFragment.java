/*
 * Loads one category's products from the market API into a two-column staggered grid, and the
 * category can be switched while the fragment is running through changeApiId. getData sends a
 * request at offset Products.size() and stamps it with a sequence number. The callbacks drop any
 * response whose number is no longer current, and otherwise onApiSuccess or onApiFailure update
 * the list, the hint views and the adapter. Nothing in this class asks for a further page.
 * getData(false) is public, and the public flags mIsLoadingMore and mNoMoreItems show a caller
 * whether another page can be requested.
 */
package io.almezo.discovery.pagerfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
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
 * 商品列表Fragment
 */

public class ProductNewFragment extends BaseFragment implements ItemClickListener{
    public static final String TAG = "ProductFragment";
    private int mHeight;
    private ArrayList<Product> Products = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private View mNoImgLayout;//没有商品时的页面
    private DiscoverySaleAdapter mAdapter;
    private String CurrentApiId;
    private ImageView mLoadMoreImg;
    private View mLoadMoreHintView;//加载更多时显示的View
    public boolean mIsLoadingMore = false;//是否正在加载中
    /**
     * Incremented by every getData request and by changeApiId. A callback whose captured value
     * differs from it belongs to a superseded request and is ignored.
     */
    private int mRequestSeq = 0;
    public boolean mNoMoreItems = false;//是否没有更多
    private ImageView mAddLoadImg;
    private View mAddLoadLayout;
    private View mNoMoreImg;

    public static ProductNewFragment newInstance(String Id) {

        Bundle args = new Bundle();

        ProductNewFragment fragment = new ProductNewFragment();
        args.putString ("apiId", Id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Products.clear();
        CurrentApiId = getArguments ().getString ("apiId");
        mAdapter = new DiscoverySaleAdapter (getActivity(), Products);
    }

    /**
     * Switching the id restarts from the first page. A pending request is discarded so the
     * new id's list is loaded.
     */
    public void changeApiId(String id){
        // Call this only after onCreateView, since it uses mLoadMoreHintView and getData(true)
        // shows mAddLoadLayout. Clearing mIsLoadingMore lets getData pass its guard even while the
        // old request is still pending.
        mRequestSeq++;
        mIsLoadingMore = false;
        mLoadMoreHintView.setVisibility(View.GONE);
        CurrentApiId = id;
        getData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_discovery_product_new_list, container, false);
        mHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        bindViews(v);
        attachListeners();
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
            // The adapter is notified right away so the grid stops showing the old list while the
            // new first page loads.
            mAdapter.notifyDataSetChanged();
        }

        if(loadStart)
            mNoMoreItems = false;

        // Set before the request so overlapping calls return early. Both callbacks of the current request clear it; changeApiId clears it for a superseded one.
        mIsLoadingMore = true;
        // Each request captures its own number. If changeApiId runs before the response (3 sent,
        // then changeApiId makes it 4 and its getData makes it 5), both callbacks return without
        // changing state.
        final int requestSeq = ++mRequestSeq;
        // The current size is both the paging offset sent to the API and, as finalCurrentNum, the
        // position where onApiSuccess inserts new rows.
        int currentProductSize = Products.size();
        if(loadStart) {
            mAddLoadLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreHintView.setVisibility(View.VISIBLE);
        }
        // "-1" selects the all-products request and any other non-null id the tagged one.
        if(CurrentApiId.equals("-1")){
            final int finalCurrentNum = currentProductSize;
            AlmezoVolleyClient.with(this).getMarketProductAll(AppState.MarketProvinceID, currentProductSize, new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int code, ProductList data) {
                    if (requestSeq != mRequestSeq) return;
                    onApiSuccess(finalCurrentNum, loadStart, data);
                }

                @Override
                public void onFailure(int code, String error) {
                    if (requestSeq != mRequestSeq) return;
                    onApiFailure(loadStart);
                }
            });
        }else {
            final int finalCurrentNum = currentProductSize;
            AlmezoVolleyClient.with(this).getMarketProductWithTag(CurrentApiId, AppState.MarketProvinceID, currentProductSize, new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int code, ProductList data) {
                    if (requestSeq != mRequestSeq) return;
                    onApiSuccess(finalCurrentNum, loadStart, data);
                }

                @Override
                public void onFailure(int code, String error) {
                    if (requestSeq != mRequestSeq) return;
                    onApiFailure(loadStart);
                }
            });
        }
    }

    /**
     * A failed first load shows the no-product layout over the emptied grid. A failed load-more
     * only hides its hint and keeps mNoMoreItems, so the same page can be asked for again.
     */
    private void onApiFailure(boolean loadStart) {
        mIsLoadingMore = false;
        if(loadStart) {
            mAddLoadLayout.setVisibility(View.GONE);
            mNoImgLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreHintView.setVisibility(View.GONE);
        }
    }

    private void onApiSuccess(int nowProductSize , boolean loadStart, ProductList productList) {
        //不加载中了
        mIsLoadingMore = false;

        // On a first load the list is cleared again so the response replaces it.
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
                // Received items hide the no-product layout that an earlier empty or failed first
                // load may have shown.
                mNoImgLayout.setVisibility(View.GONE);
                // Paging ends once the loaded count reaches the server total: a total of 45 with
                // 40 loaded and 5 new gives 45 >= 45.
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
        // A load from 0 refreshes the whole grid. Otherwise only the appended rows are announced,
        // for example 20 rows at position 20 when the list grows from 20 to 40.
        if (nowProductSize == 0)
            mAdapter.notifyDataSetChanged();
        else
            mAdapter.notifyItemRangeInserted(nowProductSize, Products.size() - nowProductSize);

    }

    private void setupViews() {
        // The grid's size is not fixed, so it can change with its contents. Nested scrolling is
        // off, so an enclosing scroller moves the grid.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        final StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(sglm);
        mRecyclerView.setAdapter(mAdapter);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);


    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(View view, int position) {

        // Only product_item clicks open details. The position indexes Products, the list the
        // adapter shows.
        if (view.getId() == R.id.product_item)
        {
            Product item = Products.get(position);
            MobclickAgent.onEvent(getContext(), "flxdsg");
            //跳转至商品详情
            Intent intent = new Intent("io.almezo.discovery.product");
            // The product's apiID is sent in the "ProductID" extra.
            intent.putExtra("ProductID", item.apiID);

            startIntent(intent);
        }

    }

    @Override
    public boolean isEmbedded() {
        return true;
    }
}
