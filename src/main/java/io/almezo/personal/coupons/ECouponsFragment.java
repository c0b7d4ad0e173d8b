/*
 * A screen for topping up a coin balance in two ways: redeeming a coupon code for a phone number,
 * or choosing an amount from a server-loaded grid and paying through Alipay or WeChat. onCreate
 * reads the starting balance from its arguments and begins loading the amount list into the list
 * the adapter shares, and onCreateView then binds the views and listeners. Text watchers keep the
 * phone strings and the mCanClick/mCodeCanClick gates in step with the input fields, and onClick
 * checks those gates before it sends any recharge request. A money recharge creates an order on
 * the server and then opens a payment screen by implicit intent. For WeChat, a receiver registered
 * in the pay dialog opens a success screen with the stored order ID.
 */
package io.almezo.personal.coupons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.ToastUtil;
import io.almezo.models.Order;
import io.almezo.models.Recharge;
import io.almezo.models.RechargeList;
import io.almezo.models.Result;
import io.almezo.models.User;
import io.almezo.personal.R;
import io.almezo.personal.integral.RechargeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ECouponsFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {


    public static final String TAG = "ECouponsFragment";

    private View mRechargeByECoupons;
    private View mRechargeByEcouponsLayout;
    private View mRechargeByMoneyLayout;
    private View mRechargeTypeByEcouponsFlag;
    private View mRechargeByTypeMoneyTypeFlag;
    private View mDetailBtn;
    private EditText mPhoneEt;
    private EditText mCodePhoneEt;
    private EditText mCodeEt;
    private TextView mQmbCount;
    /**
     * Starting balance passed through newInstance. It is shown only until getUser replaces the
     * label text.
     */
    private int mQmbNum;
    private View mActionBack;
    private View mRechargeByMoneyBtn;
    private View mRechargeTypeByMoneyBtn;
    private View mRechargeTypeByEcouponsBtn;
    private View mActionRule;
    /**
     * Trimmed contents of the code, recharge-phone and code-phone fields, kept current by the text
     * watchers added in bindListener.
     */
    private String mCode;
    private String mPhone;

    private String mCodePhone;

    private RecyclerView mRecyclerView;
    /**
     * The same list object is handed to the adapter in onCreate, so changing it and calling
     * notifyDataSetChanged redraws the grid. After a tap, at most one item has isSelect set.
     */
    private ArrayList<Recharge> mList;
    private RechargeListAdapter mAdapter;
    /**
     * At most one receiver is registered at a time: a new WeChat choice unregisters the old one
     * first, and onDestroy unregisters the last one.
     */
    private android.content.BroadcastReceiver mBroadcastReceiver;
    /**
     * Set by the latest successful order creation and read by the WeChat receiver when a broadcast
     * arrives.
     */
    private String mOrderID;
    /**
     * Null until a grid item is tapped; the money button refuses to open the pay dialog while it
     * is null.
     */
    private Recharge mRecharge;
    /**
     * mCanClick gates grid taps and the money button, and mCodeCanClick gates the coupon button.
     * Both start true because the phone fields are prefilled in bindView.
     */
    private boolean mCanClick;
    private boolean mCodeCanClick;
    private TextView mRechargeHint;
    private TextView mCodeHint;

    /**
     * onCreate reads the balance back from the "qmbNum" argument that this factory stores.
     */
    public static ECouponsFragment newInstance(int qmbNum) {
        ECouponsFragment fragment = new ECouponsFragment();
        Bundle args = new Bundle();
        args.putInt("qmbNum", qmbNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQmbNum = getArguments().getInt("qmbNum");
        mList = new ArrayList<>();
        // The adapter is built here because getData starts before any view exists, and its
        // callback touches only mList and mAdapter.
        mAdapter = new RechargeListAdapter(getActivity(), mList);
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_e_coupons, container, false);
        bindView(view);
        bindListener();
        return view;
    }

    private void bindView(View view) {

        // Needed for onCreateOptionsMenu to be called and add the rule menu.
        setHasOptionsMenu(true);

        mRechargeByECoupons = view.findViewById(R.id.recharge_by_ecoupons_btn);
        mPhoneEt = view.findViewById(R.id.phone_et);
        mCodeEt = view.findViewById(R.id.code_tv);
        mCodePhoneEt = view.findViewById(R.id.code_phone_et);
        mRecyclerView = view.findViewById(R.id.recharge_list);
        mRechargeHint = view.findViewById(R.id.empty_hint_tv);
        mCodeHint = view.findViewById(R.id.code_empty_hint_tv);
        mDetailBtn = view.findViewById(R.id.detail_btn);
        mQmbCount = view.findViewById(R.id.qmb_count_tv);
        mRechargeByMoneyBtn = view.findViewById(R.id.recharge_by_money_btn);
        mRechargeTypeByMoneyBtn = view.findViewById(R.id.recharge_type_money_btn);
        mRechargeTypeByEcouponsBtn = view.findViewById(R.id.recharge_type_ecoupons_btn);
        mRechargeTypeByEcouponsFlag = view.findViewById(R.id.recharge_type_ecoupons_flag);
        mRechargeByTypeMoneyTypeFlag = view.findViewById(R.id.recharge_type_money_flag);
        mRechargeByMoneyLayout = view.findViewById(R.id.recharge_by_money_layout);
        mRechargeByEcouponsLayout = view.findViewById(R.id.recharge_by_ecoupons_layout);
        mActionBack = view.findViewById(R.id.action_back);
        mActionRule = view.findViewById(R.id.action_rule);

        mRecyclerView.setHasFixedSize(true);
        // Recharge amounts are laid out three per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(mAdapter);

        mQmbCount.setText("阡陌币:" + mQmbNum);
        // The watchers are added in bindListener, after this method, so these setText calls do not
        // fire them. That is why mPhone, mCodePhone and both gates are set by hand just below.
        mPhoneEt.setText(AppState.Username);
        mCodePhoneEt.setText(AppState.Username);
        mPhone = AppState.Username;


        mCodePhone = AppState.Username;
        mAdapter.setEnabled(true);
        mCanClick = true;
        mCodeCanClick = true;
        // The coupon tab starts selected, so tapping it again returns early in onClick. Which
        // layout is visible at first comes from the layout file, not from this code.
        mRechargeByMoneyBtn.setSelected(true);
        mRechargeTypeByEcouponsBtn.setSelected(true);

    }

    private void bindListener() {
        mAdapter.setItemClickListener(this);
        mRechargeByECoupons.setOnClickListener(this);
        mActionRule.setOnClickListener(this);
        mActionBack.setOnClickListener(this);
        mRechargeTypeByMoneyBtn.setOnClickListener(this);
        mRechargeTypeByEcouponsBtn.setOnClickListener(this);
        mRechargeByMoneyBtn.setOnClickListener(this);
        mDetailBtn.setOnClickListener(this);

        // Only afterTextChanged does work in each watcher; the other two callbacks are required by
        // the interface.
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onRechargePhoneAfterTextChanged(s);
            }
        });

        mCodePhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodePhoneAfterTextChanged(s);
            }
        });

        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                // The code itself is not checked here; the coupon button is gated only by the code
                // phone's length.
                mCode = s.toString().trim();

            }
        });

    }


    /**
     * Picks one of three states from the trimmed length. With 11 or more characters, clicks are
     * enabled and the server is asked whether the number is registered. With 1 to 10 characters,
     * for example "1380013" (7), a hint asking for 11 digits is shown and the grid is disabled.
     * When the field is empty, the hint is hidden and the grid is disabled. Length counts
     * characters, not digits. notifyDataSetChanged redraws the items with the new enabled state.
     */
    private void onRechargePhoneAfterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        mPhone = s.toString().trim();

        if (mPhone.length() >= 11) {
            mCanClick = true;
            checkPhone(mRechargeHint, mPhone);
            mAdapter.setEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else if (mPhone.length() > 0 && mPhone.length() < 11) {
            mCanClick = false;
            mRechargeHint.setText("请输入11位手机号");
            mRechargeHint.setVisibility(View.VISIBLE);
            mAdapter.setEnabled(false);
            mAdapter.notifyDataSetChanged();
        } else {
            mCanClick = false;
            mRechargeHint.setVisibility(View.INVISIBLE);
            mAdapter.setEnabled(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same three-way rule as the recharge phone, for the coupon section. No adapter is involved
     * because this section has no grid.
     */
    private void onCodePhoneAfterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        mCodePhone = s.toString().trim();
        if (mCodePhone.length() >= 11) {
            mCodeCanClick = true;
            checkPhone(mCodeHint, mCodePhone);
        } else if (mCodePhone.length() > 0 && mCodePhone.length() < 11) {
            mCodeCanClick = false;
            mCodeHint.setText("请输入11位手机号");
            mCodeHint.setVisibility(View.VISIBLE);
        } else {
            mCodeCanClick = false;
            mCodeHint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Appends the server's items without clearing first, and it runs only from onCreate. On
     * failure the grid stays empty with no message.
     */
    private void getData() {
        AlmezoVolleyClient.with(getContext()).getRechargeList(new AlmezoApiHandler<RechargeList>() {
            @Override
            public void onSuccess(int statusCode, RechargeList result) {
                if (result.items != null) {
                    mList.addAll(result.items);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {

            }
        });
    }

    private void getUser() {
        AlmezoVolleyClient.with(getContext()).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, User user) {
                // Replaces the starting balance with the server's current jf value.
                mQmbCount.setText("阡陌币:" + user.jf);
            }

            @Override
            public void onFailure(int statusCode, String err) {

            }
        });
    }

    /**
     * The view argument tells the callback which phone field the request belongs to, and the
     * result is written to that field's hint.
     */
    private void checkPhone(final TextView view, String phone) {
        AlmezoVolleyClient.with(getContext()).existPhone(phone, new AlmezoApiHandler<Result>() {
            @Override
            public void onSuccess(int statusCode, Result result) {
                // Drops stale answers. For example, typing an 11th character sends request A, and
                // typing a 12th sends request B. If A returns after that, its phone no longer
                // equals mPhone, so A cannot overwrite the hint.
                if (!phone.equals(view == mRechargeHint ? mPhone : mCodePhone)) {
                    return;
                }
                if (result.exist) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    // The hint says the number is not registered and will receive the amount once
                    // it registers after the recharge.
                    view.setText("该账号未注册,充值成功后注册此号码自动获得充值的金额");
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {

            }
        });
    }

    @Override
    public void onResume() {
        // Also called directly from the coupon success callback, so a successful redeem refreshes
        // the balance label.
        getUser();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity and a click matches at most one branch, so an early
        // return inside a branch skips only that branch's work.
        if (v == mRechargeByECoupons) {
            if (!mCodeCanClick) {
                return;
            }
            RechargeByCode(mCode);
        }

        if (v == mActionBack) {
            getFragmentManager().popBackStack();
        }
        if (v == mActionRule) {
            // The same rule page is opened from the options menu in onOptionsItemSelected.
            Intent intentRule = new Intent("io.almezo.personal.rule");
            intentRule.putExtra("url", "https://www.coinapp.example/html/pointrule.html");
            intentRule.putExtra("title", "规则");
            startIntent(intentRule);
        }
        if (v == mRechargeByMoneyBtn) {
            if (!mCanClick) {
                return;
            }
            if (mRecharge == null) {
                ToastUtil.toast(getContext(), "请先选择一个充值面额");
                return;
            }
            showDialog(mRecharge);
        }
        if (v == mRechargeTypeByMoneyBtn) {
            // Tab switch: nothing happens if this tab is already selected. Otherwise the
            // selection, layouts and flags are swapped. The hidden layout uses GONE and the hidden
            // flag uses INVISIBLE.
            if (mRechargeTypeByMoneyBtn.isSelected()) {
                return;
            }
            mRechargeTypeByMoneyBtn.setSelected(true);
            mRechargeTypeByEcouponsBtn.setSelected(false);
            mRechargeByEcouponsLayout.setVisibility(View.GONE);
            mRechargeByMoneyLayout.setVisibility(View.VISIBLE);
            mRechargeByTypeMoneyTypeFlag.setVisibility(View.VISIBLE);
            mRechargeTypeByEcouponsFlag.setVisibility(View.INVISIBLE);
        }
        if (v == mRechargeTypeByEcouponsBtn) {
            if (mRechargeTypeByEcouponsBtn.isSelected()) {
                return;
            }
            mRechargeTypeByMoneyBtn.setSelected(false);
            mRechargeTypeByEcouponsBtn.setSelected(true);
            mRechargeByEcouponsLayout.setVisibility(View.VISIBLE);
            mRechargeByMoneyLayout.setVisibility(View.GONE);
            mRechargeByTypeMoneyTypeFlag.setVisibility(View.INVISIBLE);
            mRechargeTypeByEcouponsFlag.setVisibility(View.VISIBLE);
        }
        if (v == mDetailBtn) {
            Intent intent = new Intent("io.almezo.personal.interalDetail");
            startIntent(intent);
        }
    }

    /**
     * recharge is captured by the listener, so the amount chosen when the dialog opened is the one
     * ordered, even if the grid selection changes later.
     */
    private void showDialog(final Recharge recharge) {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pay_type);
        dialog.setCancelable(true);
        final View alipay = dialog.findViewById(R.id.pay_type_alipay);
        final View wx = dialog.findViewById(R.id.pay_type_wx);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either option marks itself selected, starts the order for the captured recharge
                // and closes the dialog.
                if (v.getId() == alipay.getId()) {
                    alipay.setSelected(true);
                    RechargeBySelect(recharge, AppState.PAY_TYPE_ALIPAY);
                    dialog.dismiss();
                }
                if (v.getId() == wx.getId()) {
                    // Opening the dialog and choosing WeChat again would otherwise leave an
                    // earlier receiver registered alongside the new one.
                    if (mBroadcastReceiver != null) {
                        getActivity().unregisterReceiver(mBroadcastReceiver);
                    }
                    //注册广播
                    mBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // mOrderID is read when the broadcast arrives, not at registration.
                            // The receiver is registered before the order request, and
                            // RechargeBySelect fills in the ID on success.
                            Intent intentSuccess = new Intent("io.almezo.personal.rechargeSuccess");
                            intentSuccess.putExtra("OrderID", mOrderID);
                            startIntent(intentSuccess);
                        }
                    };
                    IntentFilter intentFilter = new IntentFilter("io.almezo.broadcast");
                    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the
                    // app.
                    ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, intentFilter,
                            ContextCompat.RECEIVER_NOT_EXPORTED);
                    wx.setSelected(true);
                    RechargeBySelect(recharge, AppState.PAY_TYPE_WEIXIN);
                    dialog.dismiss();
                }
            }
        };
        alipay.setOnClickListener(listener);
        wx.setOnClickListener(listener);
        dialog.show();
    }


    /**
     * Sends the code together with the code phone, not the recharge phone.
     */
    private void RechargeByCode(String code) {
        AlmezoVolleyClient.with(getContext()).rechargeByCoupon(code, mCodePhone, new AlmezoApiHandler<Result>() {
            @Override
            public void onSuccess(int statusCode, Result result) {
                Toast.makeText(getActivity(), "充值成功", Toast.LENGTH_SHORT).show();
                onResume();
            }

            @Override
            public void onFailure(int statusCode, String err) {
                // An HTTP error's message is already shown by the client.
                if (statusCode == 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), "充值失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Records an analytics event with the price both as a string in the map and as the event
     * value. The int cast drops any fractional part.
     */
    private void RechargeBySelect(final Recharge recharge, final String payType) {
        Map<String, String> map = new HashMap<>();
        map.put("sum", "" + recharge.price);
        MobclickAgent.onEventValue(getContext(), "czje", map, (int) recharge.price);
        final Order order = new Order();
        // The order is created for the money-section phone, mPhone.
        order.telephone = mPhone;
        order.rechargeId = recharge.apiID;
        order.payType = payType;
        AlmezoVolleyClient.with(getContext()).creatRechargeOrder(order, new AlmezoApiHandler<Order>() {
            @Override
            public void onSuccess(int statusCode, Order order) {
                // Stored before the payment screen starts so that the WeChat receiver can pass the
                // same ID to the success screen.
                mOrderID = order.apiID;
                if (payType.equals(AppState.PAY_TYPE_WEIXIN)) {
                    Log.e("OrderID", order.apiID);
                    Intent intent = new Intent("io.almezo.order.WxPay");
                    // Both payment intents carry a recharge flag and the order ID, and differ only
                    // in their action.
                    intent.putExtra("io.almezo.order.recharge", true);
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                } else if (payType.equals(AppState.PAY_TYPE_ALIPAY)) {
                    Intent intent = new Intent("io.almezo.order.Alipay");
                    intent.putExtra("io.almezo.order.recharge", true);
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                // An HTTP error's message is already shown by the client.
                if (statusCode == 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), "创建订单失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Single selection: every item is cleared, then the tapped one is marked and kept as
     * mRecharge. Taps are ignored while the phone gate is closed.
     */
    @Override
    public void onItemClick(View view, int position) {
        if(!mCanClick){
            return ;
        }
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isSelect = false;
        }
        mList.get(position).isSelect = true;
        mAdapter.notifyDataSetChanged();
        mRecharge = mList.get(position);
    }


    @Override
    public void onDestroy() {
        // Unregisters against the activity, which is where showDialog registered the receiver.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Hides the keyboard for each of the three fields. The null checks cover a pause before
        // onCreateView has bound them.
        if (mCodeEt != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCodeEt.getWindowToken(), 0);
        }
        if (mPhoneEt != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPhoneEt.getWindowToken(), 0);
        }
        if (mCodePhoneEt != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCodePhoneEt.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu whose rule item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_recharge_rule, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rule) {
            Intent intentRule = new Intent("io.almezo.personal.rule");
            intentRule.putExtra("url", "https://www.coinapp.example/html/pointrule.html");
            intentRule.putExtra("title", "规则");
            startIntent(intentRule);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return "阡陌币";
    }

    @Override
    public boolean shouldShowToolbar() {
        // The layout supplies its own back and rule views, which onClick handles.
        return false;
    }
}
