/*
 * Shows the recharge-success screen for one order. It reads the order ID from its arguments, and
 * on every onResume it asks the server for the order and shows the price in yuan. The detail
 * button and back both clear AppState.OrderID and fire ACTION_RECHARGE_BACK, and onDestroy clears
 * the ID as well.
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
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.models.Order;
import io.almezo.models.OrderResult;

import java.text.DecimalFormat;

/**
 * 充值成功
 */
public class OrderRechargeSuccessFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "OrderFacePaySuccessFragment";
	/**
	 * Same pattern as the payment screen: 7.5 shows as "7.5" and 20 shows as "20.0".
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
	private Order mOrder = new Order();
	private TextView DetailBtn, OrderPriceTv;
	private String mOrderID;
	public static OrderRechargeSuccessFragment newInstance(String orderID) {
		OrderRechargeSuccessFragment fragment = new OrderRechargeSuccessFragment();
		Bundle arg = new Bundle();
		arg.putString(OrderFragment.ARG_ORDER_ID, orderID);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Arguments are read before super.onCreate; without arguments mOrderID stays null.
		if (getArguments() != null) {
			mOrderID = getArguments().getString(OrderFragment.ARG_ORDER_ID);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_order_recharge_success, container, false);

		bindView(view);

		attachListeners();
		return view;
	}
	private void attachListeners() {
		DetailBtn.setOnClickListener(this);

	}

	private void bindView(View view) {
		OrderPriceTv = view.findViewById(R.id.order_price);
		DetailBtn = view.findViewById(R.id.detail_btn);

	}

	@Override
	public boolean onBackClicked() {
		AppState.OrderID = null;
		// Uses ACTION_RECHARGE_BACK rather than ACTION_BACK, so whatever handles it can tell a
		// recharge exit from a payment exit.
		final Intent intent = new Intent(OrderFragment.ACTION_RECHARGE_BACK);
		startIntent(intent);
		return true;
	}

	@Override
	public void onResume() {

		super.onResume();
		// onResume always follows onCreateView, so OrderPriceTv is already bound when this runs,
		// and each return to the screen reloads the price.
		getData();
	}

	@Override
	public boolean shouldShowToolbar() {
		return false;
	}

	private void getData() {
		AlmezoVolleyClient.with(getContext()).getMainOrder(mOrderID, new AlmezoApiHandler<OrderResult>() {
			@Override
			public void onSuccess(int statusCode, OrderResult data) {
				// Only the price is updated; unlike the payment screen, no refresh flag is set and
				// no dialog is shown.
				OrderPriceTv.setText(priceFormat.format(data.price) + "元");
			}

			@Override
			public void onFailure(int statusCode, String error) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		// The detail button leaves the screen the same way as back.
		if (view.getId() == DetailBtn.getId()) {
			onBackClicked();
		}
	}

	@Override
	public void onDestroy() {
		AppState.OrderID=null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
