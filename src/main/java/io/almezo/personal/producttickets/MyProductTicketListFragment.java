/*
 * Shows the tickets for one state as a paged list. It builds the adapter over a shared list in
 * onCreate, wires the views and a scroll listener in onCreateView, then starts a first load.
 * getData either refreshes from offset zero or appends from the current list size. An in-flight
 * flag keeps requests from overlapping, and a no-more flag stops scroll-triggered loads. Responses
 * are written into the shared list, which the adapter reads, and notifyDataSetChanged redraws it.
 */
package io.almezo.personal.producttickets;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.ProductTicket;
import io.almezo.models.ProductTicketList;
import io.almezo.personal.R;

import java.util.ArrayList;

public class MyProductTicketListFragment extends BaseFragment implements
        ItemClickListener,
        View.OnClickListener {
    public static final String TAG = "MyProductTicketListFragment";
    /**
     * State code read from the "State" argument; the pager passes "10", "20" or "30". It goes both
     * to the adapter for row styling and into every list request.
     */
    private String CurrentState = "0";

    private View mNoProductTicketLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyProductTicketListAdapter mAdapter;

    private ImageView mLoadMoreImg;
    private View mLoadMoreHintView;
    private ImageView mAddLoadImg;
    private View mAddLoadLayout;

    /**
     * True from the start of a request until its success or failure callback runs. It stops
     * repeated scroll events from firing overlapping loads.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a response's total equals the list size. Each refresh clears it so paging can start
     * again.
     */
    private boolean mNoMoreItems = false;

    /**
     * Shared by reference with the adapter, so it is changed in place with clear and addAll rather
     * than reassigned.
     */
    private ArrayList<ProductTicket> productTickets = new ArrayList<>();

    @Override
    public boolean isEmbedded() {
        return true;
    }

    /**
     * The state goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static MyProductTicketListFragment newInstance(String state) {
        MyProductTicketListFragment fragment = new MyProductTicketListFragment();

        Bundle args = new Bundle();
        args.putString("State", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only non-null when the fragment was built through newInstance. Otherwise
        // this line throws a NullPointerException.
        CurrentState = getArguments().getString("State");
        mAdapter = new MyProductTicketListAdapter(getContext(), productTickets);
        mAdapter.setState(CurrentState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_product_ticket_list, container, false);
        bindViews(v);
        attachListeners();

        // Runs on every view creation, so page one is fetched each time the view is rebuilt.
        getData(true);

        return v;
    }

    private void bindViews(View view) {
        mNoProductTicketLayout = view.findViewById(R.id.no_productticket_layout);
        mRecyclerView = view.findViewById(R.id.product_ticket_list);
        mLoadMoreImg = view.findViewById(R.id.loadmore_img);
        mLoadMoreHintView = view.findViewById(R.id.loadmore_hint_layout);
        mAddLoadImg = view.findViewById(R.id.add_load_img);
        mAddLoadLayout = view.findViewById(R.id.add_img_layout);
        // Two indicators use the same drawable. mAddLoadLayout shows during a refresh and
        // mLoadMoreHintView during an append.
        Glide
                .with(getContext())
                .load(R.drawable.ic_load_more)
                .into(mLoadMoreImg);
        Glide
                .with(getContext())
                .load(R.drawable.ic_load_more)
                .into(mAddLoadImg);

        // setupViews needs mRecyclerView to be found already, because it attaches mAdapter and the
        // layout manager to it.
        setupViews();
    }

    public void getData(boolean isRefresh) {
        // Scrolls to the top even when the request below is skipped because another request is
        // still running.
        if (isRefresh)
            mRecyclerView.scrollToPosition(0);

        if (mIsLoadingMore) {
            return;
        }

        if (isRefresh)
            mNoMoreItems = false;

        mIsLoadingMore = true;

        // Request offset. A list of 20 asks for items from 20 onward. A refresh asks from 0 but
        // keeps showing the old items until the response arrives.
        int mCurrentCount = productTickets.size();
        if (isRefresh) {
            mCurrentCount = 0;
            mAddLoadLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreHintView.setVisibility(View.VISIBLE);
        }

        // The callbacks capture isRefresh, so each response is handled the way its own request was
        // started.
        AlmezoVolleyClient.with(getContext()).getProductTicketList(CurrentState, mCurrentCount, 0, new AlmezoApiHandler<ProductTicketList>() {
            @Override
            public void onSuccess(int statusCode, ProductTicketList t) {
                mIsLoadingMore = false;
                if (isRefresh) {
                    // The old items are dropped only on success, so a failed refresh leaves the
                    // previous list on screen.
                    productTickets.clear();
                    mAddLoadLayout.setVisibility(View.GONE);
                } else
                    mLoadMoreHintView.setVisibility(View.GONE);
                if (t != null && productTickets.size() == t.total) {
                    mNoMoreItems = true;
                }

                if (t != null) {
                    // An empty page changes nothing when appending. On a refresh it shows the
                    // no-tickets layout, because the list was just cleared.
                    if (t.items.size() != 0) {
                        if (mNoProductTicketLayout.getVisibility() == View.VISIBLE) {
                            mNoProductTicketLayout.setVisibility(View.GONE);
                        }
                        productTickets.addAll(t.items);
                    } else if (isRefresh)
                        mNoProductTicketLayout.setVisibility(View.VISIBLE);
                }
                // Runs for every success, including a null body, so a list cleared by a refresh is
                // redrawn either way.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // Resetting the flag lets the next scroll or refresh try again. The list and
                // mNoMoreItems stay as they were.
                mIsLoadingMore = false;
                if (isRefresh)
                    mAddLoadLayout.setVisibility(View.GONE);
                else
                    mLoadMoreHintView.setVisibility(View.GONE);
                showNetworkToast();
            }
        });
    }

    private void setupViews() {
        // improve performance if you know that changes in content
        // do not change the size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(getActivity()));

        // specify an adapter
        mRecyclerView.setAdapter(mAdapter);

        // use the default item animator
        DefaultItemAnimator popInItemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(popInItemAnimator);

        // prevent Android from over-scrolling the RecyclerView (only on >= Gingerbread)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private void attachListeners() {
        // Must run before the RecyclerView creates rows, because the adapter copies its listener
        // into each holder at creation time.
        mAdapter.setItemClickListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // load the next page once the last item is visible
                if (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 1 && !mIsLoadingMore && !mNoMoreItems) {
                    // With 10 items, showing index 9 gives 9 >= 9, which loads from offset 10.
                    // This fires on every scroll step, so mIsLoadingMore keeps it to one request
                    // at a time.
                    getData(false);
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View v, int position) {
        // The position comes from the holder's adapter position and indexes the same list the
        // adapter displays.
        ProductTicket productTicket = productTickets.get(position);
        // Only the item area opens the product. The holder also reports taps on its action view,
        // and those fall through here without effect.
        if (v.getId() == R.id.product_ticket_item) {
            // Opened through an implicit action string via BaseFragment's startIntent, with the
            // product's apiID passed as "ProductID".
            Intent intent = new Intent("io.almezo.personal.goProduct");
            intent.putExtra("ProductID", productTicket.product.apiID);
            startIntent(intent);
        }
    }
}
