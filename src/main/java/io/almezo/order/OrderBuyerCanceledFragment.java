/*
 * Shows the detail of one of the buyer's cancelled orders as a read-only list. onCreate reads the
 * order id and builds the adapter around an empty product list while the order is still null.
 * onCreateView binds views, hides the action row, attaches listeners and then calls getData.
 * getData loads the order and then its products, and fills the adapter from both. Pressing back
 * hands an order-back intent to startIntent instead of the default back handling.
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
import io.almezo.order.buyer.OrderBuyerCanceledAdapter;

import java.util.ArrayList;

/**
 * Use the {@link OrderBuyerCanceledFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
// 已取消
public class OrderBuyerCanceledFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    public static final String TAG = "OrderBuyerCanceledFragment";

    private Order mOrder;
    private String mOrderID;
    private ArrayList<OrderProduct> mProducts;

    private View mRealLayout;
    private RecyclerView mRecyclerView;
    private View mActionLayout;
    private TextView mActionButton;

    private LinearLayoutManager mLayoutManager;
    private OrderBuyerCanceledAdapter mAdapter;

    public OrderBuyerCanceledFragment() {
    }

    public static OrderBuyerCanceledFragment newInstance(String orderID) {
        OrderBuyerCanceledFragment fragment = new OrderBuyerCanceledFragment();

        Bundle args = new Bundle();
        // The key "OrderID" must match the key read back in onCreate.
        args.putString("OrderID", orderID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return "订单详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }

        // getData clears and refills this same list instance and never replaces the reference, so
        // the adapter built below keeps seeing the current products.
        mProducts = new ArrayList<OrderProduct>();

        // mOrder is always null at this point; the adapter receives the real order later through
        // setOrder.
        mAdapter = new OrderBuyerCanceledAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        Intent intent = new Intent("io.almezo.order.back");

        // Returning true afterwards marks the back press as handled by this fragment.
        startIntent(intent);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

        // bindViews must come first because attachListeners uses mActionButton, and getData runs
        // last so its callbacks find the views and adapter ready.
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
        // The action row of the shared layout is hidden for cancelled orders, so its button cannot
        // be reached even though a listener is attached.
        mActionLayout.setVisibility(View.GONE);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this.getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mActionButton.setOnClickListener(this);

        mAdapter.setItemClickListener(this);
    }

    private void getData() {
        // With a null or empty id no request is made, so the list stays empty and no error is
        // shown.
        if (! TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {

                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // Products are requested only inside the order's success callback, so a failed
                    // order request never reaches this second call.
                    AlmezoVolleyClient.with(OrderBuyerCanceledFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // The list is cleared before addAll, so a repeated load replaces the
                            // items rather than duplicating them.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();

                            // The content is shown only when both requests succeed; on either
                            // failure a load error message is shown.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            showLoadError();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    showLoadError();
                }
            });
        }
    }

    private void showLoadError() {
        // getActivity is null once the fragment is detached; a late failure callback then skips
        // the toast instead of making one without a context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
