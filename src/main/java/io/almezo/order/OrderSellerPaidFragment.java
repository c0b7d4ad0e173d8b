/*
 * Shows one paid order to its seller and lets the seller either confirm a self-pickup or ship it.
 * newInstance puts the order ID in the arguments; onCreate reads it, starts loading courier
 * companies into a list shared with the spinner adapter, and builds the product adapter with an
 * empty list. onCreateView binds views and calls getData, which fetches the order and only then
 * its products, revealing the content layout once both have arrived. The action button depends on
 * isSelfTake: self-pickup orders send the deal number for checking, others open a courier dialog
 * whose confirm calls shipOrder. Results go to the host via startIntent with the confirmed,
 * shipped or back action strings.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Logistics;
import io.almezo.models.LogisticsList;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.order.adapter.CourierCompanySpinnerAdapter;
import io.almezo.order.seller.OrderSellerPaidAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderSellerPaidFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    public static final String TAG = "OrderSellerPaidFragment";


    private RecyclerView mRecyclerView;
    private OrderSellerPaidAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mActionLayout;
    private TextView mActionButton;

    private String mPendingText;
    private String mOrderID;

    /**
     * Null until getOrder succeeds; the adapter is first built with this null value and receives
     * the order later through setOrder.
     */
    private Order mOrder;
    private ArrayList<OrderProduct> mProducts;
    private View mRealLayout;

    private List<Logistics> mList;
    private CourierCompanySpinnerAdapter companySpinnerAdapter;
    private Logistics mSelectedCourier;
    private String selectedCourierName;
    private NumberPicker expressPicker;

    /**
     * The "OrderID" key must match the one read in onCreate; a fragment created without these
     * arguments has a null ID and getData requests nothing.
     */
    public static OrderSellerPaidFragment newInstance(String orderID) {
        OrderSellerPaidFragment fragment = new OrderSellerPaidFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderSellerPaidFragment() {
        // Required empty public constructor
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

        // mList is created before the spinner adapter and the request, so the callback fills the
        // very list the spinner reads. The couriers are loaded once per fragment creation, and
        // again when the dialog opens only if the list is still empty.
        mList = new ArrayList<>();
        companySpinnerAdapter = new CourierCompanySpinnerAdapter(getContext(), mList);
        getCourierCompany();

        mProducts = new ArrayList<>();
        // mProducts is the same list object getData later clears and refills, which is how the
        // adapter sees the products.
        mAdapter = new OrderSellerPaidAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() { //返回按钮的监听事件
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);
        // bindViews runs before attachListeners because the listeners are set on views it looks
        // up, and getData runs last so callbacks find the views ready.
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
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter comes from onCreate, so it survives view recreation while onCreateView
        // attaches it to the new RecyclerView.
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mActionButton.setOnClickListener(this);
        mAdapter.setItemClickListener(this);
    }

    private void getData() {
        // With a null or empty ID no request is made and nothing here makes mRealLayout visible.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    // The adapter gets the response even if it is null; only the button label is
                    // guarded against null.
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    if (null != mOrder) {
                        if (mOrder.isSelfTake) {
                            mActionButton.setText("完成交易");
                        } else {
                            mActionButton.setText("我要发货");
                        }
                    }

                    // Products are requested only after the order arrives, so mRealLayout becomes
                    // visible only when both requests succeed.
                    AlmezoVolleyClient.with(OrderSellerPaidFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // The list is refilled in place rather than replaced so the adapter
                            // keeps reading the same object.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The callback can arrive after the fragment has left its activity,
                            // and the toast needs a context, hence the check.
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

    private void getCourierCompany() {

        AlmezoVolleyClient.with(getContext()).getCourierCompanyList(new AlmezoApiHandler<LogisticsList>() {
            @Override
            public void onSuccess(int statusCode, LogisticsList response) {
                mList.clear();
                mList.addAll(response.items);
                // A placeholder entry with a null apiID is inserted at index 0, so the spinner
                // starts on it and shipOrder rejects it until a real courier is picked.
                Logistics item = new Logistics();
                item.name = "请选择快递公司";
                item.apiID = null;
                mList.add(0, item);
                companySpinnerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.action_btn) {
            // The same isSelfTake flag chose the button label in getData, so the label and the
            // action stay in step.
            if (mOrder.isSelfTake) {
                Order post = new Order();
                // The deal number the order carries in enterDealNumber is sent as dealNumber for
                // the server to check.
                post.dealNumber = mOrder.enterDealNumber;

                AlmezoVolleyClient.with(getActivity()).checkOrderDealNumber(mOrderID, post, new AlmezoApiHandler<Order>() {
                    @Override
                    public void onSuccess(int statusCode, Order response) {
                        Intent intent = new Intent("io.almezo.order.seller.confirmed");
                        intent.putExtra("OrderID", mOrderID);
                        startIntent(intent);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // Any failure of the check is shown as a request to enter the correct deal
                        // code.
                        Toast.makeText(getActivity(), "请输入正确交易码", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                shipDialog();
            }
        }
    }

    private void shipDialog() {
        // Retries the courier load; the shared adapter fills the spinner when that request
        // returns, even while the dialog is open.
        if (mList.isEmpty()) {
            getCourierCompany();
        }
        final AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_pick_courier);
        dialog.setCancelable(true);

        View cancel = dialog.findViewById(R.id.cancel);
        View confirm = dialog.findViewById(R.id.confirm);
        Spinner spn_drawback_reason = dialog.findViewById(R.id.spn_express_list);
        ImageView scan = dialog.findViewById(R.id.scan);

        // The spinner uses the fragment-wide adapter, so every dialog shows the same courier list.
        spn_drawback_reason.setAdapter(companySpinnerAdapter);
        spn_drawback_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the placeholder also lands here, storing an entry whose apiID is null.
                mSelectedCourier = (Logistics) parent.getItemAtPosition(position);
                selectedCourierName = ((Logistics) parent.getItemAtPosition(position)).name;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One listener serves all three buttons and dispatches on view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.cancel) {
                    dialog.dismiss();
                }

                if (v.getId() == R.id.confirm) {
                    shipOrder(dialog);
                }

                if (v.getId() == R.id.scan) {
                    // Scanning only shows a message; no tracking number is filled in.
                    Toast.makeText(getContext(), "扫码查询快递单号", Toast.LENGTH_SHORT).show();
                }
            }
        };

        cancel.setOnClickListener(clickListener);
        confirm.setOnClickListener(clickListener);
        scan.setOnClickListener(clickListener);

        dialog.show();
    }

    private void shipOrder(final AppCompatDialog dialog) {

        // Checks run in order: no courier or the placeholder is rejected; a courier named "无需物流"
        // skips the tracking number check; any other courier needs a non-empty number, e.g. a
        // picked courier with an empty field returns at 451 and the dialog stays open.
        if (mSelectedCourier == null || mSelectedCourier.apiID == null) {
            Toast.makeText(getContext(), "请选择物流", Toast.LENGTH_SHORT).show();
        } else {

            final Order payload = new Order();
            payload.courierCompany = mSelectedCourier;

            EditText express_code_et = dialog.findViewById(R.id.express_code_et);


            if (!selectedCourierName.equals("无需物流")) {
                if (TextUtils.isEmpty(express_code_et.getText().toString())) {
                    Toast.makeText(getActivity(), "订单号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // For the courier that needs no tracking number, whatever the field holds, possibly
            // empty, is still sent.
            payload.courierNumber = express_code_et.getText().toString();

            // Success dismisses the dialog and reports shipment; failure leaves the dialog open
            // with no message.
            AlmezoVolleyClient.with(OrderSellerPaidFragment.this).editOrderCourier(mOrderID, payload, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    Toast.makeText(getContext(), "发货成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    Intent intent = new Intent("io.almezo.order.seller.shipped");
                    intent.putExtra("OrderID", mOrderID);
                    startIntent(intent);
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }
    }


    @Override
    public void onItemClick(View view, int position) {
    }
}
