/*
 * Tests the login flow of a logged-out MainActivity. Tapping the personal tab makes MainActivity
 * start LoginActivity for a result, and each test builds that LoginActivity from the captured
 * intent. The tests cover code login, including handing the result back so MainActivity stores the
 * session and restores a saved basket. They also cover the input checks and server errors on the
 * code and password screens, registering a new account, and resetting a forgotten password. The
 * screens are fragments swapped in the login activity's container, so views are looked up in the
 * top fragment. The backend is read for the SMS codes it sent and the passwords it stored.
 */
package io.almezo.qmmarketandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.login.ForgotFragment;
import io.almezo.login.LoginFragment;
import io.almezo.login.RegisterFragment;
import io.almezo.map.WebFragment;
import io.almezo.models.Product;
import io.almezo.models.ProductSku;
import io.almezo.models.Shop;
import io.almezo.qmmarketandroid.login.LoginActivity;

/** The four login screens, reached from the personal tab of a logged-out MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Phone number of the seed user, which the backend already treats as registered.
     */
    private static final String USER = "13800000000";

    private Backend mBackend;
    /**
     * Kept so the main activity can be paused and resumed around the delivered login result.
     */
    private ActivityController<MainActivity> mMainController;
    /**
     * The intent MainActivity used to start login; it must be passed back with the result.
     */
    private Intent mLoginRequest;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        ShellTest.resetTransitions();
        // Granted before any activity starts, so screens that check this permission find it held.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    private LoginActivity openLogin() {
        // setup takes the activity through create, start and resume.
        mMainController = Robolectric.buildActivity(MainActivity.class).setup();
        ShellTest.tab(mMainController.get(), R.id.tab_personal);
        // The intent of the activity MainActivity started for a result after the tab click is both
        // the login screen's input and the key for returning its result.
        mLoginRequest = ShellTest.nextLogin(mMainController.get()).intent;
        return Robolectric.buildActivity(LoginActivity.class, mLoginRequest).setup().get();
    }

    /** A view of the screen on top (earlier screens stay in the tree, hidden). */
    private static View view(FragmentActivity a, int id) {
        return top(a).getView().findViewById(id);
    }

    private static Fragment top(FragmentActivity a) {
        // findFragmentById returns the fragment most recently added to the container, which is the
        // visible screen, while earlier ones stay hidden.
        TestApp.waitFor(() -> true);
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(FragmentActivity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static void click(FragmentActivity a, int id) {
        view(a, id).performClick();
    }

    /**
     * Types the phone and taps get-code, then waits until the backend has recorded an SMS code for
     * that number and returns it. The code, register and forgot screens all use these field ids.
     */
    private String requestCode(FragmentActivity a, String phone) {
        type(a, R.id.register_username, phone);
        click(a, R.id.get_verify_code);
        TestApp.waitFor(() -> mBackend.lastSmsCode(phone) != null);
        return mBackend.lastSmsCode(phone);
    }

    private static String other(String code) {
        // Gives a six-digit code that differs from the sent one: 222222 if the sent code is
        // 111111, otherwise 111111.
        return code.equals("111111") ? "222222" : "111111";
    }

    private static void assertLoggedInAs(LoginActivity login, String username) {
        // A successful login finishes its activity; it must then report RESULT_OK, and AppState
        // must hold the user and a token.
        TestApp.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(username, AppState.User.username);
        assertNotNull(AppState.Token);
    }

    @Test
    public void codeLoginReturnsTheSessionAndTheBasketComesBack() {
        // Builds a saved basket of one product with quantity 3, stored as JSON under the user's
        // name in the QM preferences; the badge checked at the end must show it restored.
        Product p = new Product();
        p.apiID = "7";
        p.sku = new ProductSku();
        p.sku.apiID = "71";
        p.shop = new Shop();
        p.shop.apiId = "1";
        p.basketNum = 3;
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences qm = app.getSharedPreferences("QM", Context.MODE_PRIVATE);
        // commit writes synchronously, so the entry exists before the app reads it.
        qm.edit().putString(USER, new Gson().toJson(Collections.singletonList(p))).commit();

        LoginActivity login = openLogin();
        String code = requestCode(login, USER);
        type(login, R.id.register_verify_num, code);
        // hint_icon ticks the privacy policy agreement; without it the login button only shows a
        // toast, as the next test checks.
        click(login, R.id.hint_icon);
        click(login, R.id.login_btn);
        assertLoggedInAs(login, USER);

        // The activity is paused before the result is delivered and resumed after, as when it
        // returns from an activity it started.
        MainActivity main = mMainController.pause().get();
        shadowOf(main).receiveResult(mLoginRequest, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        mMainController.resume();
        assertTrue(AppState.IsLoggedIn);
        // After the result, the username and token are in the QM preferences, the user is in
        // DataStore, and the basket badge shows the restored count.
        assertEquals(USER, qm.getString("Username", null));
        assertEquals(AppState.Token, qm.getString("Token", null));
        assertEquals(USER, DataStore.from(main).GetUser(USER).username);
        assertEquals(View.VISIBLE, main.findViewById(R.id.basket_count_layout).getVisibility());
        assertEquals("3", ((android.widget.TextView) main.findViewById(R.id.basket_count)).getText().toString());
    }

    @Test
    public void codeLoginKeepsItsChecksAndShowsTheServersError() {
        LoginActivity login = openLogin();
        // A ten-digit number is refused locally with a toast.
        type(login, R.id.register_username, "1380000000");
        click(login, R.id.get_verify_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        String code = requestCode(login, USER);
        // Five digits leave the login button disabled, while any six-digit code enables it.
        type(login, R.id.register_verify_num, code.substring(1));
        assertFalse(view(login, R.id.login_btn).isEnabled());
        type(login, R.id.register_verify_num, other(code));
        assertTrue(view(login, R.id.login_btn).isEnabled());
        click(login, R.id.login_btn);
        // A well-formed code without the policy tick only produces the policy toast.
        assertEquals("请先阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());

        click(login, R.id.hint_icon);
        click(login, R.id.login_btn);
        EditText codeField = (EditText) view(login, R.id.register_verify_num);
        // The server rejects the wrong code and its message becomes the field's error; the
        // progress bar is hidden again and the activity stays open.
        TestApp.waitFor(() -> codeField.getError() != null);
        assertEquals("验证码错误", codeField.getError().toString());
        assertEquals(View.GONE, view(login, R.id.login_progress).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordLoginKeepsItsChecksThenSignsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.login_for_password_btn);
        assertTrue(top(login) instanceof LoginFragment);
        // hint_tv opens the policy text in a WebFragment, and back returns to the password screen.
        click(login, R.id.hint_tv);
        assertTrue(top(login) instanceof WebFragment);
        login.onBackPressed();
        assertTrue(top(login) instanceof LoginFragment);
        click(login, R.id.btn_login);
        assertEquals("请先阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());

        click(login, R.id.hint_icon);
        // With the name empty and a five-character password, both fields get their local errors.
        type(login, R.id.password, "12345");
        click(login, R.id.btn_login);
        EditText name = (EditText) view(login, R.id.phone_num);
        EditText password = (EditText) view(login, R.id.password);
        assertEquals("请输入用户名", name.getError().toString());
        assertEquals("密码至少6位", password.getError().toString());

        type(login, R.id.phone_num, USER);
        type(login, R.id.password, "wrong-password");
        click(login, R.id.btn_login);
        // For a wrong password, the server's rejection arrives as the password field's error,
        // which the wait polls for.
        TestApp.waitFor(() -> password.getError() != null);
        assertEquals("用户名或密码错误", password.getError().toString());

        type(login, R.id.password, "almezo123");
        click(login, R.id.btn_login);
        assertLoggedInAs(login, USER);
    }

    @Test
    public void registerThenSignsInWithTheNewAccount() {
        LoginActivity login = openLogin();
        click(login, R.id.login_for_password_btn);
        click(login, R.id.btn_register);
        assertTrue(top(login) instanceof RegisterFragment);

        // Registering the seed's number fails on the server with the already-registered toast,
        // even though this code was never sent.
        type(login, R.id.register_username, USER);
        type(login, R.id.register_verify_num, "123456");
        type(login, R.id.register_password, "secret1");
        click(login, R.id.register);
        assertEquals("请先阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());
        click(login, R.id.hint_icon);
        click(login, R.id.register);
        TestApp.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        // This number is not in the seed, so its real code lets registration succeed and signs the
        // new user straight in.
        String phone = "13900000001";
        type(login, R.id.register_verify_num, requestCode(login, phone));
        click(login, R.id.register);
        assertLoggedInAs(login, phone);
        // The backend stores the chosen password as given, so it can be compared directly.
        assertEquals("secret1", mBackend.findBy("users", "username", phone).get("_password").getAsString());
    }

    @Test
    public void forgotPasswordSetsANewOneAndSignsInWithIt() {
        LoginActivity login = openLogin();
        click(login, R.id.login_for_password_btn);
        click(login, R.id.forget_password);
        assertTrue(top(login) instanceof ForgotFragment);

        // The code is requested on the forgot screen, whose phone and code field ids are the same
        // as the register screen's.
        String code = requestCode(login, USER);
        type(login, R.id.register_password, "newpass1");
        type(login, R.id.register_verify_num, other(code));
        click(login, R.id.submit);
        // A wrong code gives the retry toast and leaves submit enabled for another try.
        TestApp.waitFor(() -> "验证码错误或已过期，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(login, R.id.submit).isEnabled());

        type(login, R.id.register_verify_num, code);
        click(login, R.id.submit);
        assertLoggedInAs(login, USER);
        // The new password has replaced the old one in the backend.
        assertEquals("newpass1", mBackend.findBy("users", "username", USER).get("_password").getAsString());
    }
}
