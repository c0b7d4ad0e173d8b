/*
 * Shows a paged, pull-to-refresh list of market orders for one order state and routes taps on row
 * controls to contact, cancellation, pickup-QR and product-detail actions. The state string is
 * stored by newInstance and read back in onCreate. getData fetches pages by offset into the shared
 * Orders list that the adapter renders, so each change to that list is followed by
 * notifyDataSetChanged. The flags mIsLoadingMore and mNoMoreItems are shared by getData, its
 * callbacks and the scroll listener, so only one request runs at a time and paging stops after an
 * empty page. The fetch callbacks use the swipe layout and empty view that onCreateView binds.
 */
package io.almezo.order.market;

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

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderList;
import io.almezo.models.OrderProductList;
import io.almezo.models.Product;
import io.almezo.models.Result;
import io.almezo.order.R;
import io.almezo.order.seller.OrderSellerListNewAdapter;

import java.util.ArrayList;

public class OrderListFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "OrderListFragment";

    private OrderSellerListNewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * True while a list request is in flight; getData does nothing while it is set, and both
     * callbacks clear it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a page comes back empty or null; the scroll listener then stops asking for more
     * pages until a forced refresh resets it.
     */
    private boolean mNoMoreItems = false;
    /**
     * Same list instance handed to the adapter in onCreate, so it is changed in place with clear
     * and addAll rather than replaced; assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<Order> Orders = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mNoOrderView;

    private String mState;
    private String mOrderID;
    private String mShopID;

    @Override
    public boolean isEmbedded() {
        return true;
    }

    /**
     * Stores the state under the "State" key that onCreate reads back; creating the fragment
     * without this factory leaves getArguments() null there.
     */
    public static OrderListFragment newInstance(String state) {
        OrderListFragment fragment = new OrderListFragment();

        Bundle args = new Bundle();
        args.putString("State", state);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mState = getArguments().getString("State");

        mAdapter = new OrderSellerListNewAdapter(getActivity(), Orders);
        // onResume also calls getData(true); if this first request is still in flight, that second
        // call is skipped because of the loading flag.
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData(true);
    }

    /**
     * A forced refresh resets paging, requests offset 0 and replaces the list when the reply
     * arrives. Otherwise the current list size is the offset, so with 20 orders loaded the next
     * request asks from offset 20 and the results are appended.
     */
    private void getData(final boolean forceRefresh) {
        if (!mIsLoadingMore) {
            if (forceRefresh) {
                mNoMoreItems = false;
            }
            mIsLoadingMore = true;
            int offset = Orders.size();

            if (forceRefresh) {
                offset = 0;
            }

            AlmezoVolleyClient.with(this).getMarketOrderList(mState, offset
                    , new AlmezoApiHandler<OrderList>() {

                        @Override
                        public void onSuccess(int statusCode, OrderList response) {
                            mIsLoadingMore = false;

                            // The list is cleared only on success, so a failed refresh keeps the
                            // orders already shown.
                            if (forceRefresh) {
                                Orders.clear();
                            }

                            // An empty page ends paging until a refresh.
                            mNoMoreItems = response == null || response.items.size() == 0;

                            if (response != null) {
                                if (response.items.size() != 0) {
                                    Orders.addAll(response.items);
                                }
                            }

                            // Stops the pull-to-refresh spinner for both refresh and load-more
                            // replies.
                            mSwipeRefreshLayout.setRefreshing(false);
                            mAdapter.notifyDataSetChanged();

                            // The empty view is shown only when the list holds no orders after the
                            // reply has been merged.
                            if (Orders.size() > 0) {
                                mNoOrderView.setVisibility(View.GONE);
                            } else {
                                mNoOrderView.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // A failure leaves mNoMoreItems unchanged, so scrolling near the end
                            // can request the same offset again.
                            mIsLoadingMore = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            showNetworkToast();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);

        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View mRootLayout) {
        mRecyclerView = mRootLayout.findViewById(R.id.order_all);
        mSwipeRefreshLayout = mRootLayout.findViewById(R.id.swipeRefreshLayout);
        mNoOrderView = mRootLayout.findViewById(R.id.no_order_view);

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
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // Fires when the last visible row is within two of the end: with 20 rows, seeing
                // position 18 or 19 loads more. The listener runs on every scroll, so the two
                // flags keep it from sending repeated or pointless requests.
                if (lastVisibleItem >= totalItemCount - 2) {
                    if (!mIsLoadingMore) {
                        if (!mNoMoreItems) {
                            // load more
                            getData(false);
                        }
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
    }

    @Override
    public void onItemClick(final View view, final int position) {
        // Dispatch is by the id of the tapped child view, which the row holder passes with the row
        // position; that position indexes Orders directly.
        if (view.getId() == R.id.action_contact) {
            final Order order = Orders.get(position);

            // The contact dialog has call, map and cancel buttons. The call button always closes
            // the dialog but sends the shop's telephone only when the order has a shop.
            final AppCompatDialog dialog = new AppCompatDialog(view.getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_chat);
            dialog.setCancelable(true);
            dialog.show();

            final TextView callBtn = dialog.findViewById(R.id.call_btn);
            callBtn.setText("拨打电话");
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order.shop != null) {
                        Intent intent = new Intent("io.almezo.order.phone");
                        intent.putExtra("Phone", order.shop.telephone);

                        startIntent(intent);
                    }
                    dialog.dismiss();
                }
            });

            final TextView addressBtn = dialog.findViewById(R.id.map_btn);
            addressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a shop or map asset a toast is shown and the dialog stays open;
                    // otherwise the map URL is sent and the dialog closes.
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else if (view.getId() == R.id.whole_status_tv) {
            final Order order = Orders.get(position);

            // Cancellation is offered only for orders in "Pay". The tapped view is disabled while
            // the cancellation text loads, which stops a second tap from opening another dialog,
            // and it is enabled again on either result.
            if (order.status.equals("Pay")) {
                view.setEnabled(false);

                final AppCompatDialog dialog = new AppCompatDialog(view.getContext());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_cancel_order);
                dialog.setCancelable(true);
                dialog.show();

                final TextView cancelContent = dialog.findViewById(R.id.cancel_content);

                AlmezoVolleyClient.with(this).getCalcelContent(new AlmezoApiHandler<Result>() {
                    @Override
                    public void onSuccess(int statusCode, Result response) {
                        cancelContent.setText(response.description);
                        view.setEnabled(true);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        view.setEnabled(true);
                    }
                });

                View cancel = dialog.findViewById(R.id.cancel_btn);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                View confirm = dialog.findViewById(R.id.confirm_btn);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refund request sends the order's id and the order itself. The dialog
                        // is dismissed as soon as the request is sent, without waiting for the
                        // reply.
                        AlmezoVolleyClient.with(OrderListFragment.this.getContext()).cationRefund(order.apiID, order, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                // A reply with status "Refunding" is written into the local order,
                                // so the row redraws with its new status without reloading the
                                // list; any other status shows a retry toast.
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
                            }
                        });
                        dialog.dismiss();
                    }
                });
            }
        } else if (view.getId() == R.id.take_qr_code) {
            final Order order = Orders.get(position);

            // The QR screen receives the order id and the order's deal number as the transaction
            // code.
            Intent intent = new Intent("io.almezo.order.qr");
            intent.putExtra("OrderID", order.apiID);
            intent.putExtra("TransactionCode", order.dealNumber);
            startIntent(intent);
        } else if (view.getId() == R.id.commodity_iv) {
            final Order order = Orders.get(position);
            // The image stays disabled until the order's products arrive. The first product in the
            // reply decides which detail screen opens.
            view.setEnabled(false);
            AlmezoVolleyClient.with(getContext()).getOrderProducts(order.apiID, new AlmezoApiHandler<OrderProductList>() {
                @Override
                public void onSuccess(int statusCode, OrderProductList response) {
                    // When the product list is empty, no screen opens.
                    if (response.items.size() != 0) {
                        Product product = response.items.get(0).product;

                        onProductClick(product);
                        view.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    view.setEnabled(true);
                }
            });
        }
    }

    private void onProductClick(Product p) {

        // "LadderPrice" and "GroupBuy" products open their own detail screens. Every other type,
        // including "Default", "AlmezoRecommend" and "LimitBuy", opens the general product detail
        // screen, and each branch passes the product id as "ProductID".
        if (p.productType.equals("LadderPrice")) {
            Intent intent = new Intent("io.almezo.order.ladderProduct.detail");
            intent.putExtra("ProductID", p.apiID);
            startIntent(intent);
        } else if (p.productType.equals("GroupBuy")) {
            Intent intent = new Intent("io.almezo.order.groupbuy.product.detail");
            intent.putExtra("ProductID", p.apiID);
            startIntent(intent);
        } else if (!p.productType.equals("Default") && !p.productType.equals("AlmezoRecommend")
                && !p.productType.equals("LimitBuy")) {
            Intent intent = new Intent("io.almezo.order.product.detail");
            intent.putExtra("ProductID", p.apiID);
            startIntent(intent);
        } else {
            Intent intent = new Intent("io.almezo.order.product.detail");
            intent.putExtra("ProductID", p.apiID);
            startIntent(intent);
        }
    }
}
