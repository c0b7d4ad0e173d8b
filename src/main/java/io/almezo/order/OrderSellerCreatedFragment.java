/*
 * Shows one order with its product lines and an action button that opens a price-editing dialog
 * for that order. The order ID comes from the fragment arguments. onCreate builds the empty
 * product list and adapter, and onCreateView only binds views and listeners. Loading happens in
 * onResume, so the data is fetched again each time the fragment resumes: the order first, then,
 * only if that succeeds, its products, after which the content layout is shown. Failures show a
 * short toast.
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
import io.almezo.order.seller.OrderSellerCreatedAdapter;
import io.almezo.order.shared.EditPriceDialog;

import java.util.ArrayList;

public class OrderSellerCreatedFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    public static final String TAG = "OrderSellerCreatedFragment";

    private String mOrderID;

    private View mActionLayout;
    private TextView mActionButton;
    private RecyclerView mRecyclerView;
    private View mRealLayout;

    private ArrayList<OrderProduct> mProducts;
    private Order mOrder;
    private LinearLayoutManager mLayoutManager;
    private OrderSellerCreatedAdapter mAdapter;

    /**
     * Stores the order ID under the "OrderID" argument key read by onCreate; without it mOrderID
     * stays null and getData skips loading.
     */
    public static OrderSellerCreatedFragment newInstance(String orderID) {
        OrderSellerCreatedFragment fragment = new OrderSellerCreatedFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "订单详情";
    }

    public OrderSellerCreatedFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }

        mProducts = new ArrayList<>();
        // mOrder is still null here; the loaded order reaches the adapter through setOrder in
        // getData.
        mAdapter = new OrderSellerCreatedAdapter(getContext(), mOrder, mProducts);
    }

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
        // Nothing is loaded here; onResume calls getData, and it runs on the first display as
        // well.
        attachListeners();

        return rootView;
    }


    private void bindViews(View rootView) {

        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mActionLayout = rootView.findViewById(R.id.action_layout);
        mActionButton = rootView.findViewById(R.id.action_btn);
        mRealLayout = rootView.findViewById(R.id.real_layout);

        setupViews();
    }

    private void setupViews(){
        // Unlike the confirmed-order screen, the action area stays visible here and the button
        // gets a fixed label.
        mActionButton.setText("修改价格");

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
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
        // An empty or null order ID skips both requests and leaves the content layout untouched.
        if (!TextUtils.isEmpty(mOrderID)) {


            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {

                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // The product request is chained inside the order's success callback, so a
                    // failed order load never issues it.
                    AlmezoVolleyClient.with(OrderSellerCreatedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {

                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing first matters here because getData runs on every resume;
                            // without it each return to the screen would append the products
                            // again.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // The content layout becomes visible only once both requests have
                            // succeeded.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // getActivity() is null once the fragment has left its activity, so a
                            // late failure shows no toast instead of using a missing context.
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
    public void onResume() {
        super.onResume();
        // Each resume issues a fresh order and product request; mOrder is overwritten and the
        // product list is refilled.
        getData();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.action_btn) {
            // The dialog receives whatever order was last stored in mOrder, and this fragment as
            // its third argument.
            EditPriceDialog dialog = new EditPriceDialog(getActivity(), this.mOrder, this);
            dialog.Show();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
