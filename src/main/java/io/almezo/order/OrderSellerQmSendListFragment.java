/*
 * Keeps one growing list of orders for a single state and pages in more as the user scrolls.
 * onCreate reads the state, builds the adapter over the shared Orders list and starts the first
 * load. onCreateView attaches that adapter and a scroll listener that asks for the next page near
 * the end. getData is the single loader: it uses the list size as the offset, and mIsLoadingMore
 * blocks overlapping requests.
 */
package io.almezo.order;

import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderList;

import java.util.ArrayList;

/**
 * Embedded list of the orders delivered by the market (配送 page of NewOrderSellerPagerFragment),
 * for one state string, shown with OrderSellerQmSendListAdapter. Pages load while scrolling.
 */
public class OrderSellerQmSendListFragment extends BaseFragment implements ItemClickListener {

    public final static String TAG = "OrderSellerQmSendListFragment";

    private OrderSellerQmSendListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Replaced in onCreate by the "State" argument.
     */
    private String CurrentState = "0";
    /**
     * The adapter holds this same list, so each change here is followed by a notify call.
     */
    private ArrayList<Order> Orders = new ArrayList<>();
    /**
     * True while a request is running; cleared on both success and failure so loading can resume.
     */
    private boolean mIsLoadingMore = false;

    @Override
    public boolean isEmbedded() {
        return true;
    }

    public OrderSellerQmSendListFragment() {
    }

    /**
     * The state travels in the arguments Bundle under "State", which onCreate reads back.
     */
    public static OrderSellerQmSendListFragment newInstance(String state) {
        OrderSellerQmSendListFragment fragment = new OrderSellerQmSendListFragment();
        Bundle args = new Bundle();
        args.putString("State", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentState = getArguments().getString("State");
        // The adapter is built before the first load so the callback can notify it even before the
        // view exists.
        mAdapter = new OrderSellerQmSendListAdapter(getActivity(), Orders);
        mAdapter.setItemClickListener(this);
        getData(true);
    }

    private void getData(final boolean forceRefresh) {
        // Drops the call while a request is running, including a forced refresh.
        if (mIsLoadingMore) {
            return;
        }
        mIsLoadingMore = true;
        // Example: with 20 orders loaded, a scroll load asks from offset 20, while a refresh asks
        // from 0.
        AlmezoVolleyClient.with(getContext()).getUserOrderList(CurrentState, forceRefresh ? 0 : Orders.size(), new AlmezoApiHandler<OrderList>() {
            @Override
            public void onSuccess(int statusCode, OrderList response) {
                mIsLoadingMore = false;
                // Cleared only once the refresh succeeds, so the old rows stay visible until the
                // new data arrives.
                if (forceRefresh) {
                    Orders.clear();
                }
                // A null response or null items adds nothing, but the list is still redrawn.
                if (response != null && response.items != null) {
                    Orders.addAll(response.items);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mIsLoadingMore = false;
                showNetworkToast();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_list1, container, false);
        mRecyclerView = rootView.findViewById(R.id.order_all1);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 20 rows, seeing row 18 or later triggers a load; dy > 0 limits
                // this to downward scrolls.
                if (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 2 && dy > 0) {
                    getData(false);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
