/*
 * Lists orders for one state value in a paged, pull-to-refresh list and handles the buttons inside
 * each row. The state string comes from the fragment arguments, and the first page is requested in
 * onCreate. getData either restarts from offset zero and replaces the rows, or appends the next
 * page using the current list size as the offset. The mIsLoadingMore and mNoMoreItems flags are
 * shared by getData, the scroll listener and the refresh listener, and keep one request at a time
 * and stop paging after an empty page. Row taps are routed by the tapped view's ID to a contact
 * dialog, a cancel dialog that requests a refund, a QR screen or the shop page.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderList;
import io.almezo.models.Result;

import java.util.ArrayList;

public class OrderSellerListFragment extends BaseFragment implements ItemClickListener {

    public final static String TAG = "OrderSellerListFragment";

    private OrderSellerListNewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Sent with every list request; the "0" default is replaced in onCreate by the "State"
     * argument value.
     */
    private String CurrentState = "0";
    private String mShopID;

    @Override
    public boolean isEmbedded() {
        return true;
    }

    public OrderSellerListFragment() {
    }

    /**
     * onCreate calls getArguments() without a null check, so the fragment has to be created with
     * arguments, as this factory does.
     */
    public static OrderSellerListFragment newInstance(String state) {
        OrderSellerListFragment fragment = new OrderSellerListFragment();
        Bundle args = new Bundle();
        args.putString("State", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CurrentState = getArguments().getString("State");
        // The Orders list passed here is only cleared and appended by getData, never replaced.
        mAdapter = new OrderSellerListNewAdapter(getActivity(), Orders);
        // The first page is requested as a forced refresh from offset zero.
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * True while a list request is outstanding. It is set before the request and cleared in both
     * callbacks, so a call made in between returns at once.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a page comes back null or empty; the scroll listener stops asking for more until a
     * forced refresh clears it.
     */
    private boolean mNoMoreItems = false;


    private void getData(final boolean forceRefresh) {

        // A pull-to-refresh made while a page is loading is dropped, not queued.
        if (mIsLoadingMore) {
            return;
        }

        if (forceRefresh) {
            mNoMoreItems = false;
        }

        mIsLoadingMore = true;

        // The offset is the number of orders already held: with 20 loaded, the next page is
        // requested from 20, while a forced refresh always asks from 0.
        int offset = Orders.size();

        if (forceRefresh) {
            offset = 0;
        }

        AlmezoVolleyClient.with(getContext()).getUserOrderList(CurrentState, offset, new AlmezoApiHandler<OrderList>() {

            @Override
            public void onSuccess(int statusCode, OrderList response) {

                mIsLoadingMore = false;

                if (forceRefresh) {
                    // Clearing happens in the success callback, not before the request, so the old
                    // rows stay visible until the new first page arrives.
                    Orders.clear();
                }

                // Only an empty or null page ends paging. A partial page, say 3 items, leaves
                // mNoMoreItems false, so the next scroll asks again and stops only when that
                // request returns nothing.
                mNoMoreItems = response == null || response.items.size() == 0;

                if (response != null && response.items.size() != 0) {
                    Orders.addAll(response.items);
                }

                // The refresh spinner is stopped in both callbacks, whether the request was a
                // refresh or a page load.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {

                mIsLoadingMore = false;
                // On failure the list and mNoMoreItems are left unchanged, so scrolling near the
                // end retries the same offset.
                mSwipeRefreshLayout.setRefreshing(false);
                showNetworkToast();
            }
        });
    }


    /**
     * The backing list for the adapter; its size is the paging offset, and taps use it by
     * position.
     */
    private ArrayList<Order> Orders = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order_list1, container, false);
        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View mRootLayout) {
        mRecyclerView = mRootLayout.findViewById(R.id.order_all1);

        mSwipeRefreshLayout = mRootLayout.findViewById(R.id.swipeRefreshLayout);

        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This runs on every scroll event in either direction. With 10 items, a last
                // visible position of 8 satisfies 8 >= 10 - 2 and loads the next page, unless a
                // request is pending or the end was reached.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    getData(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // for SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
    }

    @Override
    public void onItemClick(final View view, final int position) {

        // Each block checks the tapped child's ID, so one row can host several independent
        // actions; position indexes Orders directly.
        if (view.getId() == R.id.commodity_details_tv) {

            final Order order = Orders.get(position);
            final AppCompatDialog dialog = new AppCompatDialog(view.getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_chat);
            dialog.setCancelable(true);
            dialog.show();

            TextView callBtn = dialog.findViewById(R.id.call_btn);
            callBtn.setText("拨打电话");
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no shop there is no number to pass on, so the tap just closes the
                    // dialog.
                    if (order.shop != null) {
                        Intent intent = new Intent("io.almezo.order.phone");
                        intent.putExtra("Phone", order.shop.telephone);
                        startIntent(intent);
                    }

                    dialog.dismiss();
                }
            });

            TextView addressBtn = dialog.findViewById(R.id.map_btn);
            addressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When there is no map, the toast shows and the dialog stays open; only the
                    // branch that opens the map dismisses it.
                    if (order.shop == null || order.shop.mapAsset == null) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "该商家暂无地图", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Intent intent = new Intent("io.almezo.order.map");
                        intent.putExtra("MapUrl", order.shop.mapAsset.remoteUrl);
                        startIntent(intent);

                        dialog.dismiss();
                    }
                }
            });

            View cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        if (view.getId() == R.id.whole_status_tv) {

            final Order order = Orders.get(position);
            final AppCompatDialog dialog = new AppCompatDialog(view.getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_cancel_order);
            dialog.setCancelable(true);
            dialog.show();

            final TextView cancelContent = dialog.findViewById(R.id.cancel_content);
            // The dialog is already showing, so its text appears only when this response arrives.
            AlmezoVolleyClient.with(this).getCalcelContent(new AlmezoApiHandler<Result>() {
                @Override
                public void onSuccess(int statusCode, Result response) {
                    cancelContent.setText(response.description);
                }

                @Override
                public void onFailure(int statusCode, String response) {

                    view.setEnabled(true);
                }
            });


            View cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            View confirm = dialog.findViewById(R.id.confirm_btn);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The refund request is sent and the dialog is dismissed right away; the
                    // result is reported only through the row update or a toast.
                    AlmezoVolleyClient.with(getContext()).cationRefund(order.apiID, order, new AlmezoApiHandler<Order>() {

                        @Override
                        public void onSuccess(int statusCode, Order response) {

                            // Success is judged by the returned status. Only "Refunding" is copied
                            // onto the existing order object and redrawn; any other status shows a
                            // failure toast and leaves the row unchanged.
                            if (response.status.equals("Refunding")) {
                                order.status = response.status;
                                mAdapter.notifyDataSetChanged();

                                view.setEnabled(true);

                            } else {
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "取消订单失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {

                            view.setEnabled(true);

                            Gson gson = new Gson();
                            // A message is shown only if the error body parses to a Result with
                            // modelState.error with at least one entry. In that case the first
                            // entry is shown; otherwise the failure produces no message.
                            Result result;
                            try {
                                // Malformed JSON is caught and treated like an absent result, so
                                // it also ends with no toast.
                                result = gson.fromJson(response, Result.class);
                            } catch (JsonSyntaxException e) {
                                result = null;
                            }

                            if (result != null && result.modelState != null && result.modelState.error != null && !result.modelState.error.isEmpty()) {

                                if (getContext() != null) {
                                    Toast.makeText(getContext(), result.modelState.error.get(0).toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    dialog.dismiss();
                }
            });
        }

        if (view.getId() == R.id.take_qr_code) {

            // The QR screen receives the order's ID and its dealNumber as the two extras.
            Order order = Orders.get(position);
            Intent intent = new Intent("io.almezo.order.qr");
            intent.putExtra("OrderID", order.apiID);
            intent.putExtra("TransactionCode", order.dealNumber);
            startIntent(intent);
        }

        if (view.getId() == R.id.order_shop_img) {
            Order o = Orders.get(position);

            // When an order has no shop, a tap on the shop image does nothing.
            if (o.shop != null) {
                Intent intent = new Intent("io.almezo.order.goshop");
                intent.putExtra("ShopID", o.shop.apiId);
                startIntent(intent);
            }
        }

    }
}
