/*
 * Shows a paged list of orders for one state, fetched from the Almezo API and drawn through
 * OrderSellerListNewAdapter, which reads the same Orders list the fragment fills. onCreate reads
 * the state argument and builds the adapter; onCreateView binds views, wires listeners and loads
 * the first page. Scrolling to the last row pages in more through getData(false), guarded by the
 * mIsLoadingMore and mNoMoreItems flags. Taps on row buttons reach onItemClick, which either
 * starts an intent (logistics, contact, shop, remark) or confirms receipt through the API and
 * removes the row.
 */
package io.almezo.order.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderList;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderRemark;
import io.almezo.models.Result;
import io.almezo.order.R;

import java.util.ArrayList;

public class OrderSellerListFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {
    public static final String TAG = "OrderSellerListFragment";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mNoOrderLayout;
    private View mGoMain;
    /**
     * Status filter sent with every list request; it is "0" only until onCreate replaces it with
     * the "State" argument.
     */
    private String CurrentState = "0";
    /**
     * True while a list request is in flight; getData returns early while it is set, so a scroll
     * and a refresh can never both add pages at once.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once a page comes back empty or the list reaches the server's total; the scroll listener
     * stops asking for pages until a forced refresh clears it.
     */
    private boolean mNoMoreItems = false;
    /**
     * The one list the adapter reads by reference; every change to it must be followed by an
     * adapter notify call.
     */
    private ArrayList<Order> Orders = new ArrayList<>();
    private OrderSellerListNewAdapter mAdapter;
    private ImageView mLoadMoreImg;
    private View mLoadMoreHintView;
    private ImageView mAddLoadImg;
    private View mAddLoadLayout;
    /**
     * The state travels in the arguments bundle so it survives re-creation of the fragment;
     * onCreate reads it back under the same "State" key.
     */
    public static OrderSellerListFragment newInstance(String mState) {
        OrderSellerListFragment fragment = new OrderSellerListFragment();
        Bundle args = new Bundle();
        args.putString("State", mState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; without them getArguments() returns null.
        CurrentState = getArguments().getString("State");
        // The adapter is built before any view exists and keeps a reference to Orders, so later
        // list changes appear after notify calls.
        mAdapter = new OrderSellerListNewAdapter(getContext(), this, Orders);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list1, container, false);
        bindViews(view);
        attachListeners();
        // The first page is requested at once; bindViews and attachListeners must run first
        // because getData touches the recycler and the loading views.
        getData(true);
        return view;
    }


    private void bindViews(View v) {
        mNoOrderLayout = v.findViewById(R.id.no_order_layout);
        mRecyclerView = v.findViewById(R.id.order_all1);
        mGoMain = v.findViewById(R.id.go_main);
        mLoadMoreImg = v.findViewById(R.id.loadmore_img);
        mLoadMoreHintView = v.findViewById(R.id.loadmore_hint_layout);
        mAddLoadImg = v.findViewById(R.id.add_load_img);
        mAddLoadLayout = v.findViewById(R.id.add_img_layout);
        // The same drawable feeds both indicators: mLoadMoreImg sits in the bottom hint shown
        // while paging, mAddLoadImg in the layout shown during a full refresh.
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mLoadMoreImg);
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mAddLoadImg);

        setupViews();
    }

    /**
     * A refresh asks from offset 0 and replaces the list on success; otherwise the current size is
     * the offset and the page is appended. Example: with 20 orders loaded and a total of 35,
     * getData(false) asks from offset 20; if 15 arrive, 35 >= 35 sets mNoMoreItems.
     */
    public void getData(final boolean forceRefresh) {
        if (forceRefresh) {
            // The scroll to the top happens even when the refresh is then dropped because a
            // request is already running.
            mRecyclerView.scrollToPosition(0);
        }

        // Only one request runs at a time; a refresh asked for during paging is ignored, not
        // queued.
        if (mIsLoadingMore) {
            return;
        }

        if (forceRefresh) {
            mNoMoreItems = false;
        }

        mIsLoadingMore = true;
        int mOffset = 0;
        // The size before the request is the offset of the next page, so rows must never be
        // removed between pages without a refresh.
        final int mCount = Orders.size();
        if (forceRefresh) {
            mOffset = 0;
            mAddLoadLayout.setVisibility(View.VISIBLE);
        } else {
            mOffset = mCount;
            mLoadMoreHintView.setVisibility(View.VISIBLE);
        }

        // The callbacks below change this fragment's fields and views directly.
        AlmezoVolleyClient.with(getContext()).getUserOrderList(CurrentState, mOffset, new AlmezoApiHandler<OrderList>() {
            @Override
            public void onSuccess(int statusCode, OrderList response) {
                mIsLoadingMore = false;

                if (forceRefresh) {
                    // The list is cleared when the response arrives, not when the request starts,
                    // so the old rows stay visible until new data is in.
                    Orders.clear();
                    // The remarked row's position named a row of the old list.
                    resultList = null;
                    mAddLoadLayout.setVisibility(View.GONE);
                }else{
                    mNoMoreItems = false;
                    mLoadMoreHintView.setVisibility(View.GONE);
                }

                if (response != null) {
                    // An empty page stops paging; only on a refresh does it also show the no-order
                    // layout.
                    if (response.items.size() == 0) {
                        mNoMoreItems = true;
                        if(forceRefresh) {
                            mNoOrderLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(mNoOrderLayout.getVisibility() == View.VISIBLE){
                            mNoOrderLayout.setVisibility(View.GONE);
                        }
                        Orders.addAll(response.items);
                        // The running total is compared with the server's total to decide whether
                        // another page exists.
                        if (Orders.size() >= response.total) {
                            mNoMoreItems = true;
                        } else {
                            mNoMoreItems = false;
                        }
                    }
                }
                // A full notify covers both replacement and appending; it runs even when the
                // response is null.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // 在这里进行自定义错误处理，例如提示用户请求失败
                mIsLoadingMore = false;
                // Both indicators are hidden whatever the request kind was; mNoMoreItems is left
                // unchanged so the next scroll or refresh can try again.
                mAddLoadLayout.setVisibility(View.GONE);
                mLoadMoreHintView.setVisibility(View.GONE);
                showNetworkToast();
            }
        });
    }

    // 订单列表
    private void setupViews() {
        // The recycler's own size does not depend on its content, which lets it skip relayout when
        // rows change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        mGoMain.setOnClickListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on any scroll callback in which the last row is visible; the two flags
                // below keep this from stacking requests.
                if (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 1) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        getData(false);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Holds, as a string at index 0, the position of the row sent to the remark screen; a refresh
     * sets it back to null.
     */
    private ArrayList<String> resultList;

    @Override
    public void onResume() {
        super.onResume();
        // When resultList holds more than one entry, its first entry is parsed as a row index and
        // that order is marked "Confirm" before a full redraw.
        if (resultList != null && resultList.size() > 1) {
            int position = Integer.parseInt(resultList.get(0));
            Orders.get(position).status = "Confirm";
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the id of the tapped child view; position is the holder's adapter position and
     * each branch reads Orders.get(position).
     */
    @Override
    public void onItemClick(View view, final int position) {
        if (view.getId() == R.id.action_logistics) {
            final Order order = Orders.get(position);
            // 从fragment中获取当前订单号和物流公司信息
            String OrderID = order.apiID;
            String CompanyName = order.logistics;
            String LogisticsNumber = order.waybill;
            // Screens are reached through action strings only, with the order's ID, carrier and
            // waybill as extras.
            Intent intent = new Intent("io.almezo.order.logistics");
            intent.putExtra("OrderID", OrderID);
            intent.putExtra("CompanyName", CompanyName);
            intent.putExtra("LogisticsNumber", LogisticsNumber);
            startIntent(intent);
        }

        if (view.getId() == R.id.commodity_details_tv){
            final Order order = Orders.get(position);
            // A contact dialog offering call, map and cancel for the order's shop.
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
                    // With no shop the call button just closes the dialog.
                    if (order.shop != null) {
                        Intent intent = new Intent("io.almezo.order.phone");
                        intent.putExtra("Phone", order.shop.telephone);
                        startIntent(intent);
                    }
                    dialog.dismiss();
                }
            });

            TextView mapBtn = dialog.findViewById(R.id.map_btn);
            mapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a shop or map a toast is shown and the dialog stays open; the
                    // getActivity check skips the toast once the fragment is detached.
                    if (order.shop == null || order.shop.map == null) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "该商家暂无地图", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent("io.almezo.order.map");
                    intent.putExtra("MapUrl", order.shop.map);
                    startIntent(intent);
                    dialog.dismiss();
                }
            });

            View cancelBtn = dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (view.getId() == R.id.action_shop) {
            final Order order = Orders.get(position);
            Intent intent = new Intent("io.almezo.order.goshop");
            intent.putExtra("ShopID", order.shop.apiId);
            startIntent(intent);
        }

        if (view.getId() == R.id.action_remark) {
            final Order order = Orders.get(position);
            // 评论
            // 把订单中子商品存入备用，然后跳转到评价页面

            OrderRemark.Reset();
            // The order's products go through OrderRemark's static calls rather than the intent;
            // only the order ID and the position list travel as extras.
            for (OrderProduct op : order.orderProducts.items) {
                OrderRemark.add(op);
            }
            // The row position is kept here and also sent as the "ResultList" extra.
            resultList = new ArrayList<>();
            resultList.add(position + "");
            Intent intent = new Intent("io.almezo.order.remark");
            intent.putStringArrayListExtra("ResultList", resultList);
            intent.putExtra("OrderID", order.apiID);
            startIntent(intent);
        }

        if (view.getId() == R.id.action_check) {
            final Order order = Orders.get(position);
            // A confirm-receipt dialog; confirm calls checkOrder, cancel only closes it.
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_check_order);
            dialog.setCancelable(true);

            final View confirm_btn = dialog.findViewById(R.id.btn_confirm);
            final View cancel_btn = dialog.findViewById(R.id.btn_cancel);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One listener serves both buttons and tells them apart by view id.
                    if (view.getId() == confirm_btn.getId()) {
                        // 确认收货
                        AlmezoVolleyClient.with(OrderSellerListFragment.this).checkOrder(order.apiID, new AlmezoApiHandler<Result>() {
                            @Override
                            public void onSuccess(int statusCode, Result response) {
                                // Removes the confirmed order wherever it now sits; a reloaded
                                // list no longer holds this object.
                                int index = Orders.indexOf(order);
                                if (index >= 0) {
                                    Orders.remove(index);
                                    mAdapter.notifyItemRemoved(index);
                                }

                                // Once the last order is confirmed away, the empty layout is
                                // shown, and then the parent pager is told to refresh its other
                                // list.
                                if (Orders.size() == 0) {
                                    mNoOrderLayout.setVisibility(View.VISIBLE);
                                }
                                ((NewOrderSellerPagerFragment) getParentFragment()).refreshSendEndData();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                showNetworkToast();
                            }
                        });
                        // The dialog closes as soon as the request starts; a failure later only
                        // shows the network toast and leaves the row in place.
                        dialog.dismiss();
                    }
                    if (view.getId() == cancel_btn.getId()) {
                        dialog.dismiss();
                    }
                }
            };
            confirm_btn.setOnClickListener(onClickListener);
            cancel_btn.setOnClickListener(onClickListener);

            dialog.show();
        }
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the go-main button is registered with this listener.
        if (view == mGoMain) {
            startIntent(new Intent("io.almezo.order.goMain"));
        }
    }
}
