/*
 * Shows the password-login screen, checks the input, and signs the user in with two chained server
 * calls. attemptLogin runs the checks for network, a request already in flight, a non-empty
 * username and password length, then calls doLogin. On success doLogin stores the token and calls
 * getUserInfo, which saves the user and reports "LoginSuccess" to mListener. Visibility of the
 * progress view doubles as the busy flag: it is set before the first request and cleared on every
 * ending path of the chain. Clear buttons and the agreement toggle are driven by the click, text
 * and focus callbacks.
 */
package io.almezo.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.data.DataStore;
import io.almezo.models.LoginModel;
import io.almezo.models.Result;
import io.almezo.models.User;

/**
 * 登录Fragment
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener,TextWatcher,View.OnFocusChangeListener {
    public static final String TAG = "LoginFragment";

    private EditText mTextUsername;
    private EditText mTextPassword;
    private View mLoginButton;
    private TextView mRegisterButton;
    private TextView mForgotPassword;
    /**
     * Besides showing progress, VISIBLE here means a login request is in flight, and attemptLogin
     * returns early while it stays so.
     */
    private View mProgressView;
    private TextView mHintTv;
    private View ClearBtn3;
    /**
     * Its selected state acts as the agreement checkbox: mHintIcon toggles it and the login button
     * requires it, but onRegisterSuccess does not check it.
     */
    private View mRegisterContract;
    private View mHintIcon;
    private View ClearBtn;


    /**
     * The arguments bundle is empty, so the fragment needs no arguments to be recreated.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills both fields and logs in at once, skipping the agreement check in onClick; the view
     * must already exist, because the fields are only set in onCreateView.
     */
    public void onRegisterSuccess(String username,String password){
        mTextUsername.setText(username);
        mTextPassword.setText(password);
        attemptLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mTextUsername = view.findViewById(R.id.phone_num);
        // Puts the cursor after any text the field already holds, so typing appends to it.
        mTextUsername.setSelection(mTextUsername.getText().length());
        mTextPassword = view.findViewById(R.id.password);
        mTextPassword.setSelection(mTextPassword.getText().length());
        mLoginButton = view.findViewById(R.id.btn_login);
        mRegisterButton = view.findViewById(R.id.btn_register);
        mForgotPassword = view.findViewById(R.id.forget_password);
        mProgressView = view.findViewById(R.id.login_progress);
        ClearBtn = view.findViewById(R.id.clear);
        ClearBtn3 = view.findViewById(R.id.clear3);
        mRegisterContract = view.findViewById(R.id.register_contract);
        mHintTv = view.findViewById(R.id.hint_tv);
        mHintIcon = view.findViewById(R.id.hint_icon);

        mLoginButton.setOnClickListener(this);
        ClearBtn3.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
        mTextUsername.addTextChangedListener(this);
        mTextPassword.addTextChangedListener(this);
        ClearBtn.setOnClickListener(this);
        ClearBtn3.setOnClickListener(this);
        mTextUsername.setOnFocusChangeListener(this);
        mTextPassword.setOnFocusChangeListener(this);
        mRegisterContract.setOnClickListener(this);
        mHintTv.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);

        CharSequence str = "已阅读并同意《用户协议》、《免责声明》、《隐私政策》";
        SpannableStringBuilder  spanBuider = new SpannableStringBuilder(str);
        // The color starts at index 6, the first character after the six-character lead-in, so all
        // three bracketed document titles and the separators between them are red.
        spanBuider.setSpan(new ForegroundColorSpan(Color.parseColor("#e33030")),6, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        mHintTv.setText(spanBuider);
        return view;
    }


    /**
     * Each branch compares the clicked id on its own, with no else, so only the branch for that
     * view acts; the login branch returns early when the agreement is not accepted.
     */
    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick @ " + view);
        if (view.getId() == R.id.btn_login) {
            if (!mRegisterContract.isSelected()) {
                Toast.makeText(getActivity(), "请先阅读并同意隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }
            attemptLogin();
        }

        if (view.getId() == ClearBtn.getId()) {
            mTextUsername.setText(null);
        }

        if (view.getId() == ClearBtn3.getId()) {
            mTextPassword.setText(null);
        }

        if (view.getId() == R.id.btn_register) {
            mListener.onFragmentInteraction("Register", null);
            if (getActivity() != null) {
                KeyboardUtil.hideKeyboard(getActivity());
            }
        }
        if (view.getId() == R.id.forget_password) {
            mListener.onFragmentInteraction("Forgot", null);
            if (getActivity() != null) {
                KeyboardUtil.hideKeyboard(getActivity());
            }
        }

        // Tapping the agreement text asks the host, through a "Web" event, to open the agreement
        // page named by the "Url" extra.
        if (view.getId() == mHintTv.getId()) {
            Intent intent = new Intent();
            intent.putExtra("Url", "https://www.agreement-host.example/html/xy.html");
            mListener.onFragmentInteraction("Web", intent);
            if (getActivity() != null) {
                KeyboardUtil.hideKeyboard(getActivity());
            }
        }

        if (view.getId() == mHintIcon.getId()) {
            mRegisterContract.setSelected(!mRegisterContract.isSelected());
        }
    }

    /**
     * Returns false when there is no active network at all, and otherwise whether that network
     * reports itself available.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager connectivity = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }


    /**
     * Public so onRegisterSuccess can call it; the network check comes first, so an offline tap
     * shows only the toast and never touches the field errors.
     */
    public void attemptLogin() {

        if (!isNetworkAvailable()){

            Toast.makeText(getActivity(), "当前无网络", Toast.LENGTH_SHORT).show();

            return;
        }

        // A login request is already in progress
        if (mProgressView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Errors from an earlier attempt are cleared so that only problems found in this attempt
        // are shown.
        mTextUsername.setError(null);
        mTextPassword.setError(null);

        String username = mTextUsername.getText().toString();
        String password = mTextPassword.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(username)) {
            mTextUsername.setError(getString(R.string.error_required_username));
            focusView = mTextUsername;
            cancel = true;
        }
        // An empty password passes this check; only a non-empty password shorter than six
        // characters is marked. When both fields fail, the password field gets focus because it is
        // checked last.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mTextPassword.setError(getString(R.string.error_invalid_password));
            focusView = mTextPassword;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            doLogin(username, password);
        }
    }

    /**
     * Length is the only rule: "abcde" (5) fails, "abcdef" (6) passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    public void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Progress stays visible after a successful login until getUserInfo finishes, so repeated taps
     * cannot start a second login in between.
     */
    private void doLogin(final String username, String password) {
        showProgress(true);
        AlmezoClient.with(LoginFragment.this).login(username, password, new AlmezoApiHandler<LoginModel>() {
            @Override
            public void onSuccess(int statusCode, LoginModel response) {
                // The token is kept in AppState before getUserInfo runs.
                AppState.Token = response.token;
                AppState.refreshHome=true;
                getUserInfo();
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                Log.i("Login Result", statusCode + " : " + responseBody);
                if (responseBody == null){
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    mTextPassword.requestFocus();
                    showProgress(false);
                }else {
                    Result result = null;
                    try {
                        result = new Gson().fromJson(responseBody, Result.class);
                    } catch (JsonParseException e) {
                        Log.i("Login Result", "response body is not a Result", e);
                    }
                    // Only the first model-state error is shown, on the password field.
                    if ((result != null) && (result.modelState != null) && (result.modelState.error != null)) {
                        mTextPassword.setError(result.modelState.error.get(0).toString());
                    }
                    mTextPassword.requestFocus();
                    showProgress(false);
                }
            }
        });
    }

    /**
     * Second step of login. On failure only the progress is hidden, so the token set by doLogin
     * stays in AppState while IsLoggedIn is not set.
     */
    private void getUserInfo() {
        AlmezoVolleyClient.with(LoginFragment.this).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, User response) {
                // Username and token go to the "QM" preferences, but nothing is written until
                // commit below.
                SharedPreferences preferences = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Username", response.username);
                editor.putString("Token", AppState.Token);

                AppState.Username = response.username;
                AppState.User = response;
                AppState.IsLoggedIn = true;
                DataStore.from(getActivity()).StoreUser(response);

                showProgress(false);
                // The host is told of success before the editor is committed, so code it runs
                // straight away cannot yet read these preference values.
                mListener.onFragmentInteraction("LoginSuccess", null);
                try {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    // A key named after the installed version name is stored as false; if the
                    // package lookup fails, only that key is skipped and the rest is still
                    // committed.
                    editor.putBoolean(packageInfo.versionName, false);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                editor.commit();
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                showProgress(false);
            }
        });
    }

    @Override
    public String getTitle() {
        return "密码登录";
    }


    /**
     * Only the focused field's clear button is updated, so text set on an unfocused field does not
     * show its button; onFocusChange covers that when focus arrives.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mTextUsername.hasFocus()) {
            if (mTextUsername.getText().toString().length() > 0) {
                ClearBtn.setVisibility(View.VISIBLE);
            } else {
                ClearBtn.setVisibility(View.GONE);
            }
        }
        if (mTextPassword.hasFocus()) {
            if (mTextPassword.getText().toString().length() > 0) {
                ClearBtn3.setVisibility(View.VISIBLE);
            } else {
                ClearBtn3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Losing focus always hides the field's clear button; gaining focus shows it only when the
     * field has text.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == mTextUsername.getId()) {
            if (!hasFocus) {
                ClearBtn.setVisibility(View.GONE);
            } else if (mTextUsername.getText().length() > 0) {
                ClearBtn.setVisibility(View.VISIBLE);
            }
        }

        if (view.getId() == mTextPassword.getId()) {
            if (!hasFocus) {
                ClearBtn3.setVisibility(View.GONE);
            } else if (mTextPassword.getText().length() > 0) {
                ClearBtn3.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the keyboard while the activity is still reachable, before the superclass teardown
     * runs.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            KeyboardUtil.hideKeyboard(getActivity());
        }
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

}
