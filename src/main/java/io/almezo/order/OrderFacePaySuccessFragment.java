/*
 * Shows the amount paid for one order on a success screen. onCreate reads the order ID and the
 * balance-payment flag from the arguments bundle. Each onResume requests the main order and writes
 * its formatted price into the price view. The detail button and a back press share one exit: a
 * balance payment pops the fragment back stack, any other payment fires the "io.almezo.order.back"
 * intent action.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.Order;
import io.almezo.models.OrderResult;
import io.almezo.models.Shop;

import java.text.DecimalFormat;

public class OrderFacePaySuccessFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "OrderFacePaySuccessFragment";
    private Order mOrder = new Order();
    private String mOrderID;
    private Shop mShop;
    /**
     * Formats with at least one integer digit and one or two decimals, e.g. 3.456 becomes "3.46",
     * 5 becomes "5.0" and 0 becomes "0.0".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private TextView OrderPriceTv;
    private TextView DetailBtn;
    private boolean IsRemainPay;//app余额支付

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    /**
     * Puts both values into the arguments bundle rather than fields, so onCreate can read them
     * back, including after the system recreates the fragment.
     */
    public static OrderFacePaySuccessFragment newInstance(String orderID, boolean isRemainPay) {
        OrderFacePaySuccessFragment fragment = new OrderFacePaySuccessFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        args.putBoolean("IsRemainPay", isRemainPay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, mOrderID stays null and IsRemainPay stays false, so a back press
        // takes the intent branch.
        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
            IsRemainPay = getArguments().getBoolean("IsRemainPay");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_face_pay_success, container, false);
        // Binding must come first because attachListeners dereferences DetailBtn.
        bindView(rootView);
        attachListeners();
        return rootView;
    }

    private void attachListeners() {
        DetailBtn.setOnClickListener(this);
    }

    private void bindView(View v) {
        OrderPriceTv = v.findViewById(R.id.order_price);
        DetailBtn = v.findViewById(R.id.detail_btn);
    }

    @Override
    public boolean onBackClicked() {
        // Both branches end by returning true.
        if (IsRemainPay) {
            getFragmentManager().popBackStack();
        } else {
            Intent intent = new Intent("io.almezo.order.back");
            startIntent(intent);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is made on every resume, not once, so the price is fetched again each time
        // the screen comes back to the front.
        getData();
    }

    private void getData() {
        AlmezoVolleyClient.with(getContext()).getMainOrder(mOrderID, new AlmezoApiHandler<OrderResult>() {
            @Override
            public void onSuccess(int statusCode, OrderResult response) {
                // The price gets a "元" suffix, e.g. a price of 12.5 shows as "12.5元".
                OrderPriceTv.setText(priceFormat.format(response.price) + "元");
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
        setView();
    }

    private void setView() {
        if (mShop == null) {

        }
    }


    @Override
    public void onClick(View v) {
        // Matching on the button's ID routes a detail tap through the same exit path as the back
        // key.
        if (v.getId() == DetailBtn.getId()) {
            onBackClicked();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

}
