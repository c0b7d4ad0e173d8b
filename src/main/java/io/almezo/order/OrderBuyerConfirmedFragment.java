/*
 * Shows the detail of one of the buyer's completed orders and lets the buyer review it. onCreate
 * reads the order id and builds the adapter with a null order and an empty product list.
 * onCreateView binds the views, attaches listeners and loads the data: first the order, then, only
 * on success, its products, after which the content layout is shown. The action button is labelled
 * for reviewing. Tapping it asks the host, through mListener, for a review dialog and passes this
 * fragment as the ReviewDialogDelegate. ReviewSend is the callback that marks the order received
 * and then posts the review, and it depends on mOrder having been loaded.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.ReviewDialogDelegate;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.models.Review;
import io.almezo.order.buyer.OrderBuyerConfirmedAdapter;

import java.util.ArrayList;

/**
 * Use the {@link OrderBuyerConfirmedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
// 已完成
public class OrderBuyerConfirmedFragment extends BaseFragment implements View.OnClickListener, ReviewDialogDelegate,
        ItemClickListener {
    public static final String TAG = "OrderBuyerConfirmedFragment";

    private Order mOrder;
    private String mOrderID;
    private ArrayList<OrderProduct> mProducts;

    private View mRealLayout;
    private RecyclerView mRecyclerView;
    private View mActionLayout;
    private TextView mActionButton;

    private LinearLayoutManager mLayoutManager;
    private OrderBuyerConfirmedAdapter mAdapter;

    public OrderBuyerConfirmedFragment() {
    }

    public static OrderBuyerConfirmedFragment newInstance(String orderID) {
        OrderBuyerConfirmedFragment fragment = new OrderBuyerConfirmedFragment();

        Bundle args = new Bundle();
        // Stored under "OrderID", the same key onCreate reads.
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

        // The list is created once, and getData refills it in place so the adapter keeps the same
        // reference.
        mProducts = new ArrayList<OrderProduct>();

        // The order passed here is still null; setOrder supplies it after the request succeeds.
        mAdapter = new OrderBuyerConfirmedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        Intent intent = new Intent("io.almezo.order.back");

        // The method then returns true, so the default back handling is skipped.
        startIntent(intent);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

        // The order matters: attachListeners needs the button found by bindViews, and getData
        // needs the adapter already attached.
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

        // The button gets its review label here, and onClick opens the review flow from it.
        mActionButton.setText("评价");

        setupViews();
    }

    private void setupViews() {

        // Unlike the cancelled-order screen, the action row is left visible so the review button
        // can be used.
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
        // A null or empty id skips both requests, so mOrder stays null and ReviewSend will stop at
        // its guard.
        if (! TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {

                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // Nested inside the order callback, so products load only after mOrder has
                    // been set.
                    AlmezoVolleyClient.with(OrderBuyerConfirmedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing first keeps a repeated load from duplicating items.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();

                            // The content is shown only when both requests succeed; on either
                            // failure the screen is left unchanged and a toast is shown.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The context check skips the toast when the fragment has been
                            // detached before the response arrives.
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "订单加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "订单加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action button triggers the dialog; the empty Intent carries no data, and the
        // host is told the dialog kind by the "ReviewDialog" string.
        if (v.getId() == R.id.action_btn) {
            mListener.onFragmentInteraction("ReviewDialog", this, new Intent());
        }
    }

    private void confirmOrder(final AppCompatDialog dialog) {
        // Dismissing before the request closes the dialog whether the request then succeeds or
        // fails.
        dialog.dismiss();

        // The request passes null as its second argument, and on success the result is reported
        // only by the intent carrying the order id.
        AlmezoVolleyClient.with(this).editOrderConfirm(mOrderID, null,
                new AlmezoApiHandler<Order>() {

                    @Override
                    public void onSuccess(int statusCode, Order response) {
                        dialog.dismiss();

                        Intent intent = new Intent("io.almezo.order.buyer.confirmed");
                        intent.putExtra("OrderID", mOrderID);
                        startIntent(intent);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Although onCreateView enables the options menu, nothing is inflated here, so this screen
        // adds no items of its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selections go straight to the superclass with no handling of their own.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two chained requests: the order is first marked received, and the review is posted only if
     * that succeeds. The reviewed intent goes out only when both succeed; any failure is shown as a toast.
     */
    @Override
    public void ReviewSend(final int score, final String content) {
        // mOrder is set only by a successful getOrder, and the review needs mOrder.shop.apiId, so
        // without it the method stops before sending any request.
        if (mOrder == null) {
            Toast.makeText(getContext(), "订单加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 确认收货后提交评价
        AlmezoVolleyClient.with(this).editOrderReceive(mOrderID, null,
                new AlmezoApiHandler<Order>() {

                    @Override
                    public void onSuccess(int statusCode, Order response) {
                        // The review holds only the score and text given by the dialog; the target
                        // shop is passed separately in the post call.
                        Review review = new Review();
                        review.content = content;
                        review.score = score;

                        // The review is posted under the shop's apiId from the loaded order, not
                        // under the order id.
                        AlmezoVolleyClient.with(getContext().getApplicationContext())
                                .postReview(mOrder.shop.apiId, review, new AlmezoApiHandler<Review>() {

                                    @Override
                                    public void onSuccess(int statusCode, Review response) {
                                        // The reviewed intent is sent only after both the receive
                                        // request and the review post have succeeded, and it
                                        // carries the order id.
                                        Intent intent = new Intent("io.almezo.order.buyer.reviewed");
                                        intent.putExtra("OrderID", mOrderID);
                                        startIntent(intent);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        // A failure of either request shows the same message, so
                                        // the toast does not tell whether the order was already
                                        // marked received.
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), "评价提交失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "评价提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
