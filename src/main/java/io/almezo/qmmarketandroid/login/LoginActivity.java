/*
 * Hosts the login flow as a stack of fragments in R.id.container, starting with the SMS-code
 * login. Fragments report by name through onFragmentInteraction. That callback pushes the password
 * login, register, forgot-password or web screen, and on "LoginSuccess" ends the activity with
 * RESULT_OK. The toolbar title follows whichever fragment last resumed, and the up arrow acts as
 * back.
 */
package io.almezo.qmmarketandroid.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.login.ForgotFragment;
import io.almezo.login.LoginForCodeFragment;
import io.almezo.login.LoginFragment;
import io.almezo.login.RegisterFragment;
import io.almezo.map.WebFragment;
import io.almezo.qmmarketandroid.R;

/**
 * Hosts the login screens: the SMS-code login first, then password login, register and forgot
 * password as the fragments ask. Ends with RESULT_OK once a login has set AppState.User and Token.
 */
public class LoginActivity extends AppCompatActivity implements FragmentListener {

    /**
     * Request code that callers can use when starting this activity for a result.
     */
    public static final int REQUEST_CODE_LOGIN = 100;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragments, so the first fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            TransitionHelper.with(this).replace(LoginForCodeFragment.newInstance()).into(R.id.container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow does exactly what the back key does.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentAttached(String name) {
    }

    @Override
    public void onFragmentInteraction(String name, Intent data) {
        if ("LoginForPassword".equals(name)) {
            TransitionHelper.with(this).push(LoginFragment.newInstance()).into(R.id.container);
        } else if ("Register".equals(name)) {
            TransitionHelper.with(this).push(RegisterFragment.newInstance()).into(R.id.container);
        } else if ("Forgot".equals(name)) {
            TransitionHelper.with(this).push(ForgotFragment.newInstance()).into(R.id.container);
        } else if ("Web".equals(name)) {
            // data must carry the page address as "Url".
            TransitionHelper.with(this).push(WebFragment.newInstance(data.getStringExtra("Url"))).into(R.id.container);
        } else if ("LoginSuccess".equals(name)) {
            // The caller sees RESULT_OK. Leaving by back instead gives the activity's default
            // result, RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        } else if ("RegisterSuccess".equals(name) || "PasswordChangeSuccess".equals(name)) {
            // Back to the password login, which signs in with the new account's name and password.
            getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // A fresh password login is pushed after the pop above has cleared every back-stack
            // entry.
            LoginFragment login = LoginFragment.newInstance();
            TransitionHelper.with(this).push(login).into(R.id.container);
            // Runs the queued fragment transactions at once, so the new LoginFragment is in place
            // before it is given the username and password.
            getSupportFragmentManager().executePendingTransactions();
            // data must carry "Username" and "Password". A null data would throw here.
            login.onRegisterSuccess(data.getStringExtra("Username"), data.getStringExtra("Password"));
        }
    }

    @Override
    public void onFragmentInteraction(String name, Fragment fragment, Intent intent) {
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        // False tells the caller that no intent was handled here.
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        return false;
    }

    @Override
    public void onFragmentResumed(String name, Bundle bundle) {
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle bundle) {
        // Each resumed fragment sets the title, so going back shows the title of the fragment
        // returned to.
        mToolbar.setTitle(fragment.getTitle());
    }
}
