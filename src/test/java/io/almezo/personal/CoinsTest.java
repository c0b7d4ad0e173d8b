/*
 * Robolectric tests for the coin recharge screen and the coin record, reached from the personal
 * tab's recharge button. setUp opens the screen and waits for the balance of 1200 coins. moneyTab
 * switches to paid recharge, option fetches a laid-out option view, and chooseAndPay selects one
 * and opens the payment-type dialog. Tests check toasts and view state, and the orders, users and
 * records written to mBackend.
 */
package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.map.WebFragment;
import io.almezo.personal.coupons.ECouponsFragment;
import io.almezo.qmmarketandroid.MainActivity;

/** Coin recharge (阡陌币) and the coin record, from the personal tab's recharge button. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    private Backend mBackend;
    private MainActivity mActivity;
    private ECouponsFragment mScreen;
    /**
     * Root view of mScreen; the helpers search only inside it.
     */
    private View mRoot;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        mActivity = Screens.personalTab();
        mScreen = Screens.open(mActivity, mActivity.findViewById(R.id.recharge_btn), ECouponsFragment.class);
        mRoot = mScreen.getView();
        Screens.waitForText(mRoot, "阡陌币:1200");
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    private void moneyTab() {
        mRoot.findViewById(R.id.recharge_type_money_btn).performClick();
        // The price text appearing shows that the paid options have loaded.
        Screens.waitForText(mRoot, "售价:200.0元");
    }

    private View option(int position) {
        RecyclerView list = mRoot.findViewById(R.id.recharge_list);
        // findViewHolderForAdapterPosition returns null while a layout is pending, so wait for the
        // layout to finish first.
        TestApp.waitFor(() -> !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recharge_item);
    }

    @Test
    public void moneyTabShowsTheOptionsAndChecksThePhone() {
        moneyTab();
        assertTrue(Screens.texts(mScreen).containsAll(java.util.Arrays.asList("550币", "1150币", "2400币")));
        // Seven digits show the eleven-digit hint and keep the options disabled; the full number
        // below shows the unregistered-number notice and enables them.
        Screens.type(mRoot, R.id.phone_et, "1390000");
        assertTrue(Screens.texts(mScreen).contains("请输入11位手机号"));
        assertFalse(option(0).isEnabled());
        Screens.type(mRoot, R.id.phone_et, "13900000009");
        Screens.waitForText(mRoot, "该账号未注册,充值成功后注册此号码自动获得充值的金额");
        assertTrue(option(0).isEnabled());
        mRoot.findViewById(R.id.recharge_by_money_btn).performClick();
        // Paying with no option chosen only shows a toast.
        assertEquals("请先选择一个充值面额", ShadowToast.getTextOfLatestToast());
    }

    private Dialog chooseAndPay(int position) {
        moneyTab();
        option(position).performClick();
        mRoot.findViewById(R.id.recharge_by_money_btn).performClick();
        // The payment-type dialog opened by the pay button.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void alipayRechargeCreatesTheOrderAndAnswersUnpaid() {
        // Option 1 paid with Alipay fails in the test, yet the order is stored with recharge id
        // "2", the user's phone and paid set to false.
        chooseAndPay(1).findViewById(R.id.pay_type_alipay).performClick();
        Screens.waitForToast("支付失败");
        JsonObject order = mBackend.table("mainOrders").get(0);
        assertEquals("2", Backend.str(order, "_recharge"));
        assertEquals("13800000000", Backend.str(order, "telephone"));
        assertEquals("Alipay", Backend.str(order, "payType"));
        assertFalse(Backend.bool(order, "_paid"));
    }

    @Test
    public void wechatRechargeFindsNoWeChat() {
        // The WeChat choice stops with a not-installed toast, but the order is still created with
        // payType "WeiXin".
        chooseAndPay(0).findViewById(R.id.pay_type_wx).performClick();
        Screens.waitForToast("您还未安装微信客户端");
        assertEquals("WeiXin", Backend.str(mBackend.table("mainOrders").get(0), "payType"));
    }

    @Test
    public void couponCodeCreditsTheCoinsOrAnswersTheServersError() {
        // An unknown code gets the server's error toast; "QM500" then credits 500 coins, 1200 +
        // 500 = 1700, both on screen and in user "1"'s jf.
        Screens.type(mRoot, R.id.code_tv, "WRONG");
        mRoot.findViewById(R.id.recharge_by_ecoupons_btn).performClick();
        Screens.waitForToast("兑换码无效或已使用");
        Screens.type(mRoot, R.id.code_tv, "QM500");
        mRoot.findViewById(R.id.recharge_by_ecoupons_btn).performClick();
        Screens.waitForToast("充值成功");
        Screens.waitForText(mRoot, "阡陌币:1700");
        assertEquals(1700, (int) Backend.num(mBackend.find("users", "1"), "jf"));
    }

    @Test
    public void detailListsTheCoinRecordInPagesAndRefreshes() {
        // The first page holds 10 records and scrolling to the end loads 2 more, for 12; a record
        // inserted later shows only after pull-to-refresh and a scroll back to the top.
        MyInteralFragment detail = Screens.open(mActivity, mRoot.findViewById(R.id.detail_btn), MyInteralFragment.class);
        RecyclerView list = detail.getView().findViewById(R.id.integral_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 10);
        Screens.waitForText(list, "+240");
        Screens.scrollToEnd(list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 12);
        mBackend.insert("jfs", Backend.obj("remark", "签到奖励", "total", 7, "time", Backend.now(), "_user", "1"));
        Screens.pull(detail.getView(), R.id.swipeRefreshLayout);
        list.scrollToPosition(0);
        Screens.waitForText(list, "+7");
    }

    @Test
    public void ruleLinkOpensTheRulePage() {
        WebFragment web = Screens.open(mActivity, mRoot.findViewById(R.id.action_rule), WebFragment.class);
        // The rule link passes the rule page's address in the "href" argument.
        assertTrue(web.getArguments().getString("href").endsWith("/html/pointrule.html"));
    }
}
