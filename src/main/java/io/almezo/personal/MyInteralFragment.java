/*
 * Shows a paged list of Integral records in a RecyclerView with pull-to-refresh and paging that
 * loads as the user scrolls. Resuming and swiping both call DoRefesh, which fetches from offset 0
 * and replaces the list. Scrolling near the end calls LoadMoreFromApi, which fetches from the
 * current list size and appends. mIsLoadingMore blocks overlapping page requests, mNoMoreItems
 * stops paging after a short or empty page, and mListGeneration makes page results that arrive
 * after a refresh get dropped.
 */
package io.almezo.personal;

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
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Integral;
import io.almezo.models.IntegralList;
import io.almezo.personal.integral.IntegralListAdapter;

import java.util.ArrayList;

public class MyInteralFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

  public static final String TAG = "MyInteralFragment";

  private RecyclerView mRecyclerView;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private LinearLayoutManager mLayoutManager;
  private ArrayList<Integral> mList;

  private IntegralListAdapter mAdapter;
  private boolean mIsLoadingMore = false;
  private boolean mNoMoreItems = false;
  /**
   * Raised by each successful refresh; a page request records it when it starts and ignores its
   * reply if it has changed since.
   */
  private int mListGeneration = 0;

  public static MyInteralFragment newInstance() {
    MyInteralFragment fragment = new MyInteralFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created here, before onCreateView, because InitView hands this list to the adapter.
    mList = new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_my_integral, container, false);
    bindViews(root);
    InitView();
    return root;
  }

  private void bindViews(View root) {
    mRecyclerView = root.findViewById(R.id.integral_list);
    mSwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
  }

  private void InitView () {
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    mAdapter = new IntegralListAdapter(getContext(), mList);
    mRecyclerView.setAdapter(mAdapter);
    mLayoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();
        Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);
        // Load the next page once the list is scrolled near its end
        if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
          // Set before the request so further scroll events during it do not start a second one.
          // With 10 items, a last visible position of 8 triggers, since 8 >= 10 - 2.
          mIsLoadingMore = true;
          LoadMoreFromApi();
        }
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        DoRefesh();
      }
    });
  }

  private void DoRefesh() {
    // Cleared so paging can resume on the refreshed list.
    mNoMoreItems = false;
    mSwipeRefreshLayout.setRefreshing(true);
    AlmezoVolleyClient.with(this).getIntegralList(0, new AlmezoApiHandler<IntegralList>() {
      @Override
      public void onSuccess(int statusCode, IntegralList result) {
        mSwipeRefreshLayout.setRefreshing(false);
        mList.clear();
        // Page requests made for the old list no longer apply to it.
        mListGeneration++;
        mIsLoadingMore = false;
        // An empty first page leaves the list cleared and shown empty.
        if (result.items.size() != 0) {
          // A page shorter than 10 items is the last one
          if (result.items.size() < 10) {
            mNoMoreItems = true;
          }
          mList.addAll(result.items);
        }
        mAdapter.notifyDataSetChanged();
      }

      @Override
      public void onFailure(int statusCode, String error) {
        mSwipeRefreshLayout.setRefreshing(false);
        showNetworkToast();
      }
    });
  }

  private void LoadMoreFromApi() {
    final int generation = mListGeneration;
    // The offset is the number of items already held, so with 20 loaded the next request starts at
    // 20.
    AlmezoVolleyClient.with(this).getIntegralList(mList.size(), new AlmezoApiHandler<IntegralList>() {
      @Override
      public void onSuccess(int statusCode, IntegralList result) {
        // A refresh succeeded meanwhile and replaced the list, so this page belongs to the old
        // contents.
        if (generation != mListGeneration) {
          return;
        }
        mIsLoadingMore = false;
        int count = mList.size();
        // The loading flag is already cleared, but mNoMoreItems now keeps the scroll listener from
        // asking again.
        if (result.items.size() == 0) {
          mNoMoreItems = true;
          return;
        }
        for (int i = 0; i < result.items.size(); i++) {
          Integral integral = result.items.get(i);
          mList.add(integral);
          // Each item's adapter position is its index in the list. With count 20, the third new
          // item is inserted at 22.
          mAdapter.notifyItemInserted(i + count);
        }
      }
      @Override
      public void onFailure(int statusCode, String error) {
        if (generation != mListGeneration) {
          return;
        }
        // mNoMoreItems stays false, so the next scroll near the end retries the same offset.
        mIsLoadingMore = false;
        showNetworkToast();
      }
    });
  }

  @Override
  public String getTitle() {
    return "明细";
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume reloads from the first page, so any pages appended before the pause are
    // replaced.
    DoRefesh();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  public void onItemClick(View view, final int position) {}
}
