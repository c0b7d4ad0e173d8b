/*
 * Shows a canceled order's details for the seller. onCreate reads the order ID and builds the
 * adapter on an empty product list. getData, called from onCreateView, first requests the order
 * and, only on success, requests its products. Both results go into the single adapter, and the
 * main layout is shown once the products arrive. The action bar stays hidden. A back press fires
 * the "io.almezo.order.back" intent action instead of popping a back stack.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.order.seller.OrderSellerCanceledAdapter;

import java.util.ArrayList;

public class OrderSellerCanceledFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    //fragment
    public static final String TAG = "OrderSellerCanceledFragment";
    // View
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private OrderSellerCanceledAdapter mAdapter;
    private View mActionLayout;
    private TextView mActionButton;
    /**
     * Created once in onCreate and handed to the adapter. It is refilled in place, so the adapter
     * sees new items after a notify.
     */
    private ArrayList<OrderProduct> mProducts;
    private View mRealLayout;
    //param
    private String mOrderID;
    /**
     * Stays null until the order response arrives; the adapter is built with that null and then
     * receives the loaded order through setOrder.
     */
    private Order mOrder;

    @Override
    public String getTitle() {
        return "订单详情";
    }

    public static OrderSellerCanceledFragment newInstance(String orderID) {
        OrderSellerCanceledFragment fragment = new OrderSellerCanceledFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }
        // The adapter is built here, before onCreateView, because setupViews and attachListeners
        // both use it.
        mProducts = new ArrayList<>();
        mAdapter = new OrderSellerCanceledAdapter(getContext(), mOrder, mProducts);
    }

    /**
     * Always returns true.
     */
    @Override
    public boolean onBackClicked() {
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);
        bindViews(rootView);
        attachListeners();
        getData();
        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mActionLayout = rootView.findViewById(R.id.action_layout);
        mActionButton = rootView.findViewById(R.id.action_btn);
        mRealLayout = rootView.findViewById(R.id.real_layout);
        setupViews();
    }

    private void setupViews() {
        // Hides the action area for this order state.
        mActionLayout.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        final RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mActionButton.setOnClickListener(this);
        mAdapter.setItemClickListener(this);
    }

    private void getData() {
        // With a null or empty ID no request is made, so the list stays empty.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();
                    // Products are requested only after the order succeeds, so the adapter holds
                    // the order before any product rows; if the order request fails, no product
                    // request is made.
                    AlmezoVolleyClient.with(OrderSellerCanceledFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing before adding makes a repeated load, such as after view
                            // recreation, replace the items rather than append duplicates.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // The layout becomes visible only after both requests have succeeded.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The response can arrive after detachment, when getActivity returns
                            // null.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
