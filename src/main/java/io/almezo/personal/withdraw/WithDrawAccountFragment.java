/*
 * Lets the user withdraw earnings to their in-app account. On view creation it binds the amount
 * field and confirm button, starts a request that fills mRemain with the withdrawable balance,
 * then listens for taps. A tap checks the typed amount in order: present, whole number, nonzero,
 * not above mRemain. Only then does it send the withdraw request. The success callback shows a
 * toast, lowers mRemain and goes back.
 */
package io.almezo.personal.withdraw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.Result;
import io.almezo.personal.R;

public class WithDrawAccountFragment
    extends BaseFragment
    implements View.OnClickListener {

    public static final String TAG = WithDrawAccountFragment.class.getSimpleName();

    public static WithDrawAccountFragment newInstance() {
        return new WithDrawAccountFragment();
    }

    private EditText moneyEt;

    private TextView confirmBtn;

    /**
     * Withdrawable balance from the last getEarningCount reply. It stays 0.0 until that reply
     * arrives, so before then every positive amount fails the balance check in onClick.
     */
    private double mRemain;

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
        View rootView = inflater.inflate(R.layout.fragment_with_draw_account, container, false);
        bindViews(rootView);
        getData();
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        moneyEt = rootView.findViewById(R.id.money_et);
        confirmBtn = rootView.findViewById(R.id.confirm_btn);
    }

    private void attachListeners() {
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmBtn) {
            final String money = moneyEt.getText().toString();
            if (TextUtils.isEmpty(money)) {
                Toast.makeText(getActivity(), "请输入提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            final int price;
            try {
                // Only whole numbers are accepted: "12" gives 12, while "12.5" or letters throw
                // and show the format toast instead of sending anything.
                price = Integer.parseInt(money);
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "请正确输入提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // Zero is handled like empty input and gets the same prompt.
            if (price == 0) {
                Toast.makeText(getActivity(), "请输入提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            final Result result = new Result();
            result.total = price;
            // The int amount is compared with the double balance: with mRemain at 30.5, an amount
            // of 30 passes and 31 is rejected.
            if(price > mRemain) {
                Toast.makeText(getActivity(), "提现金额不能大于可提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // The second argument is 1 here and 0 in the Alipay fragment; apart from the toast
            // text, it is the only difference between the two withdraw calls.
            AlmezoVolleyClient.with(getContext()).actionWithdraw(result, 1, new AlmezoApiHandler<Result>() {
                @Override
                public void onSuccess(int statusCode, Result result) {
                    // The fragment may have been detached while the request was in flight; without
                    // this check the toast and onBackPressed would run against a null activity.
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "提现成功", Toast.LENGTH_SHORT).show();
                    // Lowers the local balance by the amount sent, so it matches the request until
                    // getData reloads it.
                    mRemain = mRemain - price;
                    getActivity().onBackPressed();
                }

                @Override
                public void onFailure(int errorCode, String exception) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "提现失败", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Public so WithDrawPagerFragment can reload the balance on resume. A failed request leaves
     * mRemain at its previous value.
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
    }
}
