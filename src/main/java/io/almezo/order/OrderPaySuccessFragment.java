/*
 * Shows the payment-success screen for one order. On creation it reads the order ID and basket
 * flag from its arguments, plays the default notification sound and vibrates. For basket payments
 * it also removes every selected product from Basket, deselects each such product's shop and fires
 * ACTION_UPDATE_BASKET. It then requests the order from the server; on success it shows the price,
 * sets AppState.refreshHome, and may open an AfterPayDialog whose invite button fires
 * ACTION_SHARE_WEB. The detail button and back both clear AppState.OrderID and fire ACTION_BACK,
 * and onDestroy clears it as well.
 */
package io.almezo.order;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.utils.Log;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.Basket;
import io.almezo.common.util.AfterPayDialog;
import io.almezo.models.Order;
import io.almezo.models.OrderResult;
import io.almezo.models.Product;
import io.almezo.models.Shop;

import java.text.DecimalFormat;
import java.util.List;

public class OrderPaySuccessFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "OrderFacePaySuccessFragment";
	/**
	 * Prints one or two decimals: 12 becomes "12.0", 0.5 becomes "0.5" and 3.456 becomes "3.46".
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
	private Order mOrder = new Order();
	private TextView DetailBtn, OrderPriceTv;
	private String mOrderID;
	private boolean IsBasket;
	/**
	 * The flag is stored under the literal key "IsBasket", not ARG_IS_BASKET; onCreate reads the
	 * same literal, so both must change together.
	 */
	public static OrderPaySuccessFragment newInstance(String orderID,boolean isbasket) {
		OrderPaySuccessFragment fragment = new OrderPaySuccessFragment();
		Bundle arg = new Bundle();
		arg.putString(OrderFragment.ARG_ORDER_ID, orderID);
		arg.putBoolean("IsBasket",isbasket);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without arguments, mOrderID stays null and IsBasket stays false, so no basket items are
		// removed and getData is called with a null ID.
		if (getArguments() != null) {
			mOrderID = getArguments().getString(OrderFragment.ARG_ORDER_ID);
			IsBasket=getArguments().getBoolean("IsBasket");
		}
		/**
		 * 播放提示声音
		 */
		successHint();

		// The order is requested once per creation, unlike the recharge screen, which requests it
		// again on every onResume.
		getData();
	}

	/**
	 * 支付成功播放声音
	 */
	private void successHint() {
		// TYPE_NOTIFICATION selects the device's default notification sound.
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// With no default notification sound only the sound is skipped.
		Ringtone r = RingtoneManager.getRingtone(this.getContext(), uri);
		if (r != null) {
			r.play();
		}

		// Vibrates for 500 milliseconds whether or not this was a basket payment.
		Vibrator vibrator = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500);
		Log.e("OrderPaySuccessFragment", "ggg");
		// Removes every product whose isSelect is true.
		if (IsBasket) {
			Log.e("OrderPaySuccessFragment", "nb");
			int size = Basket.getProducts().size();
			for (int i = 0; i < size; i++) {
				Product mProduct = Basket.getProducts().get(i);
				if (mProduct.isSelect) {
					List<Shop> mShops = Basket.getShops();
					for (int j = 0; j < mShops.size(); j++) {
						Shop Shop = mShops.get(j);
						// Only the first shop with a matching apiId is deselected; the product's
						// shop apiId must be non-null, or equals throws.
						if (mProduct.shop.apiId.equals(Shop.apiId)) {
							Shop.isSelect = false;
							break;
						}
					}
					Basket.removeProduct(mProduct);
					// Example: with [A selected, B selected, C], removing A at i=0 moves B to
					// index 0; size drops from 3 to 2, and i-- followed by the loop's i++
					// re-checks index 0.
					size--;
					// the removed product's slot is now taken by the next one
					i--;
				}
			}
			// Fired once after the loop, even when no product was selected.
			updateTabbar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_order_pay_success, container, false);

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
		// Clears the global current order ID before firing ACTION_BACK.
		AppState.OrderID = null;
		final Intent intent = new Intent(OrderFragment.ACTION_BACK);
		startIntent(intent);
		return true;
	}
	private void updateTabbar() {

		final Intent intent = new Intent(OrderFragment.ACTION_UPDATE_BASKET);
		startIntent(intent);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public boolean shouldShowToolbar() {
		return false;
	}

	private void getData() {
		AlmezoVolleyClient.with(getContext()).getMainOrder(mOrderID, new AlmezoApiHandler<OrderResult>() {
			@Override
			public void onSuccess(int statusCode, OrderResult data) {
				// Shows the formatted amount followed by the yuan sign; for example, a price of 12
				// shows as "12.0元".
				OrderPriceTv.setText(priceFormat.format(data.price) + "元");
				AppState.refreshHome = true;
				// The dialog opens only when the server sent a non-empty description and
				// getContext() is non-null, meaning the fragment is still attached.
				if (!TextUtils.isEmpty(data.description)  && getContext()  != null ) {
                    AfterPayDialog afterPayDialog = new AfterPayDialog(getContext(), data.description,new AfterPayDialog.OnGoInviteListener() {
                        @Override
                        public void goInvite() {
                            Intent intent = new Intent(OrderFragment.ACTION_SHARE_WEB);
                            startIntent(intent);
                        }
                    });
                    afterPayDialog.show();
                }
			}

			@Override
			public void onFailure(int statusCode, String error) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		// The detail button is the only view registered with this listener, and it acts as a
		// second back action.
		if (view.getId() == DetailBtn.getId()) {
			onBackClicked();
		}
	}

	@Override
	public void onDestroy() {
		// Also cleared here, so the ID is reset even when the screen is destroyed without a back
		// press.
		AppState.OrderID=null;
		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();
	}
}
