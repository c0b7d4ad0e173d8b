/*
 * Shows the registration screen: it sends a phone verification code, counts down before another
 * can be sent, and submits the registration. Text callbacks cache the three inputs in fields and
 * enable the register button only when their lengths fit. A register click asks for the
 * phone-state permission; the permission result builds the RegisterModel from the cached fields,
 * adding the device id only when the permission is granted. A TimerTask on its own thread posts
 * every second to a Handler that updates the code button, and clearTimer stops both timer objects.
 * On success the typed username and password go to the host with "RegisterSuccess".
 */
package io.almezo.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.models.RegisterModel;
import io.almezo.models.Result;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends BaseFragment implements TextWatcher,View.OnClickListener,View.OnFocusChangeListener{

    public static final String TAG = "RegisterFragment";
    private EditText UserNameEt,VerifyNumEt,PassWordEt,InviteNumEt;
    private Button Register,GetVerify;
    /**
     * Set only in afterTextChanged, so they hold the last text seen and stay null until the first
     * edit.
     */
    private String UserName,VerifyNum,PassWord,InviteNum;
    private View ClearBtn,ClearBtn3,ClearBtn2;
    private TextView register_contract;
    /**
     * Both timer fields are null when no countdown runs; clearTimer resets them and initTimer
     * creates new ones.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Countdown length in milliseconds, so 60000 gives sixty one-second steps.
     */
    private long CONUT_DOWN_TIME = 60000;//倒数时间，毫秒
    /**
     * Remaining countdown in milliseconds, reduced by 1000 on each handler message.
     */
    private long time;
    private String strBefore = "获取验证码";//按钮变化前字符串
    private String strAfter = "秒后再次获取";//按钮变化后字符串
    private View mHintIcon;

    /**
     * Cancels the task and the timer and clears both fields so the next countdown starts fresh;
     * safe to call when neither exists.
     */
    private void clearTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Resets time and builds the objects but does not schedule them; the caller schedules the
     * task.
     */
    private void initTimer() {
        time = CONUT_DOWN_TIME;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("倒计时",time / 1000+"s");
                handler.sendEmptyMessage(1);
            }
        };
    }

    //实现Handler在主线程
    Handler handler = new Handler() {
        // Runs on the looper of the thread that created the fragment, since the TimerTask runs on
        // the timer thread and must not touch views. Each message shows the current seconds, then
        // takes off 1000. Trace: 60000 shows 60, down to 1000 showing 1; at 0 it shows 0, time
        // becomes -1000, -1000 / 1000 is -1, so the button is enabled, reset to its first text,
        // and the timer is cleared.
        @Override
        public void handleMessage(Message msg) {
            GetVerify.setText(time / 1000 + strAfter);
            time -= 1000;
            if ((time / 1000) < 0) {
                GetVerify.setEnabled(true);
                GetVerify.setText(strBefore);
                clearTimer();
            }
        }
    };

    /**
     * The arguments bundle is empty; the fragment needs no arguments.
     */
    public static RegisterFragment newInstance(){
        RegisterFragment fragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        Register = view.findViewById(R.id.register);
        GetVerify = view.findViewById(R.id.get_verify_code);
        UserNameEt = view.findViewById(R.id.register_username);
        VerifyNumEt = view.findViewById(R.id.register_verify_num);
        PassWordEt = view.findViewById(R.id.register_password);
        InviteNumEt = view.findViewById(R.id.register_invite_num);
        register_contract = view.findViewById(R.id.register_contract);
        ClearBtn = view.findViewById(R.id.clear);
        ClearBtn2 = view.findViewById(R.id.clear2);
        ClearBtn3 = view.findViewById(R.id.clear3);
        mHintIcon = view.findViewById(R.id.hint_icon);

        UserNameEt.setOnFocusChangeListener(this);
        VerifyNumEt.setOnFocusChangeListener(this);
        PassWordEt.setOnFocusChangeListener(this);

        UserNameEt.addTextChangedListener(this);
        VerifyNumEt.addTextChangedListener(this);
        PassWordEt.addTextChangedListener(this);
        Register.setOnClickListener(this);
        GetVerify.setOnClickListener(this);
        register_contract.setOnClickListener(this);

        ClearBtn.setOnClickListener(this);
        ClearBtn2.setOnClickListener(this);
        ClearBtn3.setOnClickListener(this);

        mHintIcon.setOnClickListener(this);
        return view;

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Re-reads all three fields on any edit, so the cached values and the button state match the
     * latest text. Example: 11-character username, 6-character code and 6-character password
     * enables the button; a 10-character username disables it.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        UserName=UserNameEt.getText().toString();
        VerifyNum=VerifyNumEt.getText().toString();
        PassWord=PassWordEt.getText().toString();

        if (UserName.length()==11&&VerifyNum.length()==6&&PassWord.length()>=6)
        {
            Register.setEnabled(true);
        } else {
            Register.setEnabled(false);
        }
    }

    /**
     * Only the focused field's clear button is updated.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        if (UserNameEt.hasFocus()) {
            if (UserNameEt.getText().toString().length() > 0) {
                ClearBtn.setVisibility(View.VISIBLE);
            } else {
                ClearBtn.setVisibility(View.GONE);
            }
        }
        if (VerifyNumEt.hasFocus()) {
            if (VerifyNumEt.getText().toString().length() > 0) {
                ClearBtn2.setVisibility(View.VISIBLE);
            } else {
                ClearBtn2.setVisibility(View.GONE);
            }
        }
        if (PassWordEt.hasFocus()) {
            if (PassWordEt.getText().toString().length() > 0) {
                ClearBtn3.setVisibility(View.VISIBLE);
            } else {
                ClearBtn3.setVisibility(View.GONE);
            }
        }
    }
    /**
     * On success the host gets the username and password the user typed, not those in the
     * response; a null response body triggers nothing.
     */
    private void register(RegisterModel model) {
        AlmezoVolleyClient.with(getContext()).register(model, new AlmezoApiHandler<RegisterModel>() {
            @Override public void onSuccess(int code, RegisterModel registerModel) {
                Log.i(TAG, "Success");
                if (registerModel != null) {
                    MobclickAgent.onProfileSignIn(registerModel.username);
                    Intent intent = new Intent();
                    intent.putExtra("Username", UserName);
                    intent.putExtra("Password", PassWord);
                    mListener.onFragmentInteraction("RegisterSuccess", intent);
                }
            }
            // Re-enables the register button that onClick disabled, so the user can retry. If the
            // body does not parse as a Result, only the log line is written.
            @Override public void onFailure(int code, String responseBody) {
                Log.e(TAG, String.valueOf(responseBody));
                Register.setEnabled(true);
                Result result = null;
                try {
                    result = new Gson().fromJson(responseBody, Result.class);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "parse error", e);
                }
                if ((result != null) && (result.modelState != null) && (result.modelState.error != null)) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), result.modelState.error.get(0).toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    /**
     * Registers with the cached UserName, PassWord and VerifyNum, so the values from the last text
     * edit are sent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {/*收到用户的选中结果*/
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);/*调用父类实现，必不可少*/
        Log.e("loginForCode", requestCode +" , " + Arrays.toString(grantResults) + " , " + PackageManager.PERMISSION_GRANTED);
        UserNameEt.getText().toString();
        VerifyNumEt.getText().toString();
        // Only request code 1 with a granted first result reads the device id; a denial or any
        // other code registers without deviceNo. A SecurityException leaves the id null.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {/*获取电话通讯的操作对象*/
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);/*读取设备识别码*/
            String deviceId = null;
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                Log.e(TAG, "getDeviceId", e);
            }
            Log.e(TAG, String.valueOf(deviceId));
            RegisterModel model = new RegisterModel();
            model.username = UserName;
            model.password = PassWord;
            model.confirmPassword = PassWord;
            model.code = VerifyNum;
            model.deviceNo=deviceId;
            register(model);
        }else {
            RegisterModel model = new RegisterModel();
            model.username = UserName;
            model.password = PassWord;
            model.confirmPassword = PassWord;
            model.code = VerifyNum;
            register(model);
        }
    }


    /**
     * Each branch checks the clicked id on its own; the register branch returns early when the
     * agreement toggle is not selected.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.register){
            if (!mHintIcon.isSelected()) {
                Toast.makeText(getActivity(), "请先阅读并同意隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabled until the register call fails, so a second tap cannot send another request.
            Register.setEnabled(false);
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        if(view.getId()==R.id.get_verify_code){
            // Checks the cached UserName, which is null until the first edit and must be 11
            // characters long.
            if(	UserName==null||UserName.length()!=11){
                if(getContext()!=null) {
                    Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            GetVerify.setEnabled(false);
            // Success changes nothing, so the countdown keeps running; failure stops it and
            // restores the button at once.
            AlmezoVolleyClient.with(RegisterFragment.this).getPhoneCode(UserName, new AlmezoApiHandler<RegisterModel>() {
                @Override
                public void onSuccess(int statusCode, RegisterModel response) {

                }

                @Override
                public void onFailure(int statusCode, String responseBody) {
                    clearTimer();
                    GetVerify.setEnabled(true);
                    GetVerify.setText(strBefore);
                }
            });
            //调用Timer,开启验证码倒计时
            initTimer();
            // The first value is shown before the first tick, and the immediate first tick shows
            // the same value again before counting down.
            GetVerify.setText(time / 1000 + strAfter);
            // Delay 0 and period 1000 ms give the one-second steps that handleMessage counts.
            timer.schedule(timerTask, 0, 1000);
        }

        if (view.getId() == ClearBtn.getId()) {
            UserNameEt.setText(null);
        }
        if (view.getId() == ClearBtn2.getId()) {
            VerifyNumEt.setText(null);
        }
        if (view.getId() == ClearBtn3.getId()) {
            PassWordEt.setText(null);
        }

        if (view.getId() == R.id.register_contract) {
            Intent intent = new Intent();
            intent.putExtra("Url", "https://www.agreement-host.example/html/xy.html");
            mListener.onFragmentInteraction("Web", intent);
            if (getActivity() != null) {
                KeyboardUtil.hideKeyboard(getActivity());
            }
        }

        // This toggle is the agreement state the register button requires.
        if (view.getId() == mHintIcon.getId()) {
            mHintIcon.setSelected(!mHintIcon.isSelected());
        }

    }


    /**
     * Losing focus always hides that field's clear button; gaining focus shows it only when the
     * field has text.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == UserNameEt.getId()) {
            if (!hasFocus) {
                ClearBtn.setVisibility(View.GONE);
            } else if (UserNameEt.getText().length() > 0) {
                ClearBtn.setVisibility(View.VISIBLE);
            }
        }

        if (view.getId() == PassWordEt.getId()) {
            if (!hasFocus) {
                ClearBtn3.setVisibility(View.GONE);
            } else if (PassWordEt.getText().length() > 0) {
                ClearBtn3.setVisibility(View.VISIBLE);
            }
        }
        if (view.getId() == VerifyNumEt.getId()) {
            if (!hasFocus) {
                ClearBtn2.setVisibility(View.GONE);
            } else if (VerifyNumEt.getText().length() > 0) {
                ClearBtn2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the countdown so that no further ticks are scheduled after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimer();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public String getTitle() {
        return "注册";
    }
}
