/*
 * Robolectric tests of the app's web screens against the fake backend, driven through
 * ShadowWebView. The test feeds the WebViewClient and WebChromeClient the callbacks a loaded page
 * would get, then reads back the loaded URL, history moves and the registered script interface.
 * Promo pages are reached by editing the home's third ad before Nav.home, and script calls run on
 * a separate looper thread through onBridgeThread. Login is switched mid-test with TestApp.login
 * so that both branches of each guarded action are checked. Dialogs and toasts are read from
 * Robolectric's shadows.
 */
package io.almezo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.discovery.Nav;
import io.almezo.personal.coupons.ECouponsFragment;
import io.almezo.personal.settings.PersonalFeedbackFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;
import io.almezo.takeout.basket.BasketFragment;

/** The web pages: plain page, help page, promo page (overlays and script bridge), invite page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Fake backend from TestApp.start; tests change its rows before the app fetches them and read
     * them afterwards.
     */
    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        Nav.reset();
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    private static ShadowWebView web(Fragment page) {
        // Needs the fragment's view, which waitTop has created for every caller.
        return shadowOf((WebView) page.getView().findViewById(R.id.web_view));
    }

    private static void back(MainActivity a) {
        // Only the key-down event is sent, and the activity acts on it; the always-true wait then
        // gives the resulting work one pass.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.waitFor(() -> true);
    }

    private static Dialog dialogShowing(String text) {
        // Polls because the dialog appears after a request or a post; the text check tells this
        // dialog apart from an older one still showing.
        TestApp.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && TestApp.texts(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the home's third ad, a web ad to this promo page, and waits for the page. */
    private ActivityProductWebFragment promo(String type) {
        // The ad must be edited before Nav.home loads the feed and its ads; the type parameter
        // picks the page variant each test checks (sell, recharge, share, normal).
        mBackend.find("ads", "3").addProperty("isShow", true);
        mBackend.find("ads", "3").addProperty("url", mBackend.baseUrl() + "/html/promo.html?type=" + type);
        MainActivity a = Nav.home("红富士苹果");
        RecyclerView ads = a.findViewById(io.almezo.discovery.R.id.ad_list);
        // Position 2 is the third ad, and the layout manager returns a view for it only once that
        // item is laid out.
        TestApp.waitFor(() -> ads.getLayoutManager().findViewByPosition(2) != null);
        ads.getLayoutManager().findViewByPosition(2).performClick();
        return Nav.waitTop(a, ActivityProductWebFragment.class);
    }

    @Test
    public void aWebPageNamesTheToolbarAndBackStepsThroughItsHistory() {
        String url = mBackend.baseUrl() + "/html/rule.html";
        // The "message" extra with the "Web@@" prefix makes the activity open a WebFragment on the
        // URL at start, and back later lands on the home screen.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("message", "Web@@" + url);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        WebFragment page = Nav.waitTop(a, WebFragment.class);
        WebView webView = page.getView().findViewById(R.id.web_view);
        ShadowWebView view = shadowOf(webView);
        assertEquals(url, view.getLastLoadedUrl());
        // The shadow records no history of its own, so the test adds the loaded URL as the first
        // entry.
        view.pushEntryToHistory(url);
        // Calls the page's chrome client as a loaded page would, and the toolbar takes the title
        // it receives.
        view.getWebChromeClient().onReceivedTitle(webView, "活动规则");
        assertEquals("活动规则", a.mToolbar.getTitle().toString());

        // a link opens in the page (the shadow keeps no history: the test adds what the page
        // would), and back returns from it before it leaves the page
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(webView, url + "#detail"));
        assertEquals(url + "#detail", view.getLastLoadedUrl());
        view.pushEntryToHistory(url + "#detail");
        back(a);
        // With two history entries the first back is spent on goBack and the fragment stays on
        // top; the second back pops to the home screen.
        assertEquals(1, view.getGoBackInvocations());
        assertTrue(Nav.top(a) instanceof WebFragment);
        back(a);
        TestApp.waitFor(() -> Nav.top(a) instanceof DiscoveryNewFragment);
    }

    @Test
    public void theHelpPageDialsTheServiceAndAsksForLoginBeforeSelfService() {
        MainActivity a = Nav.home("红富士苹果");
        a.findViewById(io.almezo.discovery.R.id.message_btn).performClick();
        View page = Nav.waitTop(a, WebAfterSaleFragment.class).getView();
        assertEquals("客服帮助", a.mToolbar.getTitle().toString());
        page.findViewById(R.id.action_phone_service).performClick();
        // getNextStartedActivity returns the intent the click started without running it.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in; no call is
        // placed.
        assertEquals("tel:4000000000", dial.getData().toString());

        page.findViewById(R.id.action_self_service).performClick();
        // While logged out, self service shows a login dialog whose button starts LoginActivity.
        dialogShowing("登录").findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestApp.login("13800000000");
        // After login the same button pushes the feedback screen without a dialog.
        page.findViewById(R.id.action_self_service).performClick();
        Nav.waitTop(a, PersonalFeedbackFragment.class);
    }

    @Test
    public void aSellPageShowsTheBasketButtonOnlyToAUserWhoIsLoggedIn() {
        ActivityProductWebFragment page = promo("sell");
        View basket = page.getView().findViewById(R.id.suspend_basket_btn);
        assertTrue(basket.isShown());
        assertFalse(page.getView().findViewById(R.id.invite_btn).isShown());
        basket.performClick();
        // Cancel closes the login prompt; the same button is then tried again while logged in.
        dialogShowing("登录后才能购买").findViewById(R.id.btn_cancel).performClick();
        TestApp.login("13800000000");
        basket.performClick();
        Nav.waitTop((MainActivity) page.getActivity(), BasketFragment.class);
    }

    @Test
    public void aRechargePageOpensTheRechargeScreen() {
        TestApp.login("13800000000");
        ActivityProductWebFragment page = promo("recharge");
        // The page opens right after login, so the test waits until the app has loaded the user
        // before clicking.
        TestApp.waitFor(() -> AppState.User != null);
        page.getView().findViewById(R.id.recharge_btn).performClick();
        Nav.waitTop((MainActivity) page.getActivity(), ECouponsFragment.class);
    }

    @Test
    public void aSharePageFetchesTheInvitePictureAndSharesOnlyThroughWeChat() throws Exception {
        TestApp.login("13800000000");
        ActivityProductWebFragment page = promo("share");
        // The invite picture is held in a private byte array that is read by reflection; the wait
        // covers its download.
        Field picture = ActivityProductWebFragment.class.getDeclaredField("mImgByte");
        picture.setAccessible(true);
        TestApp.waitFor(() -> get(picture, page) != null);
        assertTrue(((byte[]) get(picture, page)).length > 0);
        page.getView().findViewById(R.id.invite_btn).performClick();
        Nav.click(dialogShowing("好友分享").getWindow().getDecorView(), "微信好友");
        // No WeChat client is installed in the test environment, so the share choice ends in this
        // toast instead of a share.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Wraps the checked IllegalAccessException so that the lambdas passed to waitFor can call
     * this.
     */
    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a script call as the WebView does: on its own thread "JavaBridge", which has a Looper. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Errors are caught on the bridge thread, where a throw would not reach the test; they are
        // kept and rethrown after the join.
        new Handler(bridge.getLooper()).post(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        // quitSafely still runs the call already posted before the looper stops, so the call is
        // not dropped.
        bridge.quitSafely();
        // Waits at most 15 seconds for the call to end.
        bridge.join(15000);
        if (failure.get() != null) {
            // Wrapping the caught error lets an assertion or crash inside the call fail the test.
            throw new AssertionError(failure.get());
        }
    }

    @Test
    public void theScriptBridgeOpensProductsAndShopsAndFillsTheBasketWithItsChecks() throws Exception {
        ActivityProductWebFragment page = promo("normal");
        MainActivity a = (MainActivity) page.getActivity();
        ShadowWebView view = web(page);
        // The object registered under the script name "productweb"; calling its methods here does
        // what page script would.
        ActivityProductWebFragment.PrdouctWeb bridge =
                (ActivityProductWebFragment.PrdouctWeb) view.getJavascriptInterface("productweb");
        // The page's own address, the one the bridge accepts.
        String href = page.getArguments().getString("href");

        // a page of another address may not use the bridge
        view.getWebViewClient().onPageStarted(null, "https://other.example/page", null);
        // After a page start at a foreign address the bridge ignores the call, so the promo page
        // stays on top.
        onBridgeThread(() -> bridge.goProduct("3"));
        TestApp.waitFor(() -> true);
        assertTrue(Nav.top(a) instanceof ActivityProductWebFragment);

        // Starting the page's own address again enables the bridge for the calls below.
        view.getWebViewClient().onPageStarted(null, href, null);
        onBridgeThread(() -> bridge.goProduct("3"));
        assertEquals("3", Nav.waitTop(a, MarketProductDetailFragment.class).getArguments().getString("ProductID"));
        // Waits for the detail screen's requests before going back, so their answers do not arrive
        // after the pop.
        Nav.settle();
        back(a);
        Nav.waitTop(a, ActivityProductWebFragment.class);
        onBridgeThread(() -> bridge.goShop("2"));
        assertEquals("2", Nav.waitTop(a, NewMarketShopDetailFragment.class).getArguments().getString("ShopID"));
        Nav.settle();
        back(a);
        Nav.waitTop(a, ActivityProductWebFragment.class);

        // While logged out, adding to the basket from the page asks for login.
        onBridgeThread(() -> bridge.addCart("1"));
        dialogShowing("登录后才能购买").findViewById(R.id.btn_cancel).performClick();
        TestApp.login("13800000000");
        onBridgeThread(() -> bridge.addCart("15"));
        // String.valueOf turns a missing toast text into "null", so the wait keeps polling instead
        // of throwing.
        TestApp.waitFor(() -> "该商品已下架!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // one left of product 1
        JsonArray skus = mBackend.find("products", "1").getAsJsonArray("skus");
        // With one unit in the first SKU and none in the second, the first add succeeds and a
        // second add exceeds the stock.
        skus.get(0).getAsJsonObject().addProperty("num", 1);
        skus.get(1).getAsJsonObject().addProperty("num", 0);
        onBridgeThread(() -> bridge.addCart("1"));
        TestApp.waitFor(() -> "添加成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The main activity's basket badge counts the one item added.
        TextView badge = a.findViewById(io.almezo.qmmarketandroid.R.id.basket_count);
        assertEquals("1", badge.getText().toString());
        onBridgeThread(() -> bridge.addCart("1"));
        TestApp.waitFor(() -> "数量不能大于商品库存".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The bridge's invite call opens the same share dialog as the invite button.
        onBridgeThread(() -> bridge.invite());
        Nav.click(dialogShowing("好友分享").getWindow().getDecorView(), "朋友圈");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInvitePageOfThePersonalTabSharesOnlyThroughWeChat() {
        TestApp.login("13800000000");
        MainActivity a = Nav.home("红富士苹果");
        TestApp.waitFor(() -> AppState.User != null);
        a.findViewById(io.almezo.qmmarketandroid.R.id.tab_personal).performClick();
        // Each step is null-checked because the personal screen and its button appear only after
        // the tab switch and its requests.
        TestApp.waitFor(() -> Nav.top(a) != null && Nav.top(a).getView() != null
                && Nav.top(a).getView().findViewById(io.almezo.personal.R.id.share_btn) != null
                && Nav.top(a).getView().findViewById(io.almezo.personal.R.id.share_btn).isShown());
        Nav.top(a).getView().findViewById(io.almezo.personal.R.id.share_btn).performClick();
        WebShareFragment page = Nav.waitTop(a, WebShareFragment.class);
        assertEquals("集市", a.mToolbar.getTitle().toString());
        // Only checks that the share screen loaded some URL into its WebView.
        assertNotNull(web(page).getLastLoadedUrl());
        page.getView().findViewById(R.id.share_btn).performClick();
        Nav.click(dialogShowing("分享好友").getWindow().getDecorView(), "微信好友");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
