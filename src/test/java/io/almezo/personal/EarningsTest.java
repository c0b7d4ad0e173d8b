/*
 * Robolectric tests for the earnings screen: its totals and paged flow list, the rule page, the
 * two withdrawal tabs (to the account and to Alipay) and the invited-users lists. setUp gives user
 * "1" showRevenue so the earnings button is reachable, opens the screen and waits for 67.0 yuan,
 * the withdrawable amount used throughout. Withdrawal tests open the pager with withdrawPager,
 * enter amounts with confirm, step through each validation toast and then check the flows table
 * and the refreshed totals.
 */
package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.map.WebFragment;
import io.almezo.personal.withdraw.WithDrawAccountFragment;
import io.almezo.personal.withdraw.WithDrawAlipayFragment;
import io.almezo.personal.withdraw.WithDrawPagerFragment;
import io.almezo.qmmarketandroid.MainActivity;

/** My earnings, withdrawal and invited users, from the personal tab's earnings button. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    private Backend mBackend;
    private MainActivity mActivity;
    private PersonalEarningFragment mScreen;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        // the earnings button shows only for users the server lets see their revenue
        mBackend.find("users", "1").addProperty("showRevenue", true);
        mActivity = Screens.personalTab();
        mScreen = Screens.open(mActivity, mActivity.findViewById(R.id.earning_btn), PersonalEarningFragment.class);
        Screens.waitForText(mScreen.getView(), "67.0元");
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    @Test
    public void earningsShowTotalsFlowsInPagesAndTheAlipayRow() {
        View root = mScreen.getView();
        // Next to the 67.0 seen in setUp, the screen also shows 97.0元 and 2 invited people.
        assertTrue(Screens.texts(mScreen).containsAll(java.util.Arrays.asList("97.0元", "2人")));
        RecyclerView list = root.findViewById(R.id.earning_list);
        Screens.waitForText(list, "+12.5元");
        // The first page holds 10 flows; scrolling to the end loads the other 2.
        assertEquals(10, list.getAdapter().getItemCount());
        Screens.scrollToEnd(list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 12);
        View row = root.findViewById(R.id.edit_account);
        // The Alipay row is hidden while the user has no account set.
        assertEquals(View.GONE, row.getVisibility());
        JsonObject user = mBackend.find("users", "1");
        user.addProperty("alipayAccount", "pay@example.com");
        user.addProperty("alipayName", "张三");
        // Pull-to-refresh reloads the user, so the fields just added to mBackend show up.
        Screens.pull(root, R.id.swipe_refreshLayout);
        Screens.waitForText(root, "pay@example.com");
        assertTrue(Screens.texts(mScreen).contains("张三"));
        // the row needs both the account and the name
        user.remove("alipayName");
        Screens.pull(root, R.id.swipe_refreshLayout);
        // With only the name removed, the row hides again.
        TestApp.waitFor(() -> row.getVisibility() == View.GONE);
    }

    @Test
    public void ruleMenuOpensTheRulePage() {
        shadowOf(mActivity).clickMenuItem(R.id.action_description);
        TestApp.waitFor(() -> mActivity.mCurrentFragment instanceof WebFragment);
        assertTrue(mActivity.mCurrentFragment.getArguments().getString("href").endsWith("/html/theruleofmoney.html"));
    }

    /**
     * Opens the withdrawal pager from the earnings screen's withdraw action and waits for its
     * Alipay tab title.
     */
    private WithDrawPagerFragment withdrawPager() {
        WithDrawPagerFragment pager = Screens.open(mActivity, mScreen.getView().findViewById(R.id.action_withdraw),
                WithDrawPagerFragment.class);
        Screens.waitForText(pager.getView(), "提现至支付宝");
        return pager;
    }

    private void confirm(View page, String amount) {
        // Types the amount into the page's money field, then taps confirm.
        Screens.type(page, R.id.money_et, amount);
        page.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void withdrawToTheAccountChecksTheAmountAndMovesIt() {
        WithDrawPagerFragment pager = withdrawPager();
        TabLayout tabs = pager.getView().findViewById(R.id.sliding_tabs);
        // TabWidth narrows each tab by 50dp margins
        int margin = Math.round(50 * mActivity.getResources().getDisplayMetrics().density);
        // Waiting for the first tab's left margin to reach that value shows the tab widths have
        // been applied.
        TestApp.waitFor(() -> ((ViewGroup.MarginLayoutParams) tabs.getTabAt(0).view.getLayoutParams()).leftMargin == margin);
        WithDrawAccountFragment account = (WithDrawAccountFragment) pager.getChildFragmentManager().getFragments().get(0);
        // mRemain is read by reflection; amounts are entered only once it holds the 67.0
        // available.
        TestApp.waitFor(() -> (double) Screens.field(account, "mRemain") == 67.0);
        View page = account.getView();
        // Empty and 0 both ask for an amount, 68 exceeds the 67 available, and 99999999999 is too
        // large for an int and is rejected as invalid; only 20 succeeds.
        confirm(page, "");
        Screens.waitForToast("请输入提现金额");
        confirm(page, "0");
        Screens.waitForToast("请输入提现金额");
        confirm(page, "68");
        Screens.waitForToast("提现金额不能大于可提现金额");
        confirm(page, "99999999999");   // past int
        Screens.waitForToast("请正确输入提现金额");
        confirm(page, "20");
        Screens.waitForToast("提现成功");
        // Success returns to the earnings screen, which then shows 67 - 20 = 47.
        TestApp.waitFor(() -> mActivity.mCurrentFragment == mScreen);
        Screens.waitForText(mScreen.getView(), "47.0元");
        assertEquals(-20.0, Backend.num(last(mBackend.table("flows")), "total"), 0);
        // The seeded 1200 coins grow by 200 when 20 is withdrawn to the account.
        assertEquals(1200 + 200, (int) Backend.num(mBackend.find("users", "1"), "jf"));
    }

    @Test
    public void withdrawToAlipaySetsTheAccountFirst() {
        WithDrawPagerFragment pager = withdrawPager();
        TabLayout tabs = pager.getView().findViewById(R.id.sliding_tabs);
        tabs.getTabAt(1).view.performClick();
        // The second tab's page is used only once the pager holds two child fragments.
        TestApp.waitFor(() -> pager.getChildFragmentManager().getFragments().size() == 2);
        WithDrawAlipayFragment alipay = (WithDrawAlipayFragment) pager.getChildFragmentManager().getFragments().get(1);
        View page = alipay.getView();
        // With no Alipay account set, the set view shows together with the withdrawal-period
        // notice.
        TestApp.waitFor(() -> page.findViewById(R.id.set_view).getVisibility() == View.VISIBLE);
        Screens.waitForText(page, "每月10日至15日可申请提现");
        page.findViewById(R.id.action_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The set dialog checks the account first and the name second; each confirm with a missing
        // field gets its own toast.
        dialog.findViewById(R.id.confirm_btn).performClick();
        Screens.waitForToast("请正确输入支付宝账号");
        Screens.type(dialog.getWindow().getDecorView(), R.id.alipay_account_et, "pay@example.com");
        dialog.findViewById(R.id.confirm_btn).performClick();
        Screens.waitForToast("请正确输入支付宝姓名");
        Screens.type(dialog.getWindow().getDecorView(), R.id.alipay_name_et, "张三");
        dialog.findViewById(R.id.confirm_btn).performClick();
        Screens.waitForToast("设置成功");
        // After setting, the account view shows and the user record holds the name.
        assertEquals(View.VISIBLE, page.findViewById(R.id.alipay_view).getVisibility());
        assertEquals("张三", Backend.str(mBackend.find("users", "1"), "alipayName"));
        TestApp.waitFor(() -> (double) Screens.field(alipay, "mRemain") == 67.0);
        confirm(page, "99999999999");
        Screens.waitForToast("请正确输入提现金额");
        // Withdrawing 30 stores a "Withdrawing" flow whose remark names the account, and the
        // earnings screen drops to 67 - 30 = 37.
        confirm(page, "30");
        Screens.waitForToast("申请提现成功");
        JsonObject flow = last(mBackend.table("flows"));
        assertEquals("Withdrawing", Backend.str(flow, "flowType"));
        assertEquals("提现至支付宝 pay@example.com", Backend.str(flow, "remark"));
        Screens.waitForText(mScreen.getView(), "37.0元");
    }

    @Test
    public void invitedUsersShowMaskedAndOpenTheirOwnInvites() {
        PersonalInvitedListFragment invited = Screens.open(mActivity, mScreen.getView().findViewById(R.id.invited_btn),
                PersonalInvitedListFragment.class);
        RecyclerView list = invited.getView().findViewById(R.id.invited_list);
        // Phone numbers show with their middle four digits masked; the row ending 0002 comes
        // before the one ending 0001.
        Screens.waitForText(list, "账号:138****0001注册成功");
        List<String> texts = TestApp.texts(list);
        assertTrue(texts.indexOf("账号:138****0002注册成功") < texts.indexOf("账号:138****0001注册成功"));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The sub action on the row at position 1 opens that user's own invites.
        PersonalSubInvitedListFragment sub = Screens.open(mActivity, row.findViewById(R.id.sub_action),
                PersonalSubInvitedListFragment.class);
        Screens.waitForText(sub.getView(), "账号:138****0011注册成功");
    }

    private static JsonObject last(List<JsonObject> rows) {
        // Throws IndexOutOfBoundsException on an empty list.
        return rows.get(rows.size() - 1);
    }
}
