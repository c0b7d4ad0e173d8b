/*
 * Robolectric tests of the market product page. The page is reached by tapping a home feed cell or
 * by a push message, and it shows prices, stock, pictures and the shop, keeps the quantity within
 * the stock, creates orders on the fake server and links to the shop. openFromHome and pushMessage
 * start MainActivity and bring the page up; view and text then read from whatever fragment tops
 * the container of mActivity. TransitionHelper keeps a static in-transit flag, so the flag is
 * cleared before and after each test, and settle waits for it to drop before the first tap. The
 * helpers are public and static so other tests can open pages the same way.
 */
package io.almezo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.data.DataStore;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

/** The product page, reached from a product of the home feed. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /**
     * The fake server; some tests read its mainOrders table to see what ordering sent.
     */
    private Backend mBackend;
    /**
     * The activity under test, set by each test; view and text read from its top fragment.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        endTransit();
    }

    @After
    public void tearDown() {
        TestApp.finish();
        // Cleared after the test as well, so a push still animating at its end cannot leave the
        // flag set.
        endTransit();
    }

    /**
     * TransitionHelper drops a push while its static isInTransit is set, which only the pushed
     * page's enter animation clears; a test that ends before that would block the next test.
     */
    public static void endTransit() {
        transit(false);
    }

    /** Waits until the last push has ended its enter animation, as a user's next tap would. */
    public static void settle() {
        // Only reads the flag, polling until the enter animation has cleared it.
        TestApp.waitFor(() -> !transit(null));
    }

    /**
     * One reflective accessor for both jobs: a non-null argument first writes the static flag,
     * null only reads it, and the current value is returned either way.
     */
    private static boolean transit(Boolean set) {
        try {
            java.lang.reflect.Field f = io.almezo.common.TransitionHelper.class.getDeclaredField("isInTransit");
            f.setAccessible(true);
            if (set != null) {
                f.set(null, set);
            }
            return f.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app, taps the home feed's product with this name and waits for its page. */
    static MainActivity openFromHome(String name) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feed loads asynchronously, so this waits until a cell with the name is laid out; the
        // next line finds it again because the wait keeps no result.
        TestApp.waitFor(() -> cellOf(a.getWindow().getDecorView(), name) != null);
        cellOf(a.getWindow().getDecorView(), name).performClick();
        // Done only when the product page is on top and shows this product's name, so its details
        // have loaded.
        TestApp.waitFor(() -> top(a) instanceof MarketProductDetailFragment
                && TestApp.texts(top(a).getView()).contains(name));
        // Settling keeps the test's first tap from being dropped by an in-transit push.
        settle();
        return a;
    }

    /** Starts the app and lets a push message (e.g. "Shop@@6") arrive while it runs. */
    public static MainActivity pushMessage(String message) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sent straight to MainActivity's message action and kept within this package, so the push
        // library plays no part.
        a.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .setPackage(a.getPackageName()).putExtra(MainActivity.KEY_MESSAGE, message));
        // Returned at once; callers wait for the pushed page themselves.
        return a;
    }

    public static Fragment top(MainActivity a) {
        // Unlike ShellTest.top, this does not wait for transitions to end.
        return a.getSupportFragmentManager().findFragmentById(io.almezo.qmmarketandroid.R.id.container);
    }

    /** The feed cell (R.id.product_item) that shows this name. */
    public static View cellOf(View v, String name) {
        // Depth-first: a matching cell is returned before its children are searched, and among
        // siblings the first match wins.
        if (v.getId() == R.id.product_item && TestApp.texts(v).contains(name)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cellOf(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null while no cell shows the name, which the wait in openFromHome relies on.
        return null;
    }

    private View view(int id) {
        // Always the current top fragment, so after a page change these helpers read the new page.
        return top(mActivity).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp")   // 4:3 of the width is then more than the layout's 240dp
    public void showsTheProductItsPicturesAndItsShop() {
        mActivity = openFromHome("红富士苹果");
        // The stock line appears only after the product's details arrive, so the checks below wait
        // on it.
        TestApp.waitFor(() -> text(R.id.product_num).equals("剩余：110"));
        assertEquals("6.8 ~ 29.9 元", text(R.id.comm_price));
        assertEquals("8.8 元", text(R.id.origin_price));
        assertEquals("商家未填写，请下单后联系", text(R.id.delivery_time_tv));
        assertEquals("鲜果坊", text(R.id.shop_name));
        assertEquals("提货地址：浙江省杭州市西湖区文三路100号", text(R.id.shop_address));
        // The main picture, then the three gallery pictures, one dot each.
        ViewPager pager = (ViewPager) view(R.id.banner_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Integer maths: a width of 360 gives 360 * 3 / 4 = 270, and the assert truncates the same
        // way, so an odd pixel width still compares exactly.
        assertEquals(pager.getWidth() * 3 / 4, pager.getHeight());
        assertEquals(pager.getHeight(), pager.getChildAt(0).getHeight());   // the picture fills the pager
        assertEquals(4, ((LinearLayout) view(R.id.banner_tip)).getChildCount());
        assertEquals(View.VISIBLE, view(R.id.action_enter).getVisibility());
        // Opening the page also caches the shop in DataStore under its id.
        assertEquals("鲜果坊", DataStore.from(mActivity).GetShop("1").name);
    }

    @Test
    public void pickupWindowComesFromTheServer() {
        mActivity = pushMessage("Product@@101");
        // Waits for the server's pickup window, which replaces the placeholder text seen in the
        // first test once it has loaded.
        TestApp.waitFor(() -> top(mActivity) instanceof MarketProductDetailFragment
                && text(R.id.delivery_time_tv).startsWith("提货："));
        settle();
        assertEquals("提货：2030-06-01 到 06-03 18:30", text(R.id.delivery_time_tv));
        assertEquals("提货地址：广东省广州市越秀区北京路88号", text(R.id.shop_address));
        view(R.id.back_btn).performClick();
        // Back pops the product page.
        TestApp.waitFor(() -> !(top(mActivity) instanceof MarketProductDetailFragment));
    }

    @Test
    public void aProductThatFailsToLoadLeavesItsButtonsHarmless() {
        mActivity = pushMessage("Product@@999");   // no such product: the server answers 404
        TestApp.waitFor(() -> top(mActivity) instanceof MarketProductDetailFragment);
        settle();
        // With no product loaded, adding, contacting and typing a quantity must neither throw nor
        // leave the page.
        view(R.id.action_add).performClick();
        view(R.id.action_contact).performClick();
        ((EditText) view(R.id.num_et)).setText("3");
        assertTrue(top(mActivity) instanceof MarketProductDetailFragment);
    }

    @Test
    public void quantityFollowsTheStockRules() {
        mActivity = openFromHome("丹东草莓");
        TestApp.waitFor(() -> text(R.id.product_num).equals("剩余：30"));
        EditText num = (EditText) view(R.id.num_et);
        // Remove at quantity 1 keeps 1; the count does not go below one.
        view(R.id.action_remove).performClick();
        assertEquals("1", num.getText().toString());
        view(R.id.action_add).performClick();
        assertEquals("2", num.getText().toString());
        // Two units cost 70.0, so one unit costs 35.0 here.
        assertEquals("70.0元  去支付", text(R.id.action_pay));

        // 31 is above the stock of 30, so the field is clamped to 30 with a toast, and the pay
        // line becomes 30 × 35.0 = 1050.0.
        num.setText("31");
        assertEquals("数量不能大于商品库存", ShadowToast.getTextOfLatestToast());
        assertEquals("30", num.getText().toString());
        assertEquals("1050.0元  去支付", text(R.id.action_pay));

        // An empty field counts as zero, and paying is refused with a toast before any order is
        // sent.
        num.setText("");
        view(R.id.action_pay).performClick();
        assertEquals("商品数量不能为0", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mBackend.table("mainOrders").size());
    }

    @Test
    public void buyingCreatesTheOrderAndReachesAlipay() {
        // Logged in, so the server ties the order to user 1.
        TestApp.login("13800000000");
        mActivity = openFromHome("丹东草莓");
        TestApp.waitFor(() -> text(R.id.product_num).equals("剩余：30"));
        view(R.id.action_buy).performClick();
        // Tapping the veil closes the pay panel without buying.
        view(R.id.veil).performClick();
        assertEquals(View.GONE, view(R.id.action_pay_view).getVisibility());
        view(R.id.action_buy).performClick();
        assertEquals(View.VISIBLE, view(R.id.action_pay_view).getVisibility());
        // Raises the quantity to 2 before paying.
        view(R.id.action_add).performClick();
        view(R.id.action_pay).performClick();

        // Alipay's stand-in answers unpaid, and OrderDelegate says so.
        TestApp.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> orders = mBackend.table("mainOrders");
        // The newest order is the last one in the table.
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("Create", order.get("status").getAsString());
        assertEquals("1", order.get("_user").getAsString());
        assertEquals(70.0, order.get("price").getAsDouble(), 0.001);
        JsonObject line = order.getAsJsonObject("orderProducts").getAsJsonArray("items").get(0).getAsJsonObject();
        // Order lines refer to the product by its server id.
        assertEquals("5", line.get("_product").getAsString());
        assertEquals(2, line.get("num").getAsInt());
        // After the failed payment the panel closes and the quantity goes back to 1.
        assertEquals(View.GONE, view(R.id.action_pay_view).getVisibility());
        assertEquals("1", ((EditText) view(R.id.num_et)).getText().toString());
    }

    @Test
    public void buyingLoggedOutFails() {
        mActivity = openFromHome("丹东草莓");
        TestApp.waitFor(() -> text(R.id.product_num).equals("剩余：30"));
        view(R.id.action_pay).performClick();
        // Without a login the server refuses the order and the app shows a toast; nothing is
        // stored.
        TestApp.waitFor(() -> "订单生成失败.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, mBackend.table("mainOrders").size());
        // The pay button stays enabled after the failure.
        assertTrue(view(R.id.action_pay).isEnabled());
    }

    @Test
    public void contactDialsTheShopAndEnterOpensIt() {
        mActivity = openFromHome("红富士苹果");
        TestApp.waitFor(() -> text(R.id.shop_name).equals("鲜果坊"));
        view(R.id.action_contact).performClick();
        // Contact opens the dialer with the shop's number rather than calling it.
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88880001", dial.getDataString());

        view(R.id.action_enter).performClick();
        // The shop page counts as loaded once its order count appears.
        TestApp.waitFor(() -> top(mActivity) instanceof NewMarketShopDetailFragment
                && TestApp.texts(top(mActivity).getView()).contains("订单数：61"));
        assertNotNull(top(mActivity).getView().findViewById(io.almezo.shop.R.id.product_list));
        assertFalse(TestApp.texts(top(mActivity).getView()).isEmpty());
    }
}
