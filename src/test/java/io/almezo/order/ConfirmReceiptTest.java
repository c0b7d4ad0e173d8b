/*
 * Drives the confirm-receipt dialog that the check button opens on a row of the state "20" page,
 * against the backend that TestApp.start builds before each test and TestApp.finish ends after it.
 * One test confirms order 102. The other shows that cancelling only closes the dialog, and that
 * confirming an order the backend already holds as Review changes nothing.
 */
package io.almezo.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.qmmarketandroid.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReceiptTest {

    private Backend b;

    @Before
    public void setUp() {
        b = TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.finish();
    }

    /**
     * Counts adapter items rather than laid-out children, so rows scrolled out of view still
     * count; the state's page must already exist, because page returns null before it is created.
     */
    private static int rows(MainActivity a, String state) {
        return ((RecyclerView) OrderScreens.page(a, state).getView().findViewById(R.id.order_all1)).getAdapter().getItemCount();
    }

    @Test
    public void confirmedOrderLeavesTheListAndWaitsForItsReview() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order2);
        OrderScreens.row(a, "20", b.find("orders", "102")).findViewById(R.id.action_check).performClick();
        // The count is taken while the dialog is open and before confirming, so the wait below
        // expects exactly one row fewer.
        int shipped = rows(a, "20");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestApp.waitFor(() -> rows(a, "20") == shipped - 1);
        assertEquals("Confirm", b.find("orders", "102").get("status").getAsString());
        // the 待评价 page is reloaded and now holds it
        OrderScreens.row(a, "30", b.find("orders", "102"));
    }

    @Test
    public void cancelOrARefusalKeepsTheRow() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order2);
        OrderScreens.row(a, "20", b.find("orders", "102")).findViewById(R.id.action_check).performClick();
        int shipped = rows(a, "20");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Only the backend's copy changes; the row still shows the order as shipped, so the second
        // confirm meets a status it should leave alone.
        b.find("orders", "102").addProperty("status", "Review");
        OrderScreens.row(a, "20", b.find("orders", "102")).findViewById(R.id.action_check).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // No condition marks the end of a refused confirm, so the main thread is given twenty
        // turns to finish pending work before the count is compared.
        for (int i = 0; i < 20; i++) {
            TestApp.waitFor(() -> true);
        }
        assertEquals(shipped, rows(a, "20"));
        assertEquals("Review", b.find("orders", "102").get("status").getAsString());
    }
}
