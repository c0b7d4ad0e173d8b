/*
 * Shows one order's details and its product lines in a list, with the action area hidden. The
 * order ID comes from the fragment arguments. onCreate builds an empty product list and an
 * adapter, and onCreateView binds the views, wires the listeners and starts loading. Loading is
 * two chained requests: the order is fetched first and handed to the adapter, and only after that
 * succeeds are its products fetched into the same list, after which the content layout is made
 * visible. Either failure shows a short toast.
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
import io.almezo.order.seller.OrderSellerConfirmedAdapter;

import java.util.ArrayList;

public class OrderSellerConfirmedFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    public static final String TAG = "OrderSellerConfirmedFragment";

    private String mOrderID;

    private View mActionLayout;
    private TextView mActionButton;
    private RecyclerView mRecyclerView;
    private View mRealLayout;

    private ArrayList<OrderProduct> mProducts;
    private Order mOrder;
    private LinearLayoutManager mLayoutManager;
    private OrderSellerConfirmedAdapter mAdapter;


    /**
     * Stores the order ID under the "OrderID" argument key, which onCreate reads back; a fragment
     * created without it keeps mOrderID null, and getData then does nothing.
     */
    public static OrderSellerConfirmedFragment newInstance(String orderID) {
        OrderSellerConfirmedFragment fragment = new OrderSellerConfirmedFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "订单详情";
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so the order ID has
     * to travel in the arguments, not through this constructor.
     */
    public OrderSellerConfirmedFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }

        // The product list is created once here and afterwards only cleared and refilled, never
        // replaced.
        mProducts = new ArrayList<>();
        // mOrder is still null at this point; the loaded order reaches the adapter later through
        // setOrder.
        mAdapter = new OrderSellerConfirmedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // Back is turned into an intent with a fixed action string and passed to startIntent; the
        // method always returns true.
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
        // Loading starts from onCreateView, so it runs each time the view is created, not on every
        // resume.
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

    private void setupViews(){
        // This screen has no action to offer, so the whole action area is hidden, even though the
        // button's listener is still attached.
        mActionLayout.setVisibility(View.GONE);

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
        // An empty or null order ID skips both requests, so nothing is loaded and the content
        // layout keeps its initial visibility.
        if (!TextUtils.isEmpty(mOrderID)) {


            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {

                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // Products are requested only inside the order's success callback, so a failed
                    // order load never issues the second request.
                    AlmezoVolleyClient.with(OrderSellerConfirmedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {

                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing before adding means a repeated load replaces the rows
                            // instead of appending duplicates.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // The content layout is revealed only after both requests have
                            // succeeded.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The response can arrive after the fragment has left its activity,
                            // when getActivity() returns null; the toast is skipped then.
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
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
