/*
 * Shows a checkout screen for a single product. It loads the product and then the system delivery
 * fare from the API. The user can pick delivery or self pickup, change the quantity within stock,
 * edit the receiver address and submit an order. onResume calls getData, which resets the mode to
 * delivery, reads the stored user and chains the product request into the fare request. updateView
 * and the click handlers recompute the totals from mProduct, mFare, isSend and the quantity text,
 * charging the fare only for delivery below the free-fare threshold and striking the fare label
 * through otherwise. A successful order removes the selected basket items and opens the payment
 * screen with the new order id.
 */
package io.almezo.order.basket;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import androidx.appcompat.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.data.DataStore;
import io.almezo.models.Basket;
import io.almezo.models.Fare;
import io.almezo.models.NewOrderProduct;
import io.almezo.models.Order;
import io.almezo.models.OrderShop;
import io.almezo.models.Product;
import io.almezo.models.Result;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.order.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Every clickable view is wired to this fragment, so onClick below dispatches on the clicked
 * view's id.
 */
public class SubmitOrderFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "SubmitOrderFragment";

    @Override
    public String getTitle() {
        return "提交订单";
    }

    /**
     * Read from the arguments in onCreate under the "ProductID" key, so instances must be created
     * through newInstance.
     */
    private String mProductID;

    private Product mProduct;
    /**
     * Stays null until the fare request succeeds, and updateView does nothing while it is null. It
     * is set only inside the product callback, so a non-null fare implies mProduct is already
     * loaded.
     */
    private Fare mFare;
    private User mUser;

    private View mPayBtn;

    public View mHaveAddress, mHaveNoAddress;
    public TextView mReceiver, mPhone, mAddress;

    private ImageView mSendChecbox, mTakeChecbox;
    private TextView mFreeFareTv, mSendPrice, mSumPrice, mFareNote;


    private View mAddressBtn;

    private ImageView mAdd, mRemove ;
    private EditText mEditText;

    private TextView mShopName;
    private ImageView mShopImg;

    private TextView mProductName;
    private TextView mProductPrice;
    private TextView mProductSumPrice;


    /**
     * True for delivery and false for self pickup. getData resets it to delivery on every resume.
     */
    private boolean isSend;

    /**
     * The id goes into the arguments bundle so it is kept when the framework recreates the
     * fragment and is read back in onCreate.
     */
    public static SubmitOrderFragment newInstance(String productID) {
        SubmitOrderFragment fragment = new SubmitOrderFragment();
        Bundle args = new Bundle();
        args.putString("ProductID", productID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductID = getArguments().getString("ProductID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_submit_order, container, false);
        mPayBtn = rootView.findViewById(R.id.pay_btn);
        mHaveAddress = rootView.findViewById(R.id.prepay_have_address);
        mHaveNoAddress = rootView.findViewById(R.id.prepay_haveno_address);
        mReceiver = rootView.findViewById(R.id.receiver_txt);
        mPhone = rootView.findViewById(R.id.phone_txt);
        mAddress = rootView.findViewById(R.id.address_txt);

        mSendChecbox = rootView.findViewById(R.id.qm_send_checbox);
        mTakeChecbox = rootView.findViewById(R.id.i_take_checbox);

        mFreeFareTv = rootView.findViewById(R.id.free_Fare_tv);
        mSendPrice = rootView.findViewById(R.id.qm_send_price);

        mSumPrice = rootView.findViewById(R.id.sum_price);
        mFareNote = rootView.findViewById(R.id.send_price);

        mAddressBtn = rootView.findViewById(R.id.address_btn);

        mAdd = rootView.findViewById(R.id.add_btn);
        mRemove = rootView.findViewById(R.id.remove_btn);
        mEditText = rootView.findViewById(R.id.product_num_et);

        mShopName = rootView.findViewById(R.id.shop_name);
        mShopImg = rootView.findViewById(R.id.shop_img);

        mProductName = rootView.findViewById(R.id.product_name);
        mProductPrice = rootView.findViewById(R.id.product_price);

        mProductSumPrice = rootView.findViewById(R.id.product_sum_price);

        // Listeners are attached here, but data loads in onResume, so clicks before the product
        // arrives meet the null check at the top of onClick.
        initListener();
        return rootView;
    }

    private void initListener() {
        mPayBtn.setOnClickListener(this);
        mAddressBtn.setOnClickListener(this);
        mSendChecbox.setOnClickListener(this);
        mTakeChecbox.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mRemove.setOnClickListener(this);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so clearing the field leaves the last totals shown. Any
                // other text goes to Integer.parseInt, which throws NumberFormatException for text
                // that isn't an int.
                if (s.length() != 0) {
                    int num = Integer.parseInt(s.toString());
                    // This also runs for programmatic setText, including the "1" set in getData
                    // and the values set by the plus and minus buttons.
                    updateView(num);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Only after the product arrives is the fare requested, so the fare callback can read mProduct
     * without a null check.
     */
    private void getData() {
        isSend = true;
        mSendChecbox.setImageResource(R.drawable.icon_selected);
        mTakeChecbox.setImageResource(R.drawable.icon_unselected);
        mUser = DataStore.from(this).GetUser(AppState.Username);

        // The filled address block is shown only when receiver, telephone and address are all
        // present. Otherwise the prompt to add an address is shown.
        if (mUser != null && mUser.address != null && mUser.telephone != null && mUser.receiver != null) {
            mHaveAddress.setVisibility(View.VISIBLE);
            mHaveNoAddress.setVisibility(View.GONE);
            mAddress.setText("收货地址：" + mUser.address);
            mPhone.setText(mUser.telephone);
            mReceiver.setText("联系人：" + mUser.receiver);
        } else {
            mHaveAddress.setVisibility(View.GONE);
            mHaveNoAddress.setVisibility(View.VISIBLE);
        }

        AlmezoVolleyClient.with(this).getProduct(mProductID, new AlmezoApiHandler<Product>() {

            @Override
            public void onSuccess(int statusCode, Product response) {
                mProduct = response;
                mProductName.setText(mProduct.name);
                DecimalFormat priceFormat1 = new DecimalFormat("##0.0#");
                mProductPrice.setText(priceFormat1.format(mProduct.price));
                // Setting the quantity fires the text watcher, but on the first load mFare is
                // still null, so updateView does nothing. The totals here and in the fare callback
                // therefore assume a quantity of 1.
                mEditText.setText("1");
                mProductSumPrice.setText(priceFormat1.format(mProduct.price) );

                mShopName.setText(mProduct.shop.name);
                // Without a logo asset, the bundled grey logo is loaded instead.
                if (mProduct.shop.logoAsset != null) {
                    Glide.with(getContext()).load(mProduct.shop.logoAsset.remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mShopImg);
                } else {
                    Glide.with(getContext()).load(R.drawable.qm_logo_gray).diskCacheStrategy(DiskCacheStrategy.ALL).into(mShopImg);
                }

                AlmezoVolleyClient.with(getContext()).getSysFare(new AlmezoApiHandler<Fare>() {
                    @Override
                    public void onSuccess(int statusCode, Fare response) {
                        mFare = response;
                        mFreeFareTv.setText("(消费满" + mFare.freeMax + "元免配送费)");
                        mSendPrice.setText(mFare.fare + "元");

                        mFareNote.setText("(配送费:" + mFare.fare + ")");
                        // The pattern keeps one or two fraction digits, so 30 shows as 30.0 and
                        // 42.5 as 42.5.
                        DecimalFormat priceFormat = new DecimalFormat("##0.0#");
                        // Example: with price 30 and freeMax 25, 30 >= 25, so the fare is struck
                        // through and the total shows 30.0. With price 20, the total is 20 plus
                        // the fare.
                        if (mProduct.price >= mFare.freeMax) {
                            mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            mSumPrice.setText(priceFormat.format(mProduct.price));
                        } else {
                            mFareNote.setPaintFlags(mFareNote.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            mSumPrice.setText(priceFormat.format(mProduct.price + mFare.fare));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // The fragment may already be detached when the response arrives, so the
                        // toast needs a context.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Recomputes the payable total and the product line total for num units. It has an effect only
     * after the fare has loaded.
     */
    private void updateView(int num) {
        if (mFare != null) {
            DecimalFormat priceFormat = new DecimalFormat("##0.0#");
            BigDecimal bd;
            if (isSend) {
                // new BigDecimal on a floating price keeps its exact binary value. The subtotal is
                // compared with freeMax through compareTo, where -1 means below the threshold.
                bd = new BigDecimal(mProduct.price);
                bd  = bd.multiply(new BigDecimal(num));
                if (bd.compareTo(new BigDecimal(mFare.freeMax)) == -1) {
                    // Clearing the strike-through flag marks the fare as charged.
                    mFareNote.setPaintFlags(mFareNote.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    // Example: price 12.5, num 3, freeMax 40 and fare 5 give a subtotal of 37.5,
                    // below 40, so the total shows 42.5.
                    mSumPrice.setText(priceFormat.format(bd.add(new BigDecimal(mFare.fare))));
                } else {
                    mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mSumPrice.setText(priceFormat.format(bd));
                }
            } else {
                // Pickup never charges the fare, whatever the subtotal.
                mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                BigDecimal bd1 = new BigDecimal(mProduct.price);
                bd1  = bd1.multiply(new BigDecimal(num));
                mSumPrice.setText(priceFormat.format(bd1));
            }

            // The line total ignores both the fare and the delivery mode.
            bd = new BigDecimal(mProduct.price);
            bd  = bd.multiply(new BigDecimal(num));
            mProductSumPrice.setText(priceFormat.format(bd));
        }

    }

    @Override
    public void onClick(View v) {
        // Until the product loads, only the address button responds, because every other branch
        // reads mProduct.
        if (mProduct == null && v.getId() != mAddressBtn.getId()) {
            return;
        }
        if (v.getId() == mSendChecbox.getId()) {
            // Selecting the mode that is already active changes nothing.
            if (isSend) {
                return;
            }
            DecimalFormat priceFormat = new DecimalFormat("##0.0#");
            // An empty quantity counts as 0, which gives a subtotal of 0.
            int num = 0;
            if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                 num = Integer.parseInt(mEditText.getText().toString());
            }

            BigDecimal bd = new BigDecimal(mProduct.price);
            bd  = bd.multiply(new BigDecimal(num));
            // If the fare has not loaded yet, this falls to the else branch and shows the subtotal
            // without any fare.
            if (mFare != null && bd.compareTo(new BigDecimal(mFare.freeMax)) == -1) {
                mFareNote.setPaintFlags(mFareNote.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                mSumPrice.setText(priceFormat.format(bd.add(new BigDecimal(mFare.fare))));
            } else {
                mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mSumPrice.setText(priceFormat.format(bd));
            }
            isSend = true;
            mSendChecbox.setImageResource(R.drawable.icon_selected);
            mTakeChecbox.setImageResource(R.drawable.icon_unselected);
        }
        if (v.getId() == mTakeChecbox.getId()) {
            if (!isSend) {
                return;
            }
            // Switching to pickup strikes the fare through and shows only the goods subtotal.
            mFareNote.setPaintFlags(mFareNote.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            DecimalFormat priceFormat = new DecimalFormat("##0.0#");
            int num = 0;
            if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                num = Integer.parseInt(mEditText.getText().toString());
            }
            BigDecimal bd = new BigDecimal(mProduct.price);
            bd  = bd.multiply(new BigDecimal(num));
            mSumPrice.setText(priceFormat.format(bd));
            isSend = false;
            mSendChecbox.setImageResource(R.drawable.icon_unselected);
            mTakeChecbox.setImageResource(R.drawable.icon_selected);
        }

        if (v.getId() == mPayBtn.getId()) {
            // Receiver, telephone and address must all be non-empty before the quantity is
            // checked.
            if ((mUser == null || TextUtils.isEmpty(mUser.receiver) || TextUtils.isEmpty(mUser.telephone) || TextUtils.isEmpty(mUser.address)) && getContext() != null) {
                Toast.makeText(getContext(), "请先填写收货地址", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty or zero quantity, or one above stock, blocks submission.
            if (TextUtils.isEmpty(mEditText.getText().toString()) || Integer.parseInt(mEditText.getText().toString()) < 1) {
                Toast.makeText(getContext(), "数量不可为0", Toast.LENGTH_SHORT).show();
                return;
            }
            // mProduct.num is the stock count, the same bound the add button enforces.
            if (Integer.parseInt(mEditText.getText().toString()) > mProduct.num) {
                Toast.makeText(getContext(), "商品数量不能大于商品库存", Toast.LENGTH_SHORT).show();
                return;
            }
            // The payload carries one shop entry holding one product line. Only the ids, product
            // name and quantity are filled in.
            Order payload = new Order();
            if (isSend) {
                payload.isDelivery = true;
            } else {
                payload.isDelivery = false;
            }
            payload.receiver = mUser.receiver;
            payload.telephone = mUser.telephone;
            payload.address = mUser.address;
            payload.payType = "Alipay";
            Shop shop = mProduct.shop;
            OrderShop os = new OrderShop();
            os.shop = new Shop();
            os.shop.apiId = shop.apiId;
            NewOrderProduct nop = new NewOrderProduct();
            nop.product = new Product();
            nop.product.apiID = mProduct.apiID;
            nop.productName = mProduct.name;
            nop.num = Integer.parseInt(mEditText.getText().toString());
            os.orderProducts.items.add(nop);
            payload.orders.items.add(os);
            AlmezoVolleyClient.with(getContext()).creatMarketOrder(payload, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    int len = Basket.getProducts().size();
                    // After a removal, i and len are both decremented so that the element now at
                    // index i is checked next instead of being skipped.
                    for (int i = 0; i < len; i++) {
                        Product p = Basket.getProducts().get(i);
                        if (p.isSelect) {
                            Basket.removeProduct(p);
                            len--;
                            i--;
                        }
                    }
                    for (Product p : Basket.getProducts()) {
                        if (p.isSelect) {
                            Basket.removeProduct(p);
                        }
                    }
                    // The payment screen is opened by intent action, carrying the server-assigned
                    // order id.
                    Intent intent = new Intent("io.almezo.order.pay");
                    intent.putExtra("OrderID", response.apiID);
                    startIntent(intent);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    Gson gson = new Gson();
                    Result result = null;
                    try {
                        // The failure body is parsed as a Result. A body that isn't valid JSON is
                        // only logged, and no toast appears.
                        result = gson.fromJson(response, Result.class);
                    } catch (JsonParseException e) {
                        Log.e(TAG, "order failure body", e);
                    }
                    if (result != null && result.modelState != null && result.modelState.error != null && getContext() != null) {
                        // Only the first model-state error is shown.
                        Toast.makeText(getContext(), result.modelState.error.get(0).toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The dialog is not cancelable, so it closes only through its cancel button or a
        // successful confirm.
        if (v.getId() == mAddressBtn.getId()) {
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_prepay_edit_address);
            dialog.setCancelable(false);
            final EditText nameEt = dialog.findViewById(R.id.name_et);
            final EditText addressEt = dialog.findViewById(R.id.address_et);
            final EditText phoneEt = dialog.findViewById(R.id.telephone_et);

            // The user is re-read from storage, so the dialog starts from the stored values.
            mUser = DataStore.from(this).GetUser(AppState.Username);
            // Without a stored user the fields start empty and the confirm fills a new one.
            if (mUser == null) {
                mUser = new User();
                mUser.username = AppState.Username;
            }
            if (mUser.receiver != null) {
                nameEt.setText(mUser.receiver);
            }
            if (mUser.address != null) {
                addressEt.setText(mUser.address);
            }
            if (mUser.telephone != null) {
                phoneEt.setText(mUser.telephone);
            }

            View confim = dialog.findViewById(R.id.confirm);
            confim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameEt.getText().toString().trim();
                    String address = addressEt.getText().toString().trim();

                    String phone = phoneEt.getText().toString().trim();

                    // Checks run in the order name, phone, address, and only the first missing
                    // field is reported.
                    if (name != null && !TextUtils.isEmpty(name)) {
                        if (phone != null && !TextUtils.isEmpty(phone)) {
                            if (address != null && !TextUtils.isEmpty(address)) {
                                // The in-memory user is updated before the request. Storage and
                                // AppState are written only in onSuccess.
                                mUser.receiver = name;
                                mUser.address = address;
                                mUser.telephone = phone;
                                AlmezoVolleyClient.with(SubmitOrderFragment.this).updateUserAddress(name, address, phone, new AlmezoApiHandler<User>() {
                                    @Override
                                    public void onSuccess(int statusCode, User response) {
                                        DataStore.from(getActivity()).StoreUser(mUser);
                                        AppState.User = mUser;
                                        mHaveAddress.setVisibility(View.VISIBLE);
                                        mHaveNoAddress.setVisibility(View.GONE);
                                        mAddress.setText("收货地址：" + mUser.address);
                                        mPhone.setText(mUser.telephone);
                                        mReceiver.setText("联系人：" + mUser.receiver);
                                        // On failure the dialog stays open with the entered text,
                                        // so the user can retry or cancel.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(SubmitOrderFragment.this.getActivity(), "请先输入详细地址", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SubmitOrderFragment.this.getActivity(), "请先输入联系电话", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SubmitOrderFragment.this.getActivity(), "请先输入收货人名称", Toast.LENGTH_LONG).show();
                    }

                }
            });
            dialog.show();
            View cancel = dialog.findViewById(R.id.cancel_btn);
            // Cancel only dismisses the dialog; nothing is sent or stored.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (v.getId() == mAdd.getId()) {
            int num = 0;
            if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                num = Integer.parseInt(mEditText.getText().toString());
            }
            // Increments only while below stock. At the stock limit a toast is shown and the text
            // stays unchanged.
            if (num < mProduct.num) {
                num++;
                // setText also triggers the text watcher, which calls updateView with the same
                // number.
                mEditText.setText(""+num);
                updateView(num);
            } else {
                Toast.makeText(getContext(), "商品数量不能大于商品库存", Toast.LENGTH_SHORT).show();
            }

        }
        if (v.getId() == mRemove.getId()) {
            int num = 0;
            if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                num = Integer.parseInt(mEditText.getText().toString());
            }
            // This button never takes the quantity below 1. The field can still be typed empty or
            // 0, which the pay branch rejects.
            if (num > 1) {
                num--;
                mEditText.setText(""+num);
                updateView(num);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard that the quantity field or the address dialog may have opened.
        KeyboardUtil.hideKeyboard(getActivity());
    }
}
