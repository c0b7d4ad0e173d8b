/*
 * Drives a password-reset form where the user enters an 11-character account name, a 6-character
 * code and a new password, then submits them through AlmezoVolleyClient.forget. One set of
 * listener methods serves all three fields. afterTextChanged caches the field values that onClick
 * later sends and decides whether Submit is enabled. Requesting a code starts a one-second Timer
 * whose ticks reach the Handler, which counts the button label down and re-enables it when the
 * time runs out. On success the name and password go to the host through mListener.
 */
package io.almezo.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.models.RegisterModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for resetting the password with a phone verification code.
 */
public class ForgotFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    public static final String TAG = "ForgotFragment";

    private Button Submit;
    private Button GetVerify;
    private EditText UserNameEt;
    private EditText VerifyNumEt;
    private EditText PassWordEt;
    private String UserName;
    private String VerifyNum;
    private String PassWord;
    private View ClearBtn;
    private View ClearBtn2;
    private View ClearBtn3;

    /**
     * Countdown length in milliseconds; initTimer copies it into time, so each code request
     * restarts from 60 seconds.
     */
    private long CONUT_DOWN_TIME = 60*1000;
    private long time;
    private Timer timer;
    private TimerTask timerTask;
    private String strBefore="获取验证码";
    private String strAfter="秒后再次获取";

    /**
     * Cancels and nulls both the task and the timer, so a second call does nothing and the next
     * initTimer starts from a fresh Timer.
     */
    private void clearTimer(){
        if(timerTask!=null){

            timerTask.cancel();
            timerTask=null;
        }
        if(timer!=null) {
            timer.cancel();
            timer=null;
        }
    }
    /**
     * Resets time and builds a new Timer and task, but does not schedule them; onClick calls
     * schedule right after.
     */
    private void initTimer(){
        time=CONUT_DOWN_TIME;
        timer=new Timer();
        timerTask=new TimerTask() {
            @Override
            public void run() {
                Log.i("倒计时",time/1000+"s");
                // The task runs on the Timer's own thread, so it only posts a message and leaves
                // the button update to the Handler.
                handler.sendEmptyMessage(1);
            }
        };
    }
    // Updates the countdown on the verify button once per second
    Handler handler=new Handler() {
        public void handleMessage(Message msg) {
            // Shows the value before decrementing: the first tick shows 60, and the 61st tick
            // shows 0, drops time to -1000 and restores the button.
            GetVerify.setText(time/1000 + strAfter);
            time -= 1000;
            if (time < 0) {
                GetVerify.setEnabled(true);
                GetVerify.setText(strBefore);
                clearTimer();

            }
        };
    };

    public ForgotFragment() {
        // Required empty public constructor
    }

    public static ForgotFragment newInstance() {
        ForgotFragment fragment = new ForgotFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public String getTitle() {
        return "重置密码";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout=inflater.inflate(R.layout.fragment_forgot, container, false);
        Submit=layout.findViewById(R.id.submit);
        GetVerify=layout.findViewById(R.id.get_verify_code);
        UserNameEt=layout.findViewById(R.id.register_username);
        VerifyNumEt=layout.findViewById(R.id.register_verify_num);
        PassWordEt=layout.findViewById(R.id.register_password);

        ClearBtn=layout.findViewById(R.id.clear);
        ClearBtn2=layout.findViewById(R.id.clear2);
        ClearBtn3=layout.findViewById(R.id.clear3);
        UserNameEt.addTextChangedListener(this);
        VerifyNumEt.addTextChangedListener(this);
        PassWordEt.addTextChangedListener(this);
        Submit.setOnClickListener(this);
        GetVerify.setOnClickListener(this);
        ClearBtn.setOnClickListener(this);
        ClearBtn2.setOnClickListener(this);
        ClearBtn3.setOnClickListener(this);
        UserNameEt.setOnFocusChangeListener(this);
        VerifyNumEt.setOnFocusChangeListener(this);
        PassWordEt.setOnFocusChangeListener(this);

        return layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the focused field's clear button is updated, because the same listener is attached
        // to all three fields.
        if(UserNameEt.hasFocus())
        {
            if(UserNameEt.getText().toString().length()>0){
                ClearBtn.setVisibility(View.VISIBLE);
            }
            else ClearBtn.setVisibility(View.GONE);
        }
        if(VerifyNumEt.hasFocus())
        {
            if(VerifyNumEt.getText().toString().length()>0){
                ClearBtn2.setVisibility(View.VISIBLE);
            }
            else ClearBtn2.setVisibility(View.GONE);
        }
        if(PassWordEt.hasFocus())
        {
            if(PassWordEt.getText().toString().length()>0){
                ClearBtn3.setVisibility(View.VISIBLE);
            }
            else ClearBtn3.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rereads all three fields on every edit, whichever one changed; these cached values are
        // what onClick sends.
        UserName=UserNameEt.getText().toString();
        VerifyNum=VerifyNumEt.getText().toString();
        PassWord=PassWordEt.getText().toString();
        // For example an 11-character name, a 6-character code and a 5-character password leave
        // Submit disabled until one more password character is typed.
        if(UserName.length()==11 && VerifyNum.length()==6 && PassWord.length()>=6)
        {
            Submit.setEnabled(true);
        }
        else Submit.setEnabled(false);
    }



    @Override
    public void onClick(View view)
    {
        if(view.getId()==R.id.submit) {
            // Disabled before the request so it cannot be sent twice; only the failure path turns
            // it back on.
            Submit.setEnabled(false);
            AlmezoVolleyClient.with(this).forget(UserName, PassWord, VerifyNum,
                    new AlmezoApiHandler<RegisterModel>() {
                        @Override
                        public void onFailure(int statusCode, String errorStr) {
                            Submit.setEnabled(true);
                            Log.i(TAG, "Error Str:" + errorStr);
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "验证码错误或已过期，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onSuccess(int statusCode, RegisterModel registerModel) {
                            Intent intent=new Intent();
                            intent.putExtra("Username",UserName);
                            intent.putExtra("Password",PassWord);
                            Log.e("UserName and PassWord",UserName);
                            // Hands the name and new password to the host through mListener,
                            // inherited from BaseFragment.
                            mListener.onFragmentInteraction("PasswordChangeSuccess",intent);
                        }
                    });
        }
        // Separate ifs rather than else-if: each branch compares the clicked view's id on its own.
        if(view.getId()==ClearBtn.getId())
        {
            // Clearing the text fires the TextWatcher, which hides the clear button and disables
            // Submit.
            UserNameEt.setText(null);
        }
        if(view.getId()==ClearBtn2.getId())
        {
            VerifyNumEt.setText(null);
        }
        if(view.getId()==ClearBtn3.getId())
        {
            PassWordEt.setText(null);
        }
        if(view.getId()==R.id.get_verify_code)
        {
            // UserName stays null until the first text change, so the null check covers a click
            // before any typing.
            if(UserName!=null&& UserName.length()==11) {
                GetVerify.setEnabled(false);

                AlmezoVolleyClient.with(this).getPhoneCode(UserName, new AlmezoApiHandler<RegisterModel>() {
                    @Override
                    public void onFailure(int statusCode, String errorStr) {
                        // Stops the countdown and restores the label so the user can ask for a
                        // code again at once.
                        clearTimer();
                        GetVerify.setEnabled(true);
                        GetVerify.setText(strBefore);

                    }

                    @Override
                    public void onSuccess(int statusCode, RegisterModel registerModel)
                    {

                    }

                });
                // The countdown starts right away, without waiting for the request to return; a
                // failure later cancels it.
                initTimer();
                // Sets the label at once, and the delay of 0 makes the first tick run immediately
                // after.
                GetVerify.setText(time / 1000 + strAfter);
                timer.schedule(timerTask, 0, 1000);
            }
            else
            {
                if(getContext()!=null) {
                    Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so no more ticks reach the Handler once the fragment is destroyed.
        clearTimer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if(view.getId()==UserNameEt.getId())
        {
            // Mirrors onTextChanged: losing focus always hides the clear button, and gaining it
            // shows the button only if the field has text.
            if(!b){
                ClearBtn.setVisibility(View.GONE);
            }
            else {
                if(UserNameEt.getText().length()>0)
                    ClearBtn.setVisibility(View.VISIBLE);
            }
        }
        if(view.getId()==PassWordEt.getId())
        {
            if(!b){
                ClearBtn3.setVisibility(View.GONE);
            }
            else {
                if(PassWordEt.getText().length()>0)
                    ClearBtn3.setVisibility(View.VISIBLE);
            }
        }
        if(view.getId()==VerifyNumEt.getId())
        {
            if(!b){
                ClearBtn2.setVisibility(View.GONE);
            }
            else {
                if(VerifyNumEt.getText().length()>0)
                    ClearBtn2.setVisibility(View.VISIBLE);
            }
        }
    }
}
