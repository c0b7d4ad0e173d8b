/*
 * Shows a grid of scenes above a paged list of recommended shops inside one scroll view, and opens
 * a screen when an item is tapped. Both adapters are built in onCreate around lists the fragment
 * owns, and each network reply edits those lists in place before notifying the matching adapter.
 * getData runs on every resume and on pull-to-refresh, and scrolling near the bottom asks for the
 * next shop page through getNewRecommendShops. The flags mIsLoadingMore and mNoMoreItems are
 * shared by the scroll listener and the shop request, so only one page is in flight at a time and
 * paging stops once the server total is reached.
 */
package io.almezo.discovery;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.models.NewRecommendShop;
import io.almezo.models.NewRecommendShopList;
import io.almezo.models.Scene;
import io.almezo.models.SceneList;
import io.almezo.models.Shop;

import java.util.ArrayList;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    public static final String TAG = "DiscoverFragment";

    public static final String NAMESPACE = "io.almezo.discover";
    public static final String ACTION_SCENE = NAMESPACE + ".scene";
    public static final String ACTION_DETAIL = NAMESPACE + ".detail";
    public static final String ACTION_SCAN = NAMESPACE + ".scan";
    public static final String ACTION_NEARBY = NAMESPACE + ".nearby";

    private RecyclerView mCategoryList;
    private RecyclerView mRecommendList;
    private DiscoverRecommendAdapter mRecommendAdapter;
    private DiscoverSceneAdapter mSceneAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NestedScrollView mScrollView;

    public String getTitle() { return "发现"; }

    /**
     * Handed to mRecommendAdapter, which reads this same list, so replies change it in place and
     * then call notifyDataSetChanged.
     */
    private ArrayList<NewRecommendShop> mRecommendShops = new ArrayList<>();
    private ArrayList<Scene> mScenes = new ArrayList<>();
    /**
     * True while a shop page request is in flight; getNewRecommendShops returns at once while it
     * is set, and every reply path clears it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once a reply shows the server total is reached or a page comes back empty; it blocks
     * scroll-driven paging until a forced request resets it.
     */
    private boolean mNoMoreItems = false;
    private boolean hasGotCategory = false;

    public DiscoverFragment() {
    }

    public static DiscoverFragment newInstance() {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are created here, before any view exists, so attachListeners can register
        // the click listener on them in onCreateView.
        mSceneAdapter = new DiscoverSceneAdapter(getContext(), mScenes);
        mRecommendAdapter = new DiscoverRecommendAdapter(getContext(), mRecommendShops);
    }

    @Override
    public boolean shouldShowTabBar() { return true; }

    @Override
    public boolean shouldShowToolbar() { return true; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        // bindViews must run first because the next two steps use the views it looks up;
        // attachListeners runs before setupViews so the recommend adapter has its click listener
        // before the list builds holders, which take the listener only when they are created.
        bindViews(rootView);
        attachListeners();
        setupViews();

        return rootView;
    }

    private void bindViews(View rootView) {
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mCategoryList = rootView.findViewById(R.id.limit_buy_list);
        mRecommendList = rootView.findViewById(R.id.group_list);
        mScrollView = rootView.findViewById(R.id.scroll_view);
    }

    private void attachListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forced, so the shop request starts from offset zero and its first non-empty page
                // replaces the list instead of extending it.
                getData(true);
            }
        });

        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Distance between the bottom of the content and the bottom of the visible area
                View view = v.getChildAt(v.getChildCount() - 1);
                // Example: a last-child bottom of 3000, a view height of 1800 and a scrollY of
                // 1050 give 150, which is under 200, so the next page is requested.
                int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));

                v.computeVerticalScrollRange();

                // The two flags keep repeated scroll events from firing overlapping requests or
                // asking past the end.
                if (diff < 200 && !mIsLoadingMore && !mNoMoreItems) {
                    getNewRecommendShops(false);
                }
            }
        });

        mRecommendAdapter.setItemClickListener(this);
        mSceneAdapter.setItemClickListener(this);
    }

    private void setupViews() {
        mCategoryList.setAdapter(mSceneAdapter);
        mCategoryList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mCategoryList.setHasFixedSize(true);
        // Nested scrolling is off, so the outer NestedScrollView does all the scrolling, which is
        // why the paging check is on that scroll view.
        mCategoryList.setNestedScrollingEnabled(false);

        mRecommendList.setAdapter(mRecommendAdapter);
        mRecommendList.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mRecommendList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecommendList.setHasFixedSize(true);
        mRecommendList.setNestedScrollingEnabled(false);
    }

    public void getNewRecommendShops(final boolean force){
        // A call made while a page is already in flight is dropped entirely, even a forced one;
        // the spinner then stops when that earlier reply or the scene reply arrives.
        if(!mIsLoadingMore) {
            mIsLoadingMore = true;
            if(force){
                mNoMoreItems = false;
            }
            // Forced requests start at 0; others continue from the number of shops already held,
            // so 20 held means offset 20.
            int offset = 0;
            if (!force) { offset = mRecommendShops.size(); }

            String lat ;
            String lng ;

            // Fixed coordinates are used when AppState has no location yet, so the request always
            // carries a latitude and a longitude.
            if (AppState.Lat.equals("")) {
                lat= "30.3";
            }else {
                lat = AppState.Lat;
            }

            if (AppState.Lng.equals("")) {
                lng = "120.1";
            }else {
                lng = AppState.Lng;
            }
            AlmezoVolleyClient.with(getContext()).getNewRecommendShop( lat, lng,  offset,
                    new AlmezoApiHandler<NewRecommendShopList>() {
                        @Override
                        public void onSuccess(int statusCode, NewRecommendShopList response) {
                            if(response.items.size() > 0){
                                int disCount = response.count;
                                int resTotal = response.total;
                                // The list is cleared only here, once a non-empty page has
                                // arrived, so a failed or empty refresh keeps the old items on
                                // screen.
                                if(force){
                                    mRecommendShops.clear();
                                }
                                mIsLoadingMore = false;
                                mNoMoreItems = false;
                                // The size is read before addAll, so it counts the shops held
                                // before this page. Example: 20 held, count 10 and total 30 give
                                // 30 >= 30, so paging ends; on a forced request the clear above
                                // makes the held size 0.
                                if (mRecommendShops.size() + disCount >= resTotal){
                                    mNoMoreItems = true;
                                }

                                mRecommendShops.addAll(response.items);
                                mRecommendAdapter.notifyDataSetChanged();
                                mSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                // An empty page ends paging without touching the list, even on a
                                // forced request.
                                mIsLoadingMore = false;
                                mNoMoreItems = true;
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // mNoMoreItems is left as it was, so the next scroll near the bottom
                            // retries the same offset.
                            mIsLoadingMore = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
            );
        }
    }

    /**
     * Scenes and shops are requested independently. Whichever reply arrives first that updates a
     * list, ends the shop pages, or fails stops the refresh spinner.
     */
    private void getData(final boolean force) {
        AlmezoVolleyClient.with(getContext()).getScenes(new AlmezoApiHandler<SceneList>() {
            @Override
            public void onSuccess(int statusCode, SceneList response) {
                // An empty scene reply leaves both the grid and the spinner as they are; the
                // spinner then waits for the shop reply.
                if(response.items.size() > 0){
                    mScenes.clear();
                    mScenes.addAll(response.items);
                    mSceneAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        getNewRecommendShops(force);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Not forced, so each resume asks for the page after the shops already held and keeps the
        // current list.
        getData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(View view, int position) {

        // The recommend holder reports its new_recommend_item view, so the view id tells which
        // list the tap came from, and position indexes into that list.
        if(view.getId() == R.id.new_recommend_item) {

            Shop shop = mRecommendShops.get(position).shop;

            Intent intent = new Intent(ACTION_DETAIL);
            intent.putExtra("ShopID", shop.apiId);
            startIntent(intent);
        }

        if(view.getId() == R.id.scene_item) {
            Scene scene = mScenes.get(position);

            Intent intent = new Intent(ACTION_SCENE);
            intent.putExtra("SceneID", scene.apiId);
            intent.putExtra("SceneName", scene.name);
            startIntent(intent);

        }

    }
}
