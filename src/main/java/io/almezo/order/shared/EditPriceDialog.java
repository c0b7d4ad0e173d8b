/*
 * Shows a seller's dialog for typing a new order price, sends it to the server and, once the
 * server accepts it, writes the price into the held Order. The constructor only stores the
 * activity, order and fragment. Show builds a fresh dialog on every call. The activity hosts the
 * dialog and its toasts, and the fragment is passed to AlmezoVolleyClient.with for the request.
 */
package io.almezo.order.shared;

import android.app.Activity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.models.Order;
import io.almezo.order.R;

/**
 * Seller's dialog for a new price of an order (dialog_order_edit_price). On success the order
 * takes the new price.
 */
public class EditPriceDialog {
    private Activity mActivity;
    private Order mOrder;
    private Fragment mFragment;

    public EditPriceDialog(Activity activity, Order order, Fragment fragment) {
        mActivity = activity;
        mOrder = order;
        mFragment = fragment;
    }

    public void Show() {
        // With no order there is nothing to edit, and mOrder.apiID below would throw, so no dialog
        // is shown.
        if (mOrder == null)
            return;
        final AppCompatDialog dialog = new AppCompatDialog(mActivity);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_edit_price);
        final EditText priceEt = dialog.findViewById(R.id.price_et);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = priceEt.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(mActivity, "请输入价格", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only price is set on this payload. It is a new Order, not mOrder, so the held
                // order stays unchanged until the server confirms.
                final Order payload = new Order();
                // Text such as "12.5" parses to 12.5. Input that is not a number gets the same
                // toast as empty input, and the dialog stays open.
                try {
                    payload.price = Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    Toast.makeText(mActivity, "请输入价格", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlmezoVolleyClient.with(mFragment).editOrderPrice(mOrder.apiID, payload, new AlmezoApiHandler<Order>() {
                    @Override
                    public void onSuccess(int statusCode, Order response) {
                        dialog.dismiss();
                        Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show();
                        // The held order takes the value that was sent, not one read from the
                        // response.
                        mOrder.price = payload.price;
                    }

                    // On failure the dialog stays open and the order keeps its old price.
                    @Override
                    public void onFailure(int statusCode, String response) {
                    }
                });
            }
        });
        dialog.show();
    }
}
