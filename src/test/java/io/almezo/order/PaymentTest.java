/*
 * Runs checkout and payment through the basket with the Shopping helpers and the test backend. It
 * covers paying wholly with coins and paying by Alipay, whose SDK answer is set through
 * PayTask.sNextResult. It also covers polling the server until the order is marked paid, WeChat
 * without a client, and a recharge success. Each test builds the same checkout; created() then
 * waits for the main order that the pay button stores. sNextResult is cleared before and after
 * each test, so one test's Alipay answer cannot reach the next.
 */
package io.almezo.order;

import static io.almezo.takeout.Shopping.settle;
import static io.almezo.takeout.Shopping.texts;
import static io.almezo.takeout.Shopping.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.common.Basket;
import io.almezo.common.util.AfterPayDialog;
import io.almezo.order.basket.PrePayFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.takeout.Shopping;
import io.almezo.takeout.basket.BasketFragment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** What Alipay's SDK answers for a paid order; only these tests' own calls set it. */
    private static final String PAID = "resultStatus={9000};memo={};result={}";

    private Backend b;
    private MainActivity a;

    @Before
    public void setUp() {
        b = TestApp.start();
        a = Shopping.start();
        PayTask.sNextResult = null;
    }

    @After
    public void tearDown() {
        TestApp.finish();
        PayTask.sNextResult = null;
    }

    /** 本地小青菜 (3.0, fare 3) selected and 红富士苹果 not, at the checkout. */
    private void checkout() {
        Shopping.add(b, "101", 1);
        Shopping.add(b, "801", 1);
        Shopping.openBasket(a);
        // Unticking the apple leaves only the other product selected, so only that product is
        // ordered and the apple stays in the basket afterwards.
        Shopping.click(a, io.almezo.takeout.R.id.basket_list, "红富士苹果", io.almezo.takeout.R.id.product_checkbox);
        // Confirming opens the pre-pay screen, where the toggle, pay-type and pay buttons used by
        // the tests live.
        tap(io.almezo.takeout.R.id.confirm_order_btn);
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        // Settling after each click lets the work it started finish before the next step reads the
        // screen.
        settle();
    }

    /** Waits for the order that 提交订单 stores; returns it. */
    private JsonObject created() {
        // This is the backend's live table, so the wait ends once the app's request has stored the
        // order. Index 0 is that order, because no test that calls this stores another main order
        // first.
        List<JsonObject> orders = b.table("mainOrders");
        TestApp.waitFor(() -> !orders.isEmpty());
        return orders.get(0);
    }

    @Test
    public void totalOfZeroGoesStraightToSuccessWhichLeavesTheBasketOnBack() {
        checkout();
        tap(R.id.toggle_bt);   // 120 yuan of coins cover 3.0 + 3
        tap(R.id.pay_btn);
        assertTrue(a.mCurrentFragment instanceof OrderPaySuccessFragment);
        // The main order is marked paid without Alipay, and its order row moves to Pay.
        assertTrue(created().get("_paid").getAsBoolean());
        assertEquals("Pay", b.where("orders", "_main", created().get("id").getAsString()).get(0).get("status").getAsString());
        // The amount charged is 0.0 because the coins cover the whole 6.0 (3.0 goods plus 3 fare).
        assertTrue(texts(a).contains("0.0元"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AfterPayDialog);
        assertTrue(Shopping.texts(dialog).contains("恭喜下单成功！分享给好友，一起领取新人红包"));
        // After the dialog is cancelled, the basket keeps only the unselected apple, and the badge
        // shows 1.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, Basket.getProducts().size());
        assertEquals("红富士苹果", Basket.getProducts().get(0).name);
        assertFalse(Shopping.saved(a).contains("本地小青菜"));
        assertEquals("1", Shopping.badge(a));

        // The detail button clears the back stack and lands on the basket, which no longer lists
        // the paid product.
        tap(R.id.detail_btn);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(a.mCurrentFragment instanceof BasketFragment);
        assertFalse(Shopping.rows(a, io.almezo.takeout.R.id.basket_list).contains("本地小青菜"));
    }

    @Test
    public void aPhoneWithoutANotificationSoundStillReachesTheSuccess() {
        // Loading the default notification sound now throws an IOException; the success screen
        // must still appear.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new IOException("no sound"));
        checkout();
        tap(R.id.toggle_bt);
        tap(R.id.pay_btn);
        assertTrue(a.mCurrentFragment instanceof OrderPaySuccessFragment);
        assertEquals(1, Basket.getProducts().size());
    }

    @Test
    public void alipayThatAnswersUnpaidSaysPaymentFailed() {
        checkout();
        // With sNextResult null, the SDK's answer counts as unpaid. The stored order still holds
        // 6.0 = 3.0 + 3 and the default Alipay pay type, and it stays unpaid. AppState.OrderID is
        // null, and the pre-pay screen remains.
        tap(R.id.pay_btn);
        JsonObject order = created();
        TestApp.waitFor(() -> "支付失败".equals(toast()));
        assertEquals(6.0, order.get("price").getAsDouble(), 0.001);
        assertEquals("Alipay", order.get("payType").getAsString());
        assertFalse(order.get("_paid").getAsBoolean());
        assertNull(AppState.OrderID);
        assertTrue(a.mCurrentFragment instanceof PrePayFragment);
    }

    @Test
    public void alipayPaidChecksTheOrderWithTheServerThenShowsSuccess() {
        checkout();
        PayTask.sNextResult = PAID;
        // Clicking without settling lets the test mark the stored order paid before the app's
        // follow-up check with the server runs.
        a.findViewById(R.id.pay_btn).performClick();
        JsonObject order = created();
        // Holding the backend's lock keeps this change from interleaving with a request the
        // backend is serving.
        synchronized (b) {
            order.addProperty("_paid", true);   // Alipay's notice to the server
        }
        TestApp.waitFor(() -> a.mCurrentFragment instanceof OrderPaySuccessFragment);
        settle();
        assertTrue(texts(a).contains("6.0元"));
        assertEquals(1, Basket.getProducts().size());
    }

    /** Waits as waitFor does, letting the app's clock run on so that delayed checks are made. */
    private static void waitWithTheClock(BooleanSupplier condition) {
        TestApp.waitFor(() -> {
            // Each poll moves the paused main looper's clock on by 50 ms, so delayed re-checks
            // come due; a plain waitFor would never advance time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void alipayPaidButUnpaidOnTheServerGivesUpAfterThreeChecks() {
        checkout();
        PayTask.sNextResult = PAID;
        tap(R.id.pay_btn);
        // The server never reports the order paid, so the repeated checks end with this toast and
        // the user stays on the pre-pay screen.
        waitWithTheClock(() -> "请求超时或者支付失败，请刷新重试".equals(toast()));
        assertTrue(a.mCurrentFragment instanceof PrePayFragment);
    }

    @Test
    public void alipayPaidWhoseNoticeReachesTheServerASecondLaterStillShowsSuccess() {
        checkout();
        PayTask.sNextResult = PAID;
        a.findViewById(R.id.pay_btn).performClick();
        JsonObject order = created();
        String path = "/mainOrder/" + order.get("id").getAsString();
        long[] firstCheck = {0};
        // The route records the time of the first check and answers isPay false until 1000 ms of
        // uptime have passed since then. A first check at t=5000 answers false, and any check at
        // t>=6000 answers true. Each answer is built from the stored order by Backend.pub.
        b.get(path, r -> {
            long now = SystemClock.uptimeMillis();
            if (firstCheck[0] == 0) {
                firstCheck[0] = now;
            }
            JsonObject v = Backend.pub(order);
            v.addProperty("isPay", now >= firstCheck[0] + 1000);
            return v;
        });
        try {
            waitWithTheClock(() -> a.mCurrentFragment instanceof OrderPaySuccessFragment);
        } finally {
            b.unroute("GET", path);
        }
    }

    @Test
    public void wechatPayFindsNoWechatClient() {
        checkout();
        tap(R.id.pay_type_wx);
        // Choosing WeChat stores pay type 1 under "PayType" in the "QM" preferences. The order is
        // still stored with payType WeiXin before the missing client is reported.
        assertEquals(1, a.getSharedPreferences("QM", 0).getInt("PayType", 0));
        tap(R.id.pay_btn);
        assertEquals("您还未安装微信客户端", toast());
        assertEquals("WeiXin", created().get("payType").getAsString());
    }

    @Test
    public void rechargeSuccessShowsThePriceAndBackReturnsToWherePaymentBegan() {
        checkout();
        // A paid recharge main order is inserted directly, then the Alipay intent with the
        // recharge extra is started from the current screen, with PAID set as the SDK's answer.
        JsonObject recharge = b.insert("mainOrders", Backend.obj("price", 100.0, "orderType", "Recharge",
                "_user", "1", "_paid", true));
        PayTask.sNextResult = PAID;
        Intent intent = new Intent("io.almezo.order.Alipay");
        intent.putExtra("io.almezo.order.recharge", true);
        intent.putExtra("OrderID", recharge.get("id").getAsString());
        a.mCurrentFragment.startIntent(intent);
        TestApp.waitFor(() -> a.mCurrentFragment instanceof OrderRechargeSuccessFragment);
        settle();
        assertTrue(texts(a).contains("100.0元"));
        // Back from the recharge success returns to PrePayFragment with one back-stack entry,
        // which is where payment began.
        tap(R.id.detail_btn);
        assertTrue(a.mCurrentFragment instanceof PrePayFragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }
}
