/*
 * Drives the personal tab's red packet screen under Robolectric against the test backend. Each
 * test starts the backend, logs in the seed user with the profile loaded, and clicks the red
 * packet button so the pager fragment is on top. The tests then check the tab counts, the rows on
 * the unused and expired pages, the use-now button and the rule menu. Expected tab titles are
 * counted from the backend's stored red bags rather than written as fixed numbers.
 */
package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.map.WebFragment;
import io.almezo.personal.redpacket.MyRedPacketPagerFragment;
import io.almezo.qmmarketandroid.MainActivity;

/** My red packets, from the personal tab's red packet button. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketsTest {

    /**
     * Store the expected tab titles are counted from; replaced by each setUp.
     */
    private Backend mBackend;
    private MainActivity mActivity;
    private MyRedPacketPagerFragment mPager;

    @Before
    public void setUp() {
        // Must come first, because personalTab logs in and loads the profile from this backend.
        mBackend = TestApp.start();
        mActivity = Screens.personalTab();
        // Clicks the red packet button and waits until the pager is the top fragment in the main
        // container with its view built, so getView below is not null.
        mPager = Screens.open(mActivity, mActivity.findViewById(R.id.red_packet_layout_btn), MyRedPacketPagerFragment.class);
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    @Test
    public void tabsCountByStateAndListsShowEachState() {
        TabLayout tabs = mPager.getView().findViewById(R.id.sliding_tabs);
        // Waits because the counts arrive from the backend. tabTitle counts the user-1 rows per
        // state and moves an unused row past its end time into expired, so two state-10 rows with
        // one past its end give the unused title with (1).
        Screens.waitForText(tabs, Screens.tabTitle(mBackend, "redBags", "10", "未使用"));
        assertTrue(TestApp.texts(tabs).containsAll(Arrays.asList(Screens.tabTitle(mBackend, "redBags", "20", "已使用"),
                Screens.tabTitle(mBackend, "redBags", "30", "已过期"))));
        RecyclerView unused = Screens.page(mPager, "10", R.id.red_packet_list);
        // The first unused packet shows its name, amount, minimum-spend line and validity range.
        assertTrue(TestApp.texts(unused).containsAll(Arrays.asList("满50减5", "5", "满50元可用", "2024-01-01至2030-12-31")));
        // Tab index 2 is the third tab, the expired state 30, whose page is then found by its
        // State argument.
        tabs.getTabAt(2).view.performClick();
        RecyclerView expired = Screens.page(mPager, "30", R.id.red_packet_list);
        // page waited until the list was filled and laid out, so position 0 has a view holder.
        View row = expired.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(TestApp.texts(row).contains("满30减3"));
        // An expired row is disabled, hides its use-now button and shows the expired label.
        assertFalse(row.findViewById(R.id.red_packet_item).isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.use_now).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_packet_lose_lable).getVisibility());
    }

    @Test
    public void useNowGoesToTheHomeTab() {
        RecyclerView unused = Screens.page(mPager, "10", R.id.red_packet_list);
        // Clicking use-now on the first unused row must switch the activity to the home tab's
        // discovery fragment.
        unused.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.use_now).performClick();
        TestApp.waitFor(() -> mActivity.mCurrentFragment instanceof DiscoveryNewFragment);
    }

    @Test
    public void ruleMenuOpensTheRulePage() {
        // Menu item 0 opens the rule page as a WebFragment, whose href argument must name the red
        // packet rule page.
        shadowOf(mActivity).clickMenuItem(0);
        TestApp.waitFor(() -> mActivity.mCurrentFragment instanceof WebFragment);
        assertTrue(mActivity.mCurrentFragment.getArguments().getString("href").endsWith("/html/redbag.html"));
    }
}
