/*
 * Shows a list of markets loaded from the API and lets the user pick one. The list loads each time
 * the view is created and again on pull-to-refresh. mList is created once in onCreate and handed
 * to the adapter by reference, so each load changes it in place and then notifies the adapter.
 * Tapping a row stores the market's apiID both in shared preferences and in AppState.MarketID,
 * redraws the rows so the new choice is marked, and pops the back stack.
 */
package io.almezo.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Market;
import io.almezo.models.MarketList;

import java.util.ArrayList;

/**
 * Market list.
 */
public class MarketListFragment extends BaseFragment
        implements ItemClickListener {

  public static final String TAG = "MarketListFragment";
  private RecyclerView mRecyclerView;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private LinearLayoutManager mLayoutManager;
  private MarketListAdapter mAdapter;

  /**
   * The adapter holds this same list instance, so it must be cleared and refilled, never
   * reassigned, or the adapter would keep showing the old list.
   */
  private ArrayList<Market> mList;

  private boolean mIsLoadingMore = false;
  private boolean mNoMoreItems = false;

  public MarketListFragment() {
  }

  public static MarketListFragment newInstance() {
    MarketListFragment fragment = new MarketListFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public String getTitle() {
    return "杭州";
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here rather than in onCreateView, so the loaded rows live as long as the fragment
    // instance even when its view is rebuilt.
    mList = new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Log.v(TAG, "onCreateView");
    setHasOptionsMenu(true);
    View rootView = inflater.inflate(R.layout.fragment_market_list, container, false);

    mRecyclerView = rootView.findViewById(R.id.market_list);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
        LinearLayoutManager.VERTICAL));
    mAdapter = new MarketListAdapter(getContext(), mList);
    mRecyclerView.setAdapter(mAdapter);
    mLayoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

        // Fires when one of the last two rows is visible; with 20 rows, last visible position 18
        // or 19 passes 18 >= 18. With no rows, findLastVisibleItemPosition returns -1, which is >=
        // -2, so an empty list also passes.
        if (lastVisibleItem >= totalItemCount - 2) {
          if (!mIsLoadingMore && !mNoMoreItems) {
            // Set before the call, so later scroll events skip the request while this flag stays
            // true.
            mIsLoadingMore = true;
            LoadMoreFromApi();
          }
        }

        super.onScrolled(recyclerView, dx, dy);
      }
    });

    mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
      @Override
      public void onRefresh() {
        DoRefesh();
      }
    });

    mAdapter.setItemClickListener(this);

    // Must run after mSwipeRefreshLayout is assigned, because DoRefesh turns its spinner on at
    // once.
    DoRefesh();

    return rootView;
  }

  /**
   * Turns the spinner on, clears mNoMoreItems and asks for every market. The spinner is turned off
   * on both success and failure.
   */
  private void DoRefesh() {
    mSwipeRefreshLayout.setRefreshing(true);

    mNoMoreItems = false;

    AlmezoVolleyClient.with(this).getMarketAll(new AlmezoApiHandler<MarketList>() {
      @Override
      public void onSuccess(int statusCode, MarketList response) {
        mSwipeRefreshLayout.setRefreshing(false);
        // An empty response leaves the rows already shown in place, so a refresh can never blank a
        // list that already has rows.
        if (response.items.size() > 0) {
          mList.clear();
          mList.addAll(response.items);

          mAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure(int statusCode, String response) {
        mSwipeRefreshLayout.setRefreshing(false);
      }
    });
  }

  private void LoadMoreFromApi() {
  }


  @Override
  public void onItemClick(View view, int position) {
    if (view.getId() == R.id.market_item) {
      // position comes from the view holder's adapter position, which indexes mList because the
      // adapter shares that list.
      Market m = mList.get(position);
      SharedPreferences sp = getActivity().getSharedPreferences("QM",
          Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      // The saved value outlives the process, and AppState.MarketID is the copy the view holders
      // read when they bind.
      editor.putString("MarketID", m.apiID);
      AppState.MarketID = m.apiID;

      // commit writes synchronously on this thread, so the value is on disk before the back stack
      // is popped.
      editor.commit();

      // Rebinding makes each view holder compare its market with the new AppState.MarketID and
      // move the selected mark.
      mAdapter.notifyDataSetChanged();

      getFragmentManager().popBackStack();
    }
  }
}
