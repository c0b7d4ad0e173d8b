/*
 * Lists the logged-in user's favorite shops with pull-to-refresh and paging on scroll, and lets
 * each row open its shop, move to the top or be removed. Refreshes come from onResume and the
 * swipe gesture, and appends come from the scroll listener; getData serves both. It uses
 * mIsLoadingMore to keep one request at a time, and the reply's count and total to decide when
 * paging ends. Row taps reach onItemClick through the adapter's listener and are dispatched by the
 * id of the tapped child view.
 */
package io.almezo.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;
import io.almezo.models.ShopPreferenceList;
import io.almezo.shop.favorites.ShopFavoritesAdapter;
import io.almezo.shop.shared.FavShopItemTouchListener;

import java.util.ArrayList;

public class ShopFavoritesFragment extends BaseFragment implements
        ItemClickListener {

    public static final String TAG = "ShopFavoriteFragment";

    /**
     * Created in onCreate and shared with the adapter, so each change here is followed by an
     * adapter notification.
     */
    private ArrayList<ShopPreference> mList;
    private ShopFavoritesAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Stays true while a request is in flight, so a second refresh or append is ignored.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once the rows held reach the server's total; a refresh clears it.
     */
    private boolean mNoMoreItems = false;

    public static ShopFavoritesFragment newInstance() {
		ShopFavoritesFragment fragment = new ShopFavoritesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<ShopPreference>();
        mAdapter = new ShopFavoritesAdapter(getContext(), mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_favorites, container, false);

        bindViews(view);
        attachListeners();

        return view;
    }

    private void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.fav_list);
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void attachListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });

        mAdapter.setItemClickListener(this);

        mRecyclerView.addOnItemTouchListener(
                new FavShopItemTouchListener(getActivity(),
                        mRecyclerView));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Requests the next page once the last visible row is within two of the end.
                if (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 2) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        getData(false);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getData(true);
    }

    private void getData(final boolean forceRefresh) {
        // With no logged-in user nothing is requested and the list keeps its current contents.
        if (!AppState.IsLoggedIn)
            return;
        if (mIsLoadingMore) return;
        mIsLoadingMore = true;
        if (forceRefresh) {
            mNoMoreItems = false;
        }
        // A refresh starts at offset 0; an append starts after the rows already held, e.g. 20 rows
        // held gives offset 20.
        int offset = forceRefresh ? 0 : mList.size();
        AlmezoVolleyClient.with(this).getMyVipShop(offset, new AlmezoApiHandler<ShopPreferenceList>() {
            @Override
            public void onSuccess(int statusCode, ShopPreferenceList response) {
                if (forceRefresh) {
                    // The list is cleared only when the reply arrives and before the end check, so
                    // on a refresh that check counts from zero.
                    mList.clear();
                }
                mIsLoadingMore = false;
                mNoMoreItems = false;

                // Paging ends once the rows held plus this page reach the total; e.g. with a total
                // of 35, a first page of 20 gives 20 < 35, and a second page of 15 gives 35 >= 35
                // and stops.
                if ((mList.size() + response.count) >= response.total) {
                    mNoMoreItems = true;
                }
                mList.addAll(response.items);


                mAdapter.notifyDataSetChanged();
                // Stops the swipe spinner after both refresh and append replies.
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                mIsLoadingMore = false;
                mRefreshLayout.setRefreshing(false);
                // A failure keeps the list as it was, clears the loading flag so a later scroll or
                // refresh can retry, and shows the base fragment's network toast.
                showNetworkToast();
            }
        });
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before the fragment pauses.
        KeyboardUtil.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onItemClick(View child, final int position) {
        // The position indexes mList directly, which relies on the adapter showing mList in the
        // same order.
        final ShopPreference shopPreference = mList.get(position);
        final Shop shop = shopPreference.shop;
        String PreferenceID = shopPreference.ApiID;
        Log.i(TAG, "Click: " + child);
        // Opening a shop passes its id under "ShopID" to the host through mListener with the
        // "ShopDetail" key; a row with no shop ignores every action.
        if (child.getId() == R.id.click_container) {
            if (shop != null) {
                Intent intent = new Intent();
                intent.putExtra("ShopID", shop.apiId);
                mListener.onFragmentInteraction("ShopDetail", intent);
            }
        }
        if (child.getId() == R.id.item_top){
            if (shop != null){
                System.out.println(PreferenceID);
                // Moving to the top is requested by the preference's ApiID, while cancelling uses
                // the shop's own apiId.
                AlmezoVolleyClient.with(this).moveVipTop( PreferenceID, new AlmezoApiHandler<ShopPreference>() {
                    @Override
                    public void onSuccess(int statusCode, ShopPreference response) {
                        // The clicked row is looked up again on reply. On success that row
                        // moves to index 0, and the list scrolls up to it.
                        int index = mList.indexOf(shopPreference);
                        if (index < 0) return;
                        ShopPreference temp = mList.get(index);
                        mList.remove(index);
                        mList.add(0,temp);
                        // notifyItemMoved updates only this one row instead of redrawing the whole
                        // list.
                        mAdapter.notifyItemMoved(index,0);
                        mRecyclerView.scrollToPosition(0);
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        showNetworkToast();
                    }
                });
            }
        }
        if (child.getId() == R.id.item_cancel){
            if (shop != null){
                System.out.println(PreferenceID);
                String ShopId = shop.apiId;
                AlmezoVolleyClient.with(this).cancelFavShop(ShopId, new AlmezoApiHandler<ShopPreference>() {
                    @Override
                    public void onSuccess(int statusCode, ShopPreference response) {
                        // Removes the clicked preference, then redraws the whole list.
                        mList.remove(shopPreference);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        showNetworkToast();
                    }
                });
            }
        }
        
    }


    @Override
    public String getTitle() {
        return "收藏店铺";
    }

}
