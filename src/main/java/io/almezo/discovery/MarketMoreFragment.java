/*
 * Shows the products of the market in AppState.MarketID in a three-column grid, and starts a
 * product screen when one is tapped. DoRefesh fetches from offset 0 and replaces the contents of
 * mList. The scroll listener calls LoadMoreFromApi near the end, which appends a page fetched at
 * offset mList.size(). Two flags gate paging: mIsLoadingMore is set before a page request and
 * cleared when it ends, and mNoMoreItems is set once the loaded count reaches the server's total
 * and cleared again by a refresh. mList is shared by reference with the adapter.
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
import io.almezo.models.Product;
import io.almezo.models.ProductList;

import java.util.ArrayList;

/**
 * List of products
 */
public class MarketMoreFragment extends BaseFragment
        implements ItemClickListener {

  public static final String TAG = "MarketMoreFragment";
  private RecyclerView mRecyclerView;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private GridLayoutManager mLayoutManager;
  private DiscoverySaleAdapter mAdapter;

  private ArrayList<Product> mList;

  private boolean mIsLoadingMore = false;
  private boolean mNoMoreItems = false;

  private String mType;
  private String mName;

  public MarketMoreFragment() {
  }

  public static MarketMoreFragment newInstance(String typeName) {
    MarketMoreFragment fragment = new MarketMoreFragment();
    Bundle args = new Bundle();
    args.putString("Name", typeName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public String getTitle() {
    // Falls back to a fixed title when no "Name" argument was given.
    return mName != null ? mName : "全部";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mName = getArguments().getString("Name");
    // newInstance stores only "Name", so for fragments it creates this reads null.
    mType = getArguments().getString("Type");
    mList = new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Log.v(TAG, "onCreateView");
    setHasOptionsMenu(true);
    View rootView = inflater.inflate(R.layout.fragment_market_more, container, false);

    mRecyclerView = rootView.findViewById(R.id.market_more_list);
    mRecyclerView.setHasFixedSize(true);
    mAdapter = new DiscoverySaleAdapter(getContext(), mList);
    mAdapter.setItemClickListener(this);
    mRecyclerView.setAdapter(mAdapter);

    // The grid has three columns, but the scroll check below counts single items, not rows.
    mLayoutManager = new GridLayoutManager(getActivity(), 3);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

        // Counts items: with 30 products loaded, this fires once position 28 or 29 is visible,
        // which is the last row of the grid.
        if (lastVisibleItem >= totalItemCount - 2) {
          if (!mIsLoadingMore && !mNoMoreItems) {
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
    DoRefesh();

    return rootView;
  }

  /**
   * Do refresh
   */
  private void DoRefesh() {
    mSwipeRefreshLayout.setRefreshing(true);

    // A refresh allows paging to start again; mIsLoadingMore is left as it is.
    mNoMoreItems = false;

    // Offset 0 with empty search fields, so this always fetches the first page of the current
    // market.
    AlmezoVolleyClient.with(this).getMarketProductWithSearchAndMore(AppState.MarketID, "", "", "", 0,
            new AlmezoApiHandler<ProductList>() {
              @Override
              public void onSuccess(int statusCode, ProductList response) {
                mSwipeRefreshLayout.setRefreshing(false);
                // An empty first page keeps whatever rows were already shown.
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

  /**
   * API Call
   */
  private void LoadMoreFromApi() {
    // The offset is the number of items already held, e.g. 30 loaded means the next page is asked
    // for from 30.
    AlmezoVolleyClient.with(this).getMarketProductWithSearchAndMore(AppState.MarketID, "", "", "", mList.size(),
            new AlmezoApiHandler<ProductList>() {
              @Override
              public void onSuccess(int statusCode, ProductList response) {
                // Cleared once the request ends, so the next scroll near the end can page
                // again.
                mIsLoadingMore = false;
                // An empty page leaves mNoMoreItems unchanged, so a later scroll near the end can
                // ask again.
                if (response.items.size() > 0) {
                  mNoMoreItems = false;

                  // Once the loaded items reach the total, there is
                  // nothing more to load
                  if (mList.size() + response.count >= response.total) {
                    mNoMoreItems = true;
                  }

                  // The total check above runs before the append, so mList.size() there is still
                  // the old count: 30 loaded plus count 15 against total 45 gives 45 >= 45, which
                  // stops paging.
                  mList.addAll(response.items);
                  mAdapter.notifyDataSetChanged();
                }
              }

              @Override
              public void onFailure(int statusCode, String response) {
                // Only the flag is cleared, so the next scroll near the end retries the same
                // offset.
                mIsLoadingMore = false;
              }
            });
  }

  @Override
  public void onItemClick(View view, int position) {
    // position indexes mList directly, since the adapter displays that same list.
    Product p = mList.get(position);
    onProductClick(p);
  }

  private void onProductClick(Product p) {
    // Opens the product screen through an implicit action string and passes the product's apiID as
    // "ProductID".
    Intent intent = new Intent("io.almezo.discovery.product");
    intent.putExtra("ProductID", p.apiID);
    startIntent(intent);
  }


}
