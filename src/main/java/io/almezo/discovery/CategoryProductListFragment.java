/*
 * CategoryProductListFragment shows a three-column grid of products for one category ID and type,
 * and loads them a page at a time. DoRefesh requests offset 0 and replaces the list, while
 * scrolling near the end calls LoadMoreFromApi with the current list size as the offset.
 * mIsLoadingMore and mNoMoreItems decide when another page may be requested. mRefreshGeneration
 * lets page responses issued before the latest successful refresh be dropped. Tapping a product
 * sends an "io.almezo.discovery.product" intent through startIntent, carrying the product's apiID.
 */
package io.almezo.discovery;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.ProductList;

import java.util.ArrayList;

public class CategoryProductListFragment extends BaseFragment implements ItemClickListener {
    public static final String TAG = "CategoryProductFragment";
    private ArrayList<Product> mList;
    private DiscoverySaleAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mNoProductHint;
    /**
     * This flag is set when a page request starts. It is cleared when that request finishes in the
     * current generation, or when a refresh succeeds.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Once this is true, scrolling requests no more pages until the next refresh resets it.
     */
    private boolean mNoMoreItems = false;
    /**
     * The counter is bumped on each refresh that returns items. Each page request captures its
     * value so its response can be checked against it later.
     */
    private int mRefreshGeneration = 0;
    private String mCategoryID;
    private String mType;

    public static CategoryProductListFragment newInstance(String categoryID, String type) {
        CategoryProductListFragment fragment = new CategoryProductListFragment();
        Bundle args = new Bundle();
        args.putString("CategoryID", categoryID);
        args.putString("Type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryID = getArguments().getString("CategoryID");
        mType = getArguments().getString("Type");
        mList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_category_product, container, false);
        mRecyclerView = rootView.findViewById(R.id.category_product_list);
        mRecyclerView.setHasFixedSize(true);
        mNoProductHint = rootView.findViewById(R.id.no_product_hint);
        // The adapter is given mList itself, so adding to mList and calling notifyDataSetChanged
        // is enough to update the grid.
        mAdapter = new DiscoverySaleAdapter(getContext(), mList);
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // A page loads once the last visible index is within two of the end. For example,
                // with 30 items a last visible index of 28 meets 28 >= 28. The flag is set before
                // the request so later scroll events do not start duplicates.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoRefesh();
            }
        });

        // The first load starts as soon as the view is built, and it runs again each time the view
        // is recreated.
        DoRefesh();
        return rootView;
    }

    private void DoRefesh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Clearing this flag lets paging resume after a refresh that follows the end of the list.
        mNoMoreItems = false;
        // An empty search string and an offset of 0 ask for the first page.
        AlmezoVolleyClient.with(this).getMarketProductWithSearchAndMore(AppState.MarketID, mCategoryID, mType, "", 0, new AlmezoApiHandler<ProductList>() {
            @Override
            public void onSuccess(int statusCode, ProductList response) {
                // Only a non-empty result replaces the list and moves to a new generation. An
                // empty result shows the hint and leaves the list and paging flags as they were.
                if (response.items.size() > 0) {
                    mNoProductHint.setVisibility(View.GONE);
                    mList.clear();
                    mList.addAll(response.items);
                    mAdapter.notifyDataSetChanged();
                    // Page requests made for the old list no longer apply to it.
                    mRefreshGeneration++;
                    // The flag is cleared here so a new page can start even while an older request
                    // is pending, since that older response will be discarded.
                    mIsLoadingMore = false;
                } else {
                    mNoProductHint.setVisibility(View.VISIBLE);
                }

                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void LoadMoreFromApi() {
        // The generation is captured when the request is sent and compared when the response
        // arrives.
        final int generation = mRefreshGeneration;
        // The offset is the number of products already held, so the next page follows them.
        AlmezoVolleyClient.with(this).getMarketProductWithSearchAndMore(AppState.MarketID, mCategoryID, mType, "", mList.size(), new AlmezoApiHandler<ProductList>() {
            @Override
            public void onSuccess(int statusCode, ProductList response) {
                if (generation != mRefreshGeneration) {
                    return;
                }
                mIsLoadingMore = false;
                if (response.items.size() > 0) {
                    mNoMoreItems = false;
                    // The list has reached its end when the products held plus those in this page
                    // cover the total. For example, 30 held plus count 15 against total 45 gives
                    // 45 >= 45, so paging stops.
                    if (mList.size() + response.count >= response.total) {
                        mNoMoreItems = true;
                    }
                    mList.addAll(response.items);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty page is also taken to mean there are no more items.
                    mNoMoreItems = true;
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // A stale failure is ignored so that it cannot clear the flag belonging to a newer
                // request.
                if (generation != mRefreshGeneration) {
                    return;
                }
                // allow paging to be retried after a failed request
                mIsLoadingMore = false;
            }
        });
    }

    private void onProductClick(Product p) {
        Intent intent = new Intent("io.almezo.discovery.product");
        intent.putExtra("ProductID", p.apiID);
        startIntent(intent);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Grid positions index mList directly, because the adapter shows that same list.
        Product p = mList.get(position);
        onProductClick(p);
    }
}
