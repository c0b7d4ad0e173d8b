/*
 * Loads one order and its product lines by order ID, then shows them in a list. The ID comes from
 * the fragment arguments. getData makes two network calls in a chain: it fetches the order and
 * gives it to the adapter, and only then fetches the products. The products fill mProducts, the
 * list the adapter also holds, and the real layout is then made visible. A failure at either step
 * shows a short toast if the fragment still has an activity.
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
import io.almezo.order.seller.OrderSellerShippedAdapter;

import java.util.ArrayList;

public class OrderSellerShippedFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {


    public static final String TAG = OrderSellerShippedFragment.class.getSimpleName();
    /**
     * Read from the "OrderID" argument in onCreate; if it is null or empty, getData sends no
     * request and the list stays empty.
     */
    private String mOrderID;

    private OrderSellerShippedAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * mActionLayout is hidden in setupViews; mRealLayout is set visible only after the product
     * request succeeds.
     */
    private View mActionLayout, mRealLayout;
    private TextView mActionButton;

    /**
     * The adapter holds this same list instance, so getData refills it in place and then notifies
     * the adapter instead of replacing the reference.
     */
    private ArrayList<OrderProduct> mProducts;
    /**
     * Null until the order request succeeds; after that it is handed to the adapter through
     * setOrder.
     */
    private Order mOrder;

    public static OrderSellerShippedFragment newInstance(String orderID) {
        OrderSellerShippedFragment fragment = new OrderSellerShippedFragment();
        Bundle args = new Bundle();
        // The "OrderID" key must match the key onCreate reads back, or mOrderID stays null and
        // nothing loads.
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

        mProducts = new ArrayList<>();
        // mOrder is still null at this point, so the adapter starts without an order and gets one
        // later through setOrder.
        mAdapter = new OrderSellerShippedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        // Returning true reports the back press as handled here, and the io.almezo.order.back
        // intent is sent in its place.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

        // Order matters: bindViews puts the adapter on the RecyclerView and assigns mRealLayout,
        // and attachListeners wires the adapter, before getData starts requests whose callbacks
        // use them.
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
        mActionLayout.setVisibility(View.GONE);

        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip a full layout pass on updates.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
    }

    private void getData() {
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    // The order is set on the adapter before the products are requested, so
                    // product rows are never bound without their order.
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // Nested inside the order callback, so products are requested only if the
                    // order request succeeded; if it fails, mRealLayout stays hidden.
                    AlmezoVolleyClient.with(OrderSellerShippedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing before addAll means a repeated load, such as from a
                            // recreated view, replaces the rows instead of appending duplicates.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();

                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // Callbacks can arrive after the fragment is detached, when
                            // getActivity returns null and no toast can be shown.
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
