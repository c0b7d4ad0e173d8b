/*
 * Runs a login screen that signs in with a phone number and an SMS code. Text watchers enable the
 * login button only for an 11-character number with a 6-character code, and show a clear button
 * beside whichever field has focus. Requesting a code starts a 60-second countdown: a background
 * Timer ticks into a Handler, and the Handler updates the button text. A login click passes the
 * agreement, network and field checks, then asks for the phone-state permission. The permission
 * callback builds the LoginModel, and a successful login chains into a user-info request that
 * saves the session and notifies the host through mListener.
 */
package io.almezo.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.data.DataStore;
import io.almezo.models.LoginModel;
import io.almezo.models.RegisterModel;
import io.almezo.models.Result;
import io.almezo.models.User;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class LoginForCodeFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    public static final String TAG = "LoginForCodeFragment";

    /**
     * UserName and VerifyNum hold the field text as last copied by afterTextChanged. UserName
     * stays null until the first edit, which the code-request check guards against.
     */
    private String UserName;
    private String VerifyNum;

    //UI
    private View mLoginBtn;
    private View mHintIcon;
    private TextView mHintTv;
    private TextView mLoginForPassword;
    private View mRegisterContract;
    private Button GetVerify;
    private EditText UserNameEt;
    private EditText VerifyNumEt;
    private View ClearBtn;
    private View ClearBtn2;
    private ProgressBar mProgressView;


    // 取值范围是0到60秒
    private long CONUT_DOWN_TIME = 60000;
    /**
     * Remaining countdown in milliseconds. initTimer resets it to CONUT_DOWN_TIME, and each
     * handler tick lowers it by 1000.
     */
    private long time;
    /**
     * The timer and its task are replaced on each code request and nulled by clearTimer, so null
     * means no countdown is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * strBefore is the idle button label; strAfter is appended to the remaining seconds while the
     * countdown runs.
     */
    private String strBefore = "获取验证码";
    private String strAfter = "秒后再次获取";


    public LoginForCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Cancels and nulls both objects so the next initTimer starts fresh. The null checks let it
     * run when nothing was scheduled, as onDestroy may.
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
     * Only builds the timer and task; the caller schedules them. The task runs on the Timer's own
     * thread, so it posts message 1 rather than touching the button.
     */
    private void initTimer() {
        time = CONUT_DOWN_TIME;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("倒计时", time / 1000 + "s");
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Each message shows the seconds first and then decrements. Starting from 60000, ticks display
     * 60 down to 0. The tick that shows 0 drives time to -1000, which re-enables the button,
     * restores its label and stops the timer, about 61 ticks in all.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetVerify.setText(time / 1000 + strAfter);
            time -= 1000;
            if (time < 0) {
                GetVerify.setEnabled(true);
                GetVerify.setText(strBefore);
                clearTimer();
            }
        }
    };




    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LoginForCodeFragment.
     */
    public static LoginForCodeFragment newInstance() {
        LoginForCodeFragment fragment = new LoginForCodeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login_for_code, container, false);

        mLoginBtn = view.findViewById(R.id.login_btn);
        GetVerify = view.findViewById(R.id.get_verify_code);
        UserNameEt = view.findViewById(R.id.register_username);
        VerifyNumEt = view.findViewById(R.id.register_verify_num);
        mProgressView = view.findViewById(R.id.login_progress);
        mRegisterContract = view.findViewById(R.id.register_contract);
        mLoginForPassword = view.findViewById(R.id.login_for_password_btn);
        mHintTv = view.findViewById(R.id.hint_tv);
        mHintIcon = view.findViewById(R.id.hint_icon);
        ClearBtn = view.findViewById(R.id.clear);
        ClearBtn2 = view.findViewById(R.id.clear2);


        // The fragment is the one watcher and listener for both fields, so each callback tells the
        // fields apart by focus or by id.
        UserNameEt.setOnFocusChangeListener(this);
        VerifyNumEt.setOnFocusChangeListener(this);
        UserNameEt.addTextChangedListener(this);
        VerifyNumEt.addTextChangedListener(this);

        mLoginBtn.setOnClickListener(this);
        GetVerify.setOnClickListener(this);
        mRegisterContract.setOnClickListener(this);
        mHintTv.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        ClearBtn.setOnClickListener(this);
        ClearBtn2.setOnClickListener(this);
        mLoginForPassword.setOnClickListener(this);

        // Starts disabled; afterTextChanged enables it once both lengths match.
        mLoginBtn.setEnabled(false);

        SpannableStringBuilder style = new SpannableStringBuilder("已阅读并同意《用户协议》、《免责声明》、《隐私政策》");
        // The string is 26 characters long. The span from index 6 to 26 colors everything after
        // the six-character lead-in, through to the end.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#e33030")),6, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mHintTv.setText(style);

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the focused field's clear button is updated. Clearing a field with setText(null)
        // also lands here and hides its button.
        if(UserNameEt.hasFocus()){
            if(UserNameEt.getText().toString().length() > 0)
                ClearBtn.setVisibility(View.VISIBLE);
            else
                ClearBtn.setVisibility(View.GONE);
        }
        if(VerifyNumEt.hasFocus()){
            if(VerifyNumEt.getText().toString().length() > 0)
                ClearBtn2.setVisibility(View.VISIBLE);
            else
                ClearBtn2.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for edits in either field and re-reads both. Example: an 11-digit number with a
        // 5-character code keeps the button disabled; typing the sixth character enables it.
        UserName = UserNameEt.getText().toString();
        VerifyNum = VerifyNumEt.getText().toString();
        if(UserName.length() == 11 && VerifyNum.length() == 6){
            mLoginBtn.setEnabled(true);
        }else{
            mLoginBtn.setEnabled(false);
        }
    }

    /**
     * Sends a RegisterModel. On success it reports "RegisterSuccess" with the entered username and
     * an empty password. On failure it re-enables the login button and shows the first server
     * error.
     */
    private void register(RegisterModel user){
        AlmezoVolleyClient.with(getContext()).register(user, new AlmezoApiHandler<RegisterModel>() {
            @Override
            public void onSuccess(int statusCode, RegisterModel data) {
                Log.i(TAG, "Success");
                if (data != null)
                    MobclickAgent.onProfileSignIn(data.username);
                if (data != null && getContext() != null) {
                    Toast toast = Toast.makeText(getContext(), "注册成功!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                Intent resultData = new Intent();
                resultData.putExtra("Username", UserName);
                resultData.putExtra("Password", "");
                // The host is notified even when data is null.
                mListener.onFragmentInteraction("RegisterSuccess", resultData);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                Log.e(TAG, String.valueOf(content));
                mLoginBtn.setEnabled(true);

                Gson gson = new Gson();
                Result result = gson.fromJson(content, Result.class);

                if (result.modelState != null && result.modelState.error != null && getContext() != null) {
                    Toast.makeText(getContext(), result.modelState.error.get(0).toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The login button is compared by reference; the other views are compared by id.
        if (v == mLoginBtn) {
            // Agreement is stored as the selected flag of mRegisterContract, which the hint icon
            // toggles.
            if (!mRegisterContract.isSelected()) {
                Toast.makeText(getActivity(), "请先阅读并同意隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }
            attemptLogin();
        }

        // 获取验证码
        if (v.getId() == R.id.get_verify_code) {
            // Uses the UserName copied in afterTextChanged rather than re-reading the field.
            if(UserName == null || UserName.length() != 11){
                if(getContext() != null)
                Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            // The button stays disabled until the countdown ends. Both callbacks are empty, so the
            // countdown runs whether the code request succeeds or fails.
            GetVerify.setEnabled(false);
            AlmezoVolleyClient.with(this).getPhoneCode(UserName,new AlmezoApiHandler<RegisterModel>() {
                @Override
                public void onSuccess(int statusCode, RegisterModel data) {

                }

                @Override
                public void onFailure(int statusCode, String content) {
                }
            });
            initTimer();
            // Shows 60 at once. The first scheduled tick, at delay 0, shows the same value before
            // decrementing.
            GetVerify.setText(time / 1000 + strAfter);
            timer.schedule(timerTask, 0, 1000);
        }


        if (v.getId() == ClearBtn.getId()) {
            // setText(null) empties the field and fires the watchers, which disable login and hide
            // the clear button.
            UserNameEt.setText(null);
        }

        if (v.getId() == ClearBtn2.getId()) {
            VerifyNumEt.setText(null);
        }

        // Hands navigation to the host, then hides the keyboard if the fragment is attached.
        if (v.getId() == mLoginForPassword.getId()) {
            Intent data = new Intent();
            mListener.onFragmentInteraction("LoginForPassword", data);
            if(getActivity() != null)
                KeyboardUtil.hideKeyboard(getActivity());
        }

        if (v.getId() == mHintTv.getId()) {
            Intent data = new Intent();
            data.putExtra("Url", "https://www.app-site.example/html/xy.html");
            // Asks the host to open the agreement page, passing its address under the key "Url".
            mListener.onFragmentInteraction("Web", data);
            if(getActivity() != null)
                KeyboardUtil.hideKeyboard(getActivity());
        }

        if (v.getId() == mHintIcon.getId()) {
            mRegisterContract.setSelected(!mRegisterContract.isSelected());
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The clear button is hidden on blur. On focus it is shown only when the field already has
        // text.
        if (v.getId() == UserNameEt.getId()) {
            if (!hasFocus) {
                ClearBtn.setVisibility(View.GONE);
            } else if (UserNameEt.getText().length() > 0) {
                ClearBtn.setVisibility(View.VISIBLE);
            }
        }
        if (v.getId() == VerifyNumEt.getId()) {
            if (!hasFocus) {
                ClearBtn2.setVisibility(View.GONE);
            } else if (VerifyNumEt
                    .getText().length() > 0) {
                ClearBtn2.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns true only when an active network exists and reports itself available. It relies on
     * the fragment being attached to an activity.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
            return manager.getActiveNetworkInfo().isAvailable();
        } else {
            return false;
        }

    }

    @Override
    public String getTitle() {
        return "登录";
    }

    /**
     * Checks run in this order: network, in-flight guard, field checks. Only when all pass is the
     * permission request made.
     */
    public void attemptLogin() {

        if (!isNetworkAvailable()) {
            Toast.makeText(getActivity(), "当前无网络", Toast.LENGTH_SHORT).show();
            return;
        }


        // A visible progress bar means a login is in flight. It stays visible from doLogin until
        // the login fails or the user-info request ends, so repeated clicks are ignored.
        if (mProgressView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Reset errors.
        UserNameEt.setError(null);
        VerifyNumEt.setError(null);

        // Store values at the time of the login attempt.
        String username = UserNameEt.getText().toString();
        String code = VerifyNumEt.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a username and, if one was entered, a valid code.
        if (TextUtils.isEmpty(username)) {
            UserNameEt.setError("请输入正确的手机号");
            focusView = UserNameEt;
            cancel = true;
        }
        // An empty code passes this check. Only a non-empty code shorter than six characters is
        // rejected here.
        if (!TextUtils.isEmpty(code) && !isPasswordValid(code)) {
            VerifyNumEt.setError("验证码错误");
            focusView = VerifyNumEt;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Request code 1 is matched in onRequestPermissionsResult, and the login proceeds
            // there whether or not the permission is granted.
            requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE
            }, 1);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("loginForCode",requestCode + " , " + Arrays.toString(grantResults) + " , " + PackageManager.PERMISSION_GRANTED);

        // Read the values entered for the login attempt.
        String username = UserNameEt.getText().toString();
        String code = VerifyNumEt.getText().toString();

        // With the grant, the device id is read. A SecurityException leaves imei null, and the
        // login still goes ahead.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            final TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String imei = null;
            try {
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
                Log.e(TAG, "getDeviceId", e);
            }
            LoginModel user = new LoginModel();
            user.username = username;
            user.code = code;
            user.deviceNo = imei;
            doLogin(user);
        }else{
            LoginModel user = new LoginModel();
            user.username = username;
            user.code = code;
            doLogin(user);
        }
    }

    /**
     * Requires a length of at least 6. attemptLogin applies it only to non-empty codes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    /**
     * Visibility doubles as the in-flight flag that attemptLogin checks.
     */
    public void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void doLogin(LoginModel user) {
        // Shown before the request starts. It is hidden by the failure branch below, or by
        // getUserInfo once that request ends.
        showProgress(true);
        AlmezoClient.with(this).loginForCode(user, new AlmezoApiHandler<LoginModel>() {
            @Override
            public void onSuccess(int statusCode, LoginModel data) {
                // The token and home-refresh flag go into AppState before getUserInfo runs. The
                // progress bar stays visible across both requests.
                AppState.Token  = data.token;
                AppState.refreshHome = true;
                getUserInfo();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                Gson gson = new Gson();
                Log.i("Login Result", statusCode + " : "+ content);
                // A null body is treated as a network problem: a toast appears and the code field
                // gets focus.
                if(content == null) {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    VerifyNumEt.requestFocus();
                    showProgress(false);
                }else {
                    Result result = null;
                    try {
                        result = gson.fromJson(content, Result.class);
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    if (result != null && result.modelState != null && result.modelState.error != null) {
                        // Only the first server error is shown, as an error on the code field.
                        VerifyNumEt.setError(result.modelState.error.get(0).toString());
                    }
                    VerifyNumEt.requestFocus();
                    showProgress(false);
                }
            }
        });
    }
    private void getUserInfo(){
        AlmezoVolleyClient.with(this).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, User data) {
                // Saves the username and the AppState token under preferences "QM" and fills
                // AppState and DataStore. It then notifies the host, and only after that commits
                // the editor synchronously.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Username", data.username);
                editor.putString("Token", AppState.Token);
                AppState.Username = data.username;
                AppState.User = data;
                AppState.IsLoggedIn = true;
                DataStore.from(getActivity()).StoreUser(data);
                showProgress(false);
                mListener.onFragmentInteraction("LoginSuccess", null);
                PackageInfo info = null;
                try {
                    info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    // Stores false under a key equal to the app's version name. A
                    // NameNotFoundException skips only this entry; the commit below still runs.
                    editor.putBoolean(info.versionName, false);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                editor.commit();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                showProgress(false);
            }
        });
    }

    @Override
    public void onResume() {
        // Hides the keyboard every time the screen resumes, before the superclass call.
        KeyboardUtil.hideKeyboard(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so that no ticks post to the handler after destruction.
        clearTimer();
    }
}
