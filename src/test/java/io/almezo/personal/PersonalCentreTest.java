/*
 * Robolectric tests of the personal centre tab: the profile header and counters, navigation from
 * each button, the about page, the group application, logout, opening coupons after the profile
 * failed to load, and the storage permission prompt. Most tests change mBackend's data before
 * openCentre, so the screen loads the changed values. eachButtonOpensItsScreen watches the app's
 * Volley queue and leaves a screen only after its requests have finished.
 */
package io.almezo.personal;

import io.almezo.api.AlmezoVolleyClient;
import java.util.Set;
import java.util.HashSet;
import java.util.Collections;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.map.WebFragment;
import io.almezo.map.WebShareFragment;
import io.almezo.order.market.NewOrderSellerPagerFragment;
import io.almezo.personal.about.PersonalAboutFragment;
import io.almezo.personal.coupons.ECouponsFragment;
import io.almezo.personal.producttickets.MyProductTicketPagerFragment;
import io.almezo.personal.redpacket.MyRedPacketPagerFragment;
import io.almezo.personal.settings.PersonalSettingsFragment;
import io.almezo.qmmarketandroid.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    /**
     * Finds the TextView anywhere in the activity, not only in the top fragment.
     */
    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileCountsAndOrderBadges() {
        JsonObject user = mBackend.find("users", "1");
        // Without a nickname the header shows a fallback label instead.
        user.remove("nickname");
        user.addProperty("inviteMoney", 12.5);
        // 1 order waiting for delivery, 1 + 120 shipped, none to review
        mBackend.remove("orders", "3");
        mBackend.remove("orders", "103");
        // The 120 inserted orders plus the seeded shipped one make 121, which the badge shows as
        // "99".
        for (int i = 0; i < 120; i++) {
            JsonObject order = new JsonObject();
            order.addProperty("status", "Ship");
            order.addProperty("_user", "1");
            mBackend.insert("orders", order);
        }
        MainActivity a = Screens.openCentre();
        // The send badge becomes visible only once the order counts have arrived.
        TestApp.waitFor(() -> a.findViewById(R.id.wait_send_count).isShown());

        assertEquals("未填写昵称", text(a, R.id.txt_nickname));
        assertEquals("13800000000", text(a, R.id.txt_username));
        assertEquals("1200", text(a, R.id.integral_tv));
        assertEquals("12.5元", text(a, R.id.my_earning));
        assertEquals("5", text(a, R.id.red_packet_count_tv));
        assertEquals("2", text(a, R.id.product_ticket_count_tv));
        assertEquals("扫码下载", text(a, R.id.qr_name_tv));
        assertEquals("集市", text(a, R.id.share_name_tv));
        assertEquals("2", text(a, R.id.wait_send_count));
        assertEquals("99", text(a, R.id.wait_recevie_count));
        // A count of zero hides the review badge.
        assertFalse(a.findViewById(R.id.wait_remarke_count).isShown());
        // the seed's user has no revenue to show
        assertFalse(a.findViewById(R.id.earning_btn).isShown());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // showRevenue makes the earnings button visible; the loop below needs it.
        mBackend.find("users", "1").addProperty("showRevenue", true);
        MainActivity a = Screens.openCentre();
        // Holds the requests still in flight: added when queued, removed when finished. It is
        // synchronized because the listener and the isEmpty check may run on different threads.
        Set<Request<?>> open = Collections.synchronizedSet(new HashSet<>());
        AlmezoVolleyClient.with(a).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.remove(request);
            }
        });
        // LinkedHashMap keeps the buttons in the order listed; several map to WebFragment, which
        // is allowed because the keys are button ids.
        Map<Integer, Class<? extends Fragment>> screens = new LinkedHashMap<>();
        screens.put(R.id.cover_btn, PersonalSettingsFragment.class);
        screens.put(R.id.address_btn, PersonalAddressFragment.class);
        screens.put(R.id.about_btn, PersonalAboutFragment.class);
        screens.put(R.id.action_service, WebAfterSaleFragment.class);
        screens.put(R.id.action_order1, NewOrderSellerPagerFragment.class);
        screens.put(R.id.share_btn, WebShareFragment.class);
        screens.put(R.id.qrcode_btn, WebFragment.class);
        screens.put(R.id.action_company, WebFragment.class);
        screens.put(R.id.feedback_btn, WebFragment.class);
        // the wallet and coupon screens: only that the buttons reach them
        screens.put(R.id.recharge_btn, ECouponsFragment.class);
        screens.put(R.id.earning_btn, PersonalEarningFragment.class);
        screens.put(R.id.red_packet_layout_btn, MyRedPacketPagerFragment.class);
        screens.put(R.id.product_ticket_layout_btn, MyProductTicketPagerFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> e : screens.entrySet()) {
            // Each pass opens a screen and waits for its requests, then goes back so the next
            // button is found on the centre again.
            Screens.open(a, a.findViewById(e.getKey()), e.getValue());
            // as a user would, stay until the screen's own requests have answered
            TestApp.waitFor(open::isEmpty);
            Screens.back(a);
        }
    }

    @Test
    public void aboutShowsTheVersionAndServicePhone() {
        MainActivity a = Screens.openCentre();
        Fragment about = Screens.open(a, a.findViewById(R.id.about_btn), PersonalAboutFragment.class);
        List<String> texts = TestApp.texts(about.getView());
        // On failure the message lists every text found on the page.
        assertTrue(texts.toString(), texts.contains("版本号：1.0.0"));
        assertTrue(texts.toString(), texts.contains("客服电话：" + AppState.ServicePhone));
    }

    @Test
    public void applyAsksTwiceThenSendsTheApplication() {
        MainActivity a = Screens.openCentre();
        // The first dialog's confirm stores nothing; the second confirm, whose id comes from the
        // common module, sends a CreateGroup application for user "1".
        a.findViewById(R.id.action_crowd).performClick();
        Screens.clickInDialog(R.id.confirm_btn);
        assertTrue(mBackend.table("applications").isEmpty());
        Screens.clickInDialog(io.almezo.common.R.id.btn_confirm);
        TestApp.waitFor(() -> "申请成功".equals(Screens.toast()));
        JsonObject row = mBackend.table("applications").get(0);
        assertEquals("CreateGroup", row.get("type").getAsString());
        assertEquals("1", row.get("_user").getAsString());
    }

    @Test
    public void logoutAsksThenRestartsLoggedOut() {
        MainActivity a = Screens.openCentre();
        // A menu item with id 0 opens the logout prompt; cancelling keeps the user logged in.
        Screens.top(a).onOptionsItemSelected(new RoboMenuItem(0));
        Screens.clickInDialog(R.id.btn_cancel);
        assertTrue(AppState.IsLoggedIn);
        Screens.top(a).onOptionsItemSelected(new RoboMenuItem(0));
        Screens.clickInDialog(R.id.btn_confirm);
        assertFalse(AppState.IsLoggedIn);
        // After the confirm the activity finishes and starts MainActivity again, now logged out.
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCouponsOpenWhenTheProfileFailedToLoad() {
        // Logs in with an expired token, so loading the profile fails; the activity is built
        // directly instead of through openCentre.
        TestApp.login("13800000000");
        AppState.Token = "expired";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(io.almezo.qmmarketandroid.R.id.tab_personal).performClick();
        TestApp.waitFor(() -> Screens.top(a) instanceof PersonalFragment);
        TestApp.settle();
        // Even then, the money button must still open ECouponsFragment.
        Screens.open(a, a.findViewById(R.id.money_btn), ECouponsFragment.class);
    }

    @Test
    public void storageRefusedForGoodIsNotAskedForAgain() {
        MainActivity a = Screens.openCentre();
        // The cover button asks for read-storage permission.
        a.findViewById(R.id.cover_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial the last recorded request is still the same object, so handling the
        // result did not ask again.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
    }
}
