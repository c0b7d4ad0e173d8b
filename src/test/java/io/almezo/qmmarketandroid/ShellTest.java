/*
 * Robolectric tests of MainActivity's shell against the fake backend: tab switching and the login
 * gate for logged-out users, pushed pages and the up arrow, exiting on a double back, the update
 * and notification dialogs, logout, and the refresh broadcast receiver. Each test starts a fresh
 * TestApp, clears two static flags that a previous test can leave set, and builds its own
 * activity. Push messages go through the application as broadcasts of the push library's message
 * action. Activities the shell starts are read back from Robolectric shadows. The static helpers
 * tab, top, nextLogin and resetTransitions have package access, so other tests in the package can
 * drive the shell the same way.
 */
package io.almezo.qmmarketandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import butterknife.internal.DebouncingOnClickListener;
import com.android.volley.RequestQueue;
import io.almezo.api.AlmezoVolleyClient;
import cn.jpush.android.api.JPushInterface;
import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.common.Basket;
import io.almezo.common.TransitionHelper;
import io.almezo.common.util.NotificationDialog;
import io.almezo.common.util.UpdateDialog;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.map.WebFragment;
import io.almezo.models.Product;
import io.almezo.models.ProductSku;
import io.almezo.models.Shop;
import io.almezo.personal.PersonalFragment;
import io.almezo.personal.settings.PersonalSettingsFragment;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;
import io.almezo.takeout.basket.BasketFragment;

/** MainActivity's shell: tabs and the login gate, back handling, version check, push messages, logout. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The fake server, started anew for each test; some tests change its records before starting
     * the activity so that the app reads the changed answers.
     */
    private Backend mBackend;
    /**
     * The Robolectric application: pushes are broadcast through it, the QM preferences are read
     * from it, and activities started outside any activity are recorded on its shadow.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        // Reset before the activity exists, so a push left mid-transit by the previous test cannot
        // swallow this test's fragment transactions.
        resetTransitions();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    /**
     * Static flags that outlive a test: TransitionHelper drops every transaction while its flag is
     * set (a test may end mid-push), and ButterKnife ignores clicks until its re-enable post runs.
     */
    static void resetTransitions() {
        try {
            Field f = TransitionHelper.class.getDeclaredField("isInTransit");
            f.setAccessible(true);
            // The target is null because both fields are static.
            f.set(null, false);
            f = DebouncingOnClickListener.class.getDeclaredField("enabled");
            f.setAccessible(true);
            // True re-enables debounced clicks at once instead of waiting for the posted
            // re-enable, which may never run once a test has ended.
            f.set(null, true);
        } catch (ReflectiveOperationException e) {
            // A renamed field in either class fails the setup loudly rather than skipping the
            // reset.
            throw new IllegalStateException(e);
        }
    }

    /** Taps a tab, then lets the tab bar take the next tap. */
    static void tab(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // The condition is true at once, so the call only lets queued main-thread work run,
        // including the click re-enable post.
        TestApp.waitFor(() -> true);
    }

    /** The fragment on top of the container once transactions and their animations are done. */
    static Fragment top(FragmentActivity a) {
        // Reads the static flag reflectively; while it is true a push is still animating and the
        // container may still show the old fragment.
        TestApp.waitFor(() -> {
            try {
                Field f = TransitionHelper.class.getDeclaredField("isInTransit");
                f.setAccessible(true);
                return !f.getBoolean(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // Read only after the wait, so it is the fragment left by the last finished transaction.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static MainActivity start() {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the tabs, receivers and startup requests are live when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void push(String message) {
        // Tests put messages of the form "Type@@id" or "Web@@url" in EXTRA_MESSAGE, as the push
        // library does for a custom message.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        mApp.sendBroadcast(intent);
    }

    private static boolean upShown(MainActivity a) {
        // The home-as-up display option is the back arrow: off on a tab root, on above a pushed
        // page.
        return (a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** The login request among the activities started for a result (screens also ask for permissions). */
    static ShadowActivity.IntentForResult nextLogin(MainActivity a) {
        ShadowActivity.IntentForResult r;
        // Each call removes one recorded request, so entries before the login request, such as
        // permission requests, are discarded and will not be seen again.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null
                    && r.intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                return r;
            }
        }
        // Null when no login was requested, which the tests assert after a cancelled login dialog.
        return null;
    }

    private static void assertStartsLogin(MainActivity a) {
        // Checks both that LoginActivity was started and that it carries the request code the
        // shell expects back.
        assertEquals(LoginActivity.REQUEST_CODE_LOGIN, nextLogin(a).requestCode);
    }

    @Test
    public void loggedOutTheGatedTabsAskForLogin() {
        MainActivity a = start();
        // Kept so the end of the test can check that neither gated tab replaced the home page.
        Fragment home = top(a);
        // The personal tab starts login directly, with no dialog.
        tab(a, R.id.tab_personal);
        assertStartsLogin(a);

        // The basket tab shows a dialog first; cancelling must close it and start nothing.
        tab(a, R.id.tab_basket);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextLogin(a));
        tab(a, R.id.tab_basket);
        ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
        assertStartsLogin(a);
        assertSame(home, top(a));

        // BasketDelegate's login dialog
        a.mCurrentFragment.startIntent(new Intent("io.almezo.takeout.messages"));
        // Waits until the page opened by the messages intent is in the fragment manager; with
        // nobody logged in, it shows its own login dialog.
        TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("") != null);
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        loginDialog.findViewById(R.id.login_btn).performClick();
        assertStartsLogin(a);
        // Waited for rather than asserted, because the dialog may close on a later main-thread
        // task than the click.
        TestApp.waitFor(() -> !loginDialog.isShowing());
    }

    @Test
    public void loggedInTheTabsSwitchCachedFragments() {
        // Logging in before the activity starts lets the gated tabs open their fragments.
        TestApp.login("13800000000");
        MainActivity a = start();
        Fragment home = top(a);
        assertTrue(home instanceof DiscoveryNewFragment);
        tab(a, R.id.tab_personal);
        TestApp.waitFor(() -> a.mCurrentFragment instanceof PersonalFragment);
        assertTrue(a.findViewById(R.id.tab_personal).isSelected());
        tab(a, R.id.tab_basket);
        TestApp.waitFor(() -> a.mCurrentFragment instanceof BasketFragment);
        tab(a, R.id.tab_main);
        // The home tab brings back the very instance it showed first, which is what cached means
        // here.
        TestApp.waitFor(() -> a.mCurrentFragment == home);
        assertTrue(home.isVisible());
        // Switching tabs while logged in queued no login request.
        assertNull(nextLogin(a));
        // The three labels (each tab's second view) stand on one line.
        int top = ((ViewGroup) a.findViewById(R.id.tab_main)).getChildAt(1).getTop();
        assertEquals(top, ((ViewGroup) a.findViewById(R.id.tab_personal)).getChildAt(1).getTop());
        assertEquals(top, ((ViewGroup) a.findViewById(R.id.tab_basket)).getChildAt(1).getTop());
    }

    @Test
    public void pushMessagesInTheForegroundOpenTheirPagesAndUpGoesBack() {
        MainActivity a = start();
        // A tab root shows no up arrow.
        assertFalse(upShown(a));
        // The web message carries a full URL, built from the fake server's base URL so the served
        // page loads.
        push("Web@@" + mBackend.baseUrl() + "/html/about.html");
        assertTrue(top(a) instanceof WebFragment);
        assertTrue(upShown(a));
        // Each further push stacks its page above the previous one rather than replacing it.
        push("Product@@1");
        assertTrue(top(a) instanceof MarketProductDetailFragment);
        push("Shop@@1");
        assertTrue(top(a) instanceof NewMarketShopDetailFragment);
        // Up is pressed only after the pushes have settled.
        TestApp.settle();

        // The action bar's home item pops one page: the shop page goes and the product page
        // returns.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(top(a) instanceof MarketProductDetailFragment);
        // The web and product pages remain as back-stack entries; the tab root itself is not one.
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
        // Flag 1 is POP_BACK_STACK_INCLUSIVE; with a null name it pops every entry, back to the
        // tab root.
        a.getSupportFragmentManager().popBackStackImmediate(null, 1);
        // Called only to wait for the pop's transition to end.
        top(a);
        assertFalse(upShown(a));
    }

    @Test
    public void aPushMessageInTheBackgroundStartsMainActivityWithIt() {
        // pause() after setup leaves the activity created but no longer resumed, which is the
        // background case.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        push("Shop@@2");
        // Lets the broadcast be delivered and handled.
        TestApp.waitFor(() -> true);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Shop@@2", started.getStringExtra(MainActivity.KEY_MESSAGE));
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An activity built from that intent opens the message's page on start, with no broadcast.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertTrue(top(b) instanceof NewMarketShopDetailFragment);
    }

    @Test
    public void backOnATabRootExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity a = start();
        push("Web@@" + mBackend.baseUrl() + "/html/about.html");
        assertTrue(top(a) instanceof WebFragment);
        // The first back on a pushed page only pops it, with no toast.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(top(a) instanceof DiscoveryNewFragment);
        assertNull(ShadowToast.getTextOfLatestToast());

        // On the tab root, the first back only warns with a toast.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出阡陌", ShadowToast.getTextOfLatestToast());
        SecurityManager old = System.getSecurityManager();
        // This security manager allows everything except System.exit, which it turns into a
        // catchable exception carrying the status, so the JVM running the tests survives the exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the third press did not call System.exit.
            fail("the second press within 2 s exits");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally, so later tests run without the exit guard.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void aForcedUpdateCannotBeCancelledAndItsButtonLeaves() {
        // Setting upgradeVersion on the server's version record is what makes this update forced.
        mBackend.single("version").addProperty("upgradeVersion", "1.1.0");
        MainActivity a = start();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update cannot be dismissed by back or by an outside tap, and its cancel button
        // is gone.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // The button starts two activities, read in order below: a delete (uninstall) intent
        // first, then a view of the download URL; the dialog closes and the activity finishes.
        dialog.findViewById(R.id.force_updata).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(MainActivity.DOWNLOAD_URL, shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anOptionalUpdateDownloadsOrIsPutOff() {
        // A newer currentVersion alone gives an optional update that the user may dismiss.
        mBackend.single("version").addProperty("currentVersion", "1.0.1");
        MainActivity a = start();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(first).isCancelable());
        first.findViewById(R.id.action_down).performClick();
        assertEquals(MainActivity.DOWNLOAD_URL, shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(first.isShowing());

        // A second launch asks the server again; the wait tells the new dialog from the first by
        // identity.
        start();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.btn_cancel).performClick();
        assertFalse(second.isShowing());
        SharedPreferences qm = mApp.getSharedPreferences("QM", Context.MODE_PRIVATE);
        // Putting the update off writes NotHintVersion; the stored value is expected to be 1.0.0,
        // not the offered 1.0.1.
        assertEquals("1.0.0", qm.getString("NotHintVersion", null));
    }

    @Test
    public void withNotificationsOffTheHintShowsAtMostOnceAWeek() {
        AppOpsManager ops = (AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE);
        // Marking notification posting as ignored in AppOps makes notifications count as turned
        // off.
        shadowOf(ops).setMode(11 /* OP_POST_NOTIFICATION */, mApp.getApplicationInfo().uid,
                mApp.getPackageName(), AppOpsManager.MODE_IGNORED);
        start();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialog);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(hint).isCancelable());
        SharedPreferences qm = mApp.getSharedPreferences("QM", Context.MODE_PRIVATE);
        // Showing the hint stamps its time in the QM preferences; that stamp is what limits the
        // hint to once a week.
        assertTrue(qm.getLong(AppState.ON_SHOW_NOTIFICATION_HINT_TIME, 0) > 0);
        hint.findViewById(R.id.btn_cancel).performClick();

        AtomicBoolean answered = new AtomicBoolean();
        // The finished version request marks a point by which the second launch would already have
        // shown a hint.
        AlmezoVolleyClient.with(mApp).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/sys/version/")) {
                answered.set(true);
            }
        });
        start();
        TestApp.waitFor(answered::get);
        // The latest dialog is still the first hint, so the second launch within the week showed
        // none.
        assertSame(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutRestartsTheAppLoggedOut() {
        TestApp.login("13800000000");
        MainActivity a = start();
        // A product with SKU, shop and a quantity of 2 goes into the basket, so that the tab bar's
        // basket badge is shown before logout.
        Product p = new Product();
        p.apiID = "1";
        p.sku = new ProductSku();
        p.sku.apiID = "11";
        p.shop = new Shop();
        p.shop.apiId = "1";
        p.basketNum = 2;
        Basket.nativeAdd(p);
        // The update action makes the shell refresh its basket badge.
        a.mCurrentFragment.startIntent(new Intent("io.almezo.takeout.update"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.basket_count_layout).getVisibility());

        tab(a, R.id.tab_personal);
        TestApp.waitFor(() -> a.mCurrentFragment instanceof PersonalFragment);
        // The cover button opens the settings page, where logout lives.
        a.mCurrentFragment.getView().findViewById(R.id.cover_btn).performClick();
        assertTrue(top(a) instanceof PersonalSettingsFragment);
        a.mCurrentFragment.getView().findViewById(R.id.logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        // Logout clears the static login state and the stored user name and hides the badge.
        assertFalse(AppState.IsLoggedIn);
        assertNull(AppState.Token);
        assertNull(mApp.getSharedPreferences("QM", Context.MODE_PRIVATE).getString("Username", null));
        assertEquals(View.GONE, a.findViewById(R.id.basket_count_layout).getVisibility());
        assertTrue(a.isFinishing());
        // The activity restarts itself; building the recorded intent gives a logged-out shell
        // whose personal tab asks for login again.
        Intent restart = shadowOf(a).getNextStartedActivity();
        MainActivity b = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        tab(b, R.id.tab_personal);
        assertStartsLogin(b);
    }

    @Test
    public void theWeChatRefreshBroadcastReachesAppWxRegister() {
        start();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Resolves the receivers that the manifest registers for this action.
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(refresh, 0);
        // The first match must be AppWxRegister, and it must be exported, since the broadcast
        // comes from another app.
        assertEquals(AppWxRegister.class.getName(), receivers.get(0).activityInfo.name);
        assertTrue(receivers.get(0).activityInfo.exported);
        // Sent so the receiver runs; the test passes if handling it does not throw.
        mApp.sendBroadcast(refresh);
        TestApp.waitFor(() -> true);
    }
}
