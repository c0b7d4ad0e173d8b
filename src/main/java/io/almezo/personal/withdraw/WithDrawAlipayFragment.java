/*
 * Lets the user withdraw earnings to a linked Alipay account, or link one if none is set. On view
 * creation it requests the balance and the full user profile in parallel, and the profile decides
 * whether the "set account" view or the account view is shown. Tapping action_set opens a dialog
 * that posts a new account and name, then swaps those views itself. The confirm button runs the
 * same amount checks as the account fragment before sending a withdraw request with 0 as its
 * second argument. The hint text comes from the static AppState.UserWithdraw, which is fetched
 * through getSysSet only while it is still empty.
 */
package io.almezo.personal.withdraw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.models.Result;
import io.almezo.models.SysSet;
import io.almezo.models.User;
import io.almezo.personal.R;

public class WithDrawAlipayFragment
    extends BaseFragment
    implements View.OnClickListener {

    public static final String TAG = WithDrawAlipayFragment.class.getSimpleName();

    public static WithDrawAlipayFragment newInstance() {
        return new WithDrawAlipayFragment();
    }

    private EditText moneyEt;

    private TextView confirmBtn;

    private TextView hintTv;

    /**
     * Balance from the latest getEarningCount reply. It is 0.0 until that reply arrives, so
     * earlier taps on confirm reject any positive amount.
     */
    private double mRemain;

    /**
     * mSetView and mAlipayView are shown one at a time: one is set VISIBLE and the other GONE,
     * both by getUserFull and after a successful account update.
     */
    private View mSetView;

    private View mAlipayView;

    private TextView mActionSet;

    /**
     * Profile from getUserFull. It is null until that reply arrives, so the dialog callback copies
     * the new account into it only when it is present.
     */
    private User mUser;

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_with_draw_alipay, container, false);
        bindViews(rootView);
        getData();
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        moneyEt = rootView.findViewById(R.id.money_et);
        confirmBtn = (TextView) rootView.findViewById(R.id.confirm_btn);
        hintTv = rootView.findViewById(R.id.withdraw_hint);
        mSetView = rootView.findViewById(R.id.set_view);
        mAlipayView = rootView.findViewById(R.id.alipay_view);
        mActionSet = rootView.findViewById(R.id.action_set);
        // The hint text is cached in static AppState, so only a fragment that finds it empty
        // requests it; later instances set it straight away.
        if (!TextUtils.isEmpty(AppState.UserWithdraw)) {
            hintTv.setText(AppState.UserWithdraw);
        } else {
            getSysSet();
        }
    }

    private void attachListeners() {
        confirmBtn.setOnClickListener(this);
        mActionSet.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a fresh dialog on every call. Its cancel and confirm buttons share one listener that
     * branches on the view id.
     */
    private void SetAlipay(){
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_account);
        dialog.setCancelable(true);
        View cancelBtn = dialog.findViewById(R.id.cancel_btn);
        View confirmBtn = dialog.findViewById(R.id.confirm_btn);
        final EditText alipayAccount = dialog.findViewById(R.id.alipay_account_et);
        final EditText alipayName = dialog.findViewById(R.id.alipay_name_et);
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.cancel_btn){
                    dialog.dismiss();
                }
                if(v.getId() == R.id.confirm_btn){
                    final User user = new User();
                    final String accountString = alipayAccount.getText().toString();
                    final String namestring = alipayName.getText().toString();
                    // The account is checked before the name, so when both are empty only the
                    // account toast shows. The User sent carries just these two fields.
                    if (accountString!=null&&accountString.length()>0){
                        user.alipayAccount = accountString;
                        if(namestring!=null&&namestring.length()>0){
                            user.alipayName = namestring;
                        }else{
                            Toast.makeText(getActivity(), "请正确输入支付宝姓名", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        Toast.makeText(getActivity(), "请正确输入支付宝账号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlmezoVolleyClient.with(getContext()).setAlipayAccount(user, new AlmezoApiHandler<User>() {
                        @Override
                        public void onSuccess(int statusCode, User result) {
                            Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                            // Switches to the account view without reloading the profile, and
                            // copies the new values into mUser so the local copy matches what was
                            // sent.
                            mSetView.setVisibility(View.GONE);
                            mAlipayView.setVisibility(View.VISIBLE);
                            if (mUser != null) {
                                mUser.alipayAccount = accountString;
                                mUser.alipayName = namestring;
                            }
                            // The dialog is dismissed only on success; on failure it stays open so
                            // the user can correct the input and retry.
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int errorCode, String exception) {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        cancelBtn.setOnClickListener(ocl);
        confirmBtn.setOnClickListener(ocl);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // action_set and confirm are distinct views, so at most one of these two branches runs per
        // tap.
        if(v == mActionSet){
            SetAlipay();
        }
        if (v == confirmBtn) {
            final String money = moneyEt.getText().toString();
            if (TextUtils.isEmpty(money)) {
                Toast.makeText(getActivity(), "请输入提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            final int price;
            try {
                // Same validation chain as the account fragment: whole numbers only, zero
                // rejected, and the amount must not exceed mRemain.
                price = Integer.parseInt(money);
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "请正确输入提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            if (price == 0) {
                Toast.makeText(getActivity(), "请输入提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            final Result result = new Result();
            result.total = price;
            if(price > mRemain) {
                Toast.makeText(getActivity(), "提现金额不能大于可提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes 0 as the second argument where the account fragment passes 1; the toast
            // wording also differs.
            AlmezoVolleyClient.with(getContext()).actionWithdraw(result, 0,  new AlmezoApiHandler<Result>() {
                @Override
                public void onSuccess(int statusCode, Result result) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "申请提现成功", Toast.LENGTH_SHORT).show();
                    // The local balance is lowered before leaving. The pager's onResume calls
                    // getData again whenever it resumes while this fragment exists.
                    mRemain = mRemain - price;
                    getActivity().onBackPressed();
                }

                @Override
                public void onFailure(int errorCode, String exception) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "申请提现失败", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    private void getSysSet() {
        // On success the value is stored in AppState so later instances skip this request. A null
        // result or a failure leaves the hint as laid out.
        AlmezoVolleyClient.with(this).getSysSet(new AlmezoApiHandler<SysSet>() {

            @Override
            public void onSuccess(int statusCode, SysSet result) {
                if (result != null) {
                    AppState.UserWithdraw = result.userWithdraw;
                    hintTv.setText(AppState.UserWithdraw);
                }
            }

            @Override
            public void onFailure(int errorCode, String exception) {

            }
        });
    }


    /**
     * Starts two independent requests whose replies can arrive in either order; each reply writes
     * only its own state.
     */
    public void getData(){
        AlmezoVolleyClient.with(getContext()).getEarningCount(new AlmezoApiHandler<Result>() {
            @Override
            public void onSuccess(int statusCode, Result result) {
                mRemain = result.remain;
            }

            @Override
            public void onFailure(int errorCode, String exception) {

            }
        });
        AlmezoVolleyClient.with(getContext()).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, User result) {
                if(result != null)
                {
                    mUser = result;
                    // A profile missing either the Alipay name or the account counts as unlinked
                    // and shows the set view.
                    if(mUser.alipayName == null || mUser.alipayAccount == null){
                        mSetView.setVisibility(View.VISIBLE);
                        mAlipayView.setVisibility(View.GONE);
                    }else{
                        mSetView.setVisibility(View.GONE);
                        mAlipayView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String exception) {

            }
        });
    }
}
