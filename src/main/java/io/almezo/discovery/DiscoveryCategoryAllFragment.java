/*
 * Lists the current market's categories in a four-column grid, loading more as the user scrolls
 * and reloading on pull-to-refresh. DoRefesh replaces the list with a first batch, while
 * LoadMoreFromApi appends the next batch, passing the current list size where the refresh passes
 * 0. mIsLoadingMore and mNoMoreItems gate scroll-driven loading, and mListVersion lets a load-more
 * reply notice that a refresh has replaced the list since the request was sent. Tapping a tile
 * sends the category's id and name in an intent.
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

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Category;
import io.almezo.models.CategoryList;

import java.util.ArrayList;

public class DiscoveryCategoryAllFragment extends BaseFragment implements ItemClickListener {
    public static final String TAG = "DiscoveryCategoryAllFragment";
    public String getTitle() { return "全部"; }
    private ArrayList<Category> mList;
    private DiscoveryCategoryAllAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GridLayoutManager mLayoutManager;

    private boolean mIsLoadingMore = false;
    private boolean mNoMoreItems = false;
    /**
     * Incremented on each refresh that replaces the list; load-more replies compare it with the
     * value they captured and are dropped if it changed.
     */
    private int mListVersion = 0;

    public DiscoveryCategoryAllFragment() { }

    public static DiscoveryCategoryAllFragment newInstance() {
        DiscoveryCategoryAllFragment fragment = new DiscoveryCategoryAllFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_category_all, container, false);
        mRecyclerView = rootView.findViewById(R.id.category_all_list);
        mRecyclerView.setHasFixedSize(true);
        // The adapter wraps mList itself, so the additions below appear once the matching notify
        // call is made.
        mAdapter = new DiscoveryCategoryAllAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // Example: with 30 items and item 28 the last one visible, 28 >= 28, so the next
                // batch is requested. The flag is set here, before the request, so later scroll
                // events in the same gesture do not repeat it.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoRefesh();
            }
        });

        mAdapter.setItemClickListener(this);

        // Loads the first batch as soon as the view is built, with the spinner showing while it
        // runs.
        DoRefesh();

        return rootView;
    }

    private void DoRefesh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Paging is reopened at once, but mIsLoadingMore is cleared only when a non-empty refresh
        // arrives, so a load-more already in flight keeps blocking new ones until then.
        mNoMoreItems = false;

        AlmezoVolleyClient.with(this).getCategories(AppState.MarketID, 0, 30, new AlmezoApiHandler<CategoryList>() {
            @Override
            public void onSuccess(int statusCode, CategoryList response) {
                // An empty reply keeps the current list and version, and the spinner still stops.
                if(response.items.size() > 0){
                    mList.clear();
                    mList.addAll(response.items);
                    mAdapter.notifyDataSetChanged();
                    mListVersion++;
                    mIsLoadingMore = false;
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mSwipeRefreshLayout.setRefreshing(false);
                showNetworkToast();
            }
        });
    }

    private void LoadMoreFromApi() {

        final int listVersion = mListVersion;
        AlmezoVolleyClient.with(this).getCategories(AppState.MarketID, mList.size(), 0, new AlmezoApiHandler<CategoryList>() {
                    @Override
                    public void onSuccess(int statusCode, CategoryList response) {
                        // The reply is dropped when a refresh replaced the list in the meantime,
                        // since its batch was counted from the old size; the refresh has already
                        // cleared mIsLoadingMore.
                        if (listVersion != mListVersion) return;
                        mIsLoadingMore = false;

                        int currentCount = mList.size();

                        // An empty batch ends paging until the next refresh resets mNoMoreItems.
                        if (response.items.size() == 0){
                            mNoMoreItems = true;
                        }else {
                            for (int i=0; i < response.items.size(); i++){
                                Category fans = response.items.get(i);
                                mList.add(fans);
                                // Each item is announced at its own position after the existing
                                // ones, so with 30 held and 5 received, positions 30 to 34 are
                                // inserted.
                                mAdapter.notifyItemInserted(i + currentCount);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // mNoMoreItems stays false on failure, so scrolling near the end again
                        // retries.
                        if (listVersion != mListVersion) return;
                        mIsLoadingMore = false;
                        showNetworkToast();
                    }
                });

    }

    @Override
    public void onItemClick(View view, int position) {

        // The position comes from the tapped holder and indexes the same list the adapter shows.
        Category c = mList.get(position);
        Intent intent = new Intent("io.almezo.discovery.category.products");
        intent.putExtra("CategoryID", c.apiId);
        intent.putExtra("CategoryName", c.name);
        startIntent(intent);

    }
}
