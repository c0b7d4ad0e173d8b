/*
 * Robolectric tests for the personal centre's address book: listing, deleting after a confirmation
 * dialog, moving the default flag, picking an address for checkout, and adding or editing an
 * address in the edit form. setUp starts a fresh app and opens the centre, and openList then waits
 * until both starting addresses are in the list. The assertions check the rows on screen and the
 * records in mBackend's "addresses" table, so each action must show in both places. Where a test
 * changes mBackend partway through, it is changing the server side behind the screen's back.
 */
package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.PickerView;
import io.almezo.qmmarketandroid.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Handle returned by TestApp.start(); tests read its tables to check what the screen stored
     * and change them to alter what the server holds.
     */
    private Backend mBackend;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        mActivity = Screens.openCentre();
    }

    @After
    public void finish() {
        // Pairs with TestApp.start() in setUp; JUnit runs it after every test, including failed
        // ones.
        TestApp.finish();
    }

    /**
     * Opens the list from the centre's address button and blocks until the adapter holds exactly
     * two rows, so callers can index positions 0 and 1 without racing the load.
     */
    private RecyclerView openList() {
        PersonalAddressFragment list = Screens.open(mActivity, mActivity.findViewById(R.id.address_btn), PersonalAddressFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.address_list);
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        return rows;
    }

    /**
     * Looks up a child view inside the row at the given adapter position.
     */
    private static View in(RecyclerView rows, int position, int id) {
        return Screens.row(rows, position).findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Throws NullPointerException if the record is gone (find returns null, as the delete test
     * shows) or has no isDefault field, so use it only for ids that still exist.
     */
    private static boolean isDefault(Backend b, String id) {
        return b.find("addresses", id).get("isDefault").getAsBoolean();
    }

    @Test
    public void listShowsTheAddressesAndDeleteAsksFirst() {
        RecyclerView rows = openList();
        assertEquals(Arrays.asList("张三", "13800000000", "浙江省杭州市西湖区北山街道文三路100号2幢301室"),
                TestApp.texts(in(rows, 0, R.id.click_container)));
        assertEquals("李四", text(Screens.row(rows, 1), R.id.name_text));

        // The first tap's dialog is cancelled and nothing may change; only the second, confirmed
        // tap removes record "2".
        in(rows, 1, R.id.delete_address).performClick();
        Screens.clickInDialog(R.id.btn_cancel);
        in(rows, 1, R.id.delete_address).performClick();
        Screens.clickInDialog(R.id.btn_confirm);
        // Deletion answers asynchronously, so wait for the row count to drop from 2 to 1.
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertNull(mBackend.find("addresses", "2"));
        assertEquals("张三", text(Screens.row(rows, 0), R.id.name_text));
    }

    @Test
    public void defaultMovesToTheTappedAddressOrFailsWithAHint() {
        RecyclerView rows = openList();
        // Address "1" starts as default; the tap on row 1 must move both the selected state and
        // the server flag to "2".
        assertTrue(in(rows, 0, R.id.default_btn).isSelected());
        in(rows, 1, R.id.default_btn).performClick();
        TestApp.waitFor(() -> in(rows, 1, R.id.default_btn).isSelected());
        assertFalse(in(rows, 0, R.id.default_btn).isSelected());
        assertTrue(isDefault(mBackend, "2"));
        assertFalse(isDefault(mBackend, "1"));

        // the first address is gone on the server meanwhile
        mBackend.remove("addresses", "1");
        // Record "1" no longer exists, so this request fails: the test waits for the failure toast
        // and checks the button stays unselected.
        in(rows, 0, R.id.default_btn).performClick();
        TestApp.waitFor(() -> "操作失败，请重试".equals(Screens.toast()));
        assertFalse(in(rows, 0, R.id.default_btn).isSelected());
    }

    @Test
    public void checkoutPicksAnAddressIntoItsList() {
        // as the checkout's address button asks for it
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("1"));
        // Sends the same intent the checkout screen does, with the chosen ids in the "list" extra;
        // the final assertion reads this same list object, so the pick is expected to land in it.
        mActivity.onFragmentIntent(Screens.top(mActivity), new Intent("io.almezo.order.address").putExtra("list", chosen));
        TestApp.waitFor(() -> Screens.top(mActivity) instanceof PersonalAddressFragment);
        RecyclerView rows = Screens.top(mActivity).getView().findViewById(R.id.address_list);
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // In picking mode the already chosen address shows selected, cannot be deleted and hides
        // its default label.
        assertTrue(in(rows, 0, R.id.is_select).isSelected());
        assertFalse(in(rows, 0, R.id.delete_address).isEnabled());
        assertFalse(in(rows, 0, R.id.default_text).isShown());

        // Tapping another row's body picks it and returns to the personal screen; the list then
        // holds only "2", with "1" replaced.
        in(rows, 1, R.id.click_container).performClick();
        TestApp.waitFor(() -> Screens.top(mActivity) instanceof PersonalFragment);
        assertEquals(Arrays.asList("2"), chosen);
    }

    /** Taps the picker one row above its middle and lets the wheel settle there. */
    private static void tapAboveMiddle(PickerView picker) {
        // Half the height minus 40dp in pixels; for a 200px-high picker at density 1 that is 100 -
        // 40 = 60.
        float y = picker.getHeight() / 2f - picker.getResources().getDisplayMetrics().density * 40;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Advancing the main looper by one second lets the wheel's settle animation finish before
        // the dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Each call expects one specific validation toast, so the test fills the form one field at a
     * time and each save reveals the next message.
     */
    private void save(String toast) {
        shadowOf(mActivity).clickMenuItem(R.id.action_save);
        assertEquals(toast, Screens.toast());
    }

    @Test
    public void newAddressIsCheckedFieldByFieldThenSaved() {
        RecyclerView rows = openList();
        PersonalAddressEditFragment form = Screens.open(mActivity, mActivity.findViewById(R.id.add_btn), PersonalAddressEditFragment.class);
        View v = form.getView();
        // With an empty form the first complaint is the missing receiver.
        save("请输入收货人");
        ((EditText) v.findViewById(R.id.user_et)).setText("王五");
        ((EditText) v.findViewById(R.id.phone_et)).setText("1390000000");
        // A ten-digit phone is rejected; the eleven-digit one set next passes.
        save("请输入正确的电话号码");
        ((EditText) v.findViewById(R.id.phone_et)).setText("13900000002");
        save("请选择区域");
        // Before an area is chosen, the street button only shows a hint toast.
        v.findViewById(R.id.street_btn).performClick();
        assertEquals("请先选择区域", Screens.toast());

        // province 江苏省 (one above the middle one), then its middle city and area
        v.findViewById(R.id.area_btn).performClick();
        // The picker must be laid out first, because tapAboveMiddle computes its tap point from
        // getHeight().
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.province_pv).getHeight() > 0);
        tapAboveMiddle(ShadowDialog.getLatestDialog().findViewById(R.id.province_pv));
        Screens.clickInDialog(R.id.confirm);
        // Province, city and area are joined with no separators.
        assertEquals("江苏省无锡市梁溪区", text(v, R.id.area_tv));
        save("请选择街道");

        // The street button becomes enabled only after the chosen area's streets are available.
        TestApp.waitFor(() -> v.findViewById(R.id.street_btn).isEnabled());
        v.findViewById(R.id.street_btn).performClick();
        Screens.clickInDialog(R.id.confirm);
        assertEquals("通江街道", text(v, R.id.street_tv));
        save("请填写详细地址");
        ((EditText) v.findViewById(R.id.detail_address_et)).setText(" 人民路 ");
        // " 人民路 " is five characters with its spaces and is still rejected by the length rule; the
        // six-character "人民路88号" below passes.
        save("请填写详细地址并大于5个字");
        ((EditText) v.findViewById(R.id.detail_address_et)).setText("人民路88号");
        // Turns the default toggle on, so the new address takes the default flag from "1".
        v.findViewById(R.id.toggle_bt).performClick();
        shadowOf(mActivity).clickMenuItem(R.id.action_save);

        // After saving, the list is back on top and holds three rows; the new record gets id "3".
        TestApp.waitFor(() -> Screens.top(mActivity) instanceof PersonalAddressFragment && rows.getAdapter().getItemCount() == 3);
        JsonObject saved = mBackend.find("addresses", "3");
        assertEquals("王五", saved.get("receiver").getAsString());
        // The stored address joins area, street and detail with no separators.
        assertEquals("江苏省无锡市梁溪区通江街道人民路88号", saved.get("address").getAsString());
        assertTrue(isDefault(mBackend, "3"));
        assertFalse(isDefault(mBackend, "1"));
        assertEquals("1", saved.get("_user").getAsString());
    }

    @Test
    public void editLoadsTheAddressAndSavesTheChange() {
        RecyclerView rows = openList();
        PersonalAddressEditFragment form = Screens.open(mActivity, in(rows, 1, R.id.edit_address), PersonalAddressEditFragment.class);
        View v = form.getView();
        // A non-empty area text shows that record "2" has loaded into the form.
        TestApp.waitFor(() -> text(v, R.id.area_tv).length() > 0);
        assertEquals("李四", text(v, R.id.user_et));
        assertEquals("浙江省杭州市拱墅区", text(v, R.id.area_tv));
        assertEquals("米市巷街道", text(v, R.id.street_tv));

        ((EditText) v.findViewById(R.id.detail_address_et)).setText("湖墅南路60号");
        // back from another app: the typed change stays
        form.onResume();
        TestApp.settle();
        shadowOf(mActivity).clickMenuItem(R.id.action_save);
        TestApp.waitFor(() -> Screens.top(mActivity) instanceof PersonalAddressFragment);
        // Row 1 of the list refreshes to show the new detail once the save has gone through.
        TestApp.waitFor(() -> text(Screens.row(rows, 1), R.id.address_text).endsWith("湖墅南路60号"));
        assertEquals("浙江省杭州市拱墅区米市巷街道湖墅南路60号", mBackend.find("addresses", "2").get("address").getAsString());
        // Editing leaves the default flag of "2" unchanged.
        assertFalse(isDefault(mBackend, "2"));
    }
}
