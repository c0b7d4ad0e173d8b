/*
 * Shows the user's group-buy orders as a paged list, fetched through
 * AlmezoVolleyClient.getUserOrderList into the Orders list that the adapter shares. getData runs
 * on create, on every resume, on pull-to-refresh and when scrolling near the end; mIsLoadingMore
 * lets one request run at a time and mNoMoreItems stops scroll paging after an empty page. Row
 * buttons route through onItemClick to a contact dialog, a cancellation dialog that requests a
 * refund, or the order's QR screen, each reading the clicked order by adapter position.
 */
package io.almezo.order;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import io.almezo.order.market.OrderMarketListAdapter;

import java.util.ArrayList;

public class GroupBuyOrderListFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "GroupBuyOrderListFragment";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OrderMarketListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private String mOrderID;
    private String mShopID;

    private boolean mIsLoadingMore = false;
    private boolean mNoMoreItems = false;
    /**
     * Shared with mAdapter by reference, so changes here show once notifyDataSetChanged is called.
     */
    private ArrayList<Order> Orders = new ArrayList<>();

    @Override
    public String getTitle() {
        return "我的团购";
    }

    /**
     * The arguments bundle stays empty; the fragment takes no parameters.
     */
    public static GroupBuyOrderListFragment newInstance() {
        GroupBuyOrderListFragment fragment = new GroupBuyOrderListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so setupViews can attach it.
        mAdapter = new OrderMarketListAdapter(getActivity(), Orders);
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A call arriving while the onCreate load is still running is dropped by the
        // mIsLoadingMore check.
        getData(true);
    }

    /**
     * A refresh requests offset 0 and replaces Orders on success; otherwise the offset is the
     * count already loaded, e.g. 20 loaded orders request from 20 and append. Calls made while a
     * request runs are ignored rather than queued.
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
            //查询全部团购信息
            AlmezoVolleyClient.with(getContext()).getUserOrderList("0", offset, true, new AlmezoApiHandler<OrderList>() {
                @Override
                public void onSuccess(int statusCode, OrderList response) {
                    mIsLoadingMore = false;

                    if (forceRefresh) {
                        // Clearing only here keeps the old rows visible until the refreshed page
                        // arrives.
                        Orders.clear();
                    }

                    // An empty page ends paging until a refresh.
                    mNoMoreItems = response == null || response.items.size() == 0;

                    if (response != null && response.items.size() != 0) {
                        Orders.addAll(response.items);
                    }

                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                }

                public void onFailure(int statusCode, String response) {
                    // As on success, clearing the flag keeps a failed request from blocking later
                    // loads.
                    mIsLoadingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    showNetworkToast();
                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_group_buy, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private void bindViews(View mRootLayout) {
        mRecyclerView = mRootLayout.findViewById(R.id.order_list);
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
                // Loads the next page once the last visible row is within the final two, e.g. with
                // 20 rows, showing row 18 or 19 triggers it.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                if (lastVisibleItem >= totalItemCount - 2) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        getData(false);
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
        // Contact dialog showing the shop's phone and pickup address; an order without a shop
        // opens nothing, which the click handlers below rely on when reading order.shop.
        if (view.getId() == R.id.action_contact) {
            final Order order = Orders.get(position);
            if (order.shop == null) return;

            final AppCompatDialog dialog = new AppCompatDialog(view.getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_chat);
            dialog.setCancelable(true);
            dialog.show();

            TextView callBtn = dialog.findViewById(R.id.call_btn);
            callBtn.setText("拨打电话：" + order.shop.telephone);
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is handed off through an implicit intent with this custom action;
                    // the dialog stays open.
                    Intent intent = new Intent("io.almezo.order.phone");
                    intent.putExtra("Phone",order.shop.telephone);
                    startIntent(intent);
                }
            });

            final TextView addressBtn = dialog.findViewById(R.id.map_btn);
            addressBtn.setText("提货地址：" + order.shop.address);
            addressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Copies the address and closes the dialog; the toast is skipped if the
                    // fragment no longer has a context.
                    ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(order.shop.address);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "已复制地址到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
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
            // Guards Orders.get against an empty list.
            if(Orders.size() == 0){
                Toast.makeText(getActivity(),"取消订单", Toast.LENGTH_LONG).show();
                return;
            }
            final Order order = Orders.get(position);
            // Only orders in status "Pay" offer cancellation. The button is disabled while the
            // dialog is open and the request runs; it is re-enabled when the dialog is cancelled or
            // the request answers.
            if(order.status.equals("Pay")){
                view.setEnabled(false);
                final AppCompatDialog dialog = new AppCompatDialog(view.getContext());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_cancel_order);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        view.setEnabled(true);
                    }
                });
                dialog.show();

                TextView cancelContent = dialog.findViewById(R.id.cancel_content);
                View cancel = dialog.findViewById(R.id.cancel_btn);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() rather than dismiss() so the cancel listener re-enables the row
                        // button.
                        dialog.cancel();
                    }
                });

                final View confirm = dialog.findViewById(R.id.confirm_btn);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlmezoVolleyClient.with(getContext()).cationRefund(order.apiID,order,new AlmezoApiHandler<Order>() {
                            public void onSuccess(int statusCode, Order response) {
                                // Only a reply with status "Refunding" counts as success; the
                                // order's status is updated in place and the list redrawn.
                                if (response.status.equals("Refunding") ) {
                                    order.status = response.status;
                                    mAdapter.notifyDataSetChanged();
                                    view.setEnabled(true);
                                } else {
                                    view.setEnabled(true);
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
                        // The dialog closes as soon as the request is sent; dismiss() does not
                        // fire the cancel listener, so the button stays disabled until onSuccess
                        // or onFailure runs.
                        dialog.dismiss();
                    }
                });
            }

        }else if (view.getId() == R.id.take_qr_code){
            // Opens the QR screen through an implicit intent carrying the order's apiID.
            Order order = Orders.get(position);
            Intent intent = new Intent("io.almezo.order.qr");
            intent.putExtra("OrderID",order.apiID);
            startIntent(intent);
        }
    }
}
