/*
 * Tests the personal tab's product ticket screen. setUp logs the seed user in, opens the personal
 * tab and clicks the product ticket button so its pager fragment is on top. The tests check the
 * per-state tab counts against the backend's productTickets table and the rows on the unused, used
 * and expired pages, including whether each product picture is drawn grey. They also check that a
 * ticket opens its product and that the menu opens the rule page. greyPicture draws a row's loaded
 * drawable into a small bitmap and compares the channels of its centre pixel.
 */
package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.map.WebFragment;
import io.almezo.personal.producttickets.MyProductTicketPagerFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.search.market.MarketProductDetailFragment;

/** My product tickets, from the personal tab's product ticket button. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * Source for the expected tab counts.
     */
    private Backend mBackend;
    private MainActivity mActivity;
    private MyProductTicketPagerFragment mPager;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        mActivity = Screens.personalTab();
        mPager = Screens.open(mActivity, mActivity.findViewById(R.id.product_ticket_layout_btn),
                MyProductTicketPagerFragment.class);
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    /** Whether the row's picture, once loaded, is grey (red, green and blue equal but for Glide's RGB_565 rounding). */
    private static boolean greyPicture(View row) {
        ImageView pic = row.findViewById(R.id.pic);
        // Pictures load asynchronously, so this waits until the image view has a drawable.
        TestApp.waitFor(() -> pic.getDrawable() != null);
        Drawable d = pic.getDrawable();
        // Drawing the drawable at 8 by 8 into a fresh ARGB bitmap lets any drawable type be
        // sampled the same way.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 8, 8);
        d.draw(new Canvas(bitmap));
        // Only the centre pixel is sampled.
        int c = bitmap.getPixel(4, 4);
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        // Grey means a channel spread of at most 8. For example, (120,124,120) spreads 4 and
        // counts as grey, while (200,40,40) spreads 160 and does not.
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) <= 8;
    }

    /**
     * Native graphics mode is needed here; the other tests in this class run without it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded for real, so their colour can be read
    public void tabsCountByStateAndUsedOrExpiredRowsAreGreyed() {
        TabLayout tabs = mPager.getView().findViewById(R.id.sliding_tabs);
        // The counts use the productTickets table with the same expiry rule as red bags: an unused
        // ticket past its end time counts as expired.
        Screens.waitForText(tabs, Screens.tabTitle(mBackend, "productTickets", "10", "未使用"));
        assertTrue(TestApp.texts(tabs).containsAll(Arrays.asList(Screens.tabTitle(mBackend, "productTickets", "20", "已使用"),
                Screens.tabTitle(mBackend, "productTickets", "30", "已过期"))));
        RecyclerView unused = Screens.page(mPager, "10", R.id.product_ticket_list);
        View row = unused.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(TestApp.texts(row).containsAll(Arrays.asList("红富士苹果6.8元商品券", "6.8元立购")));
        // An unused ticket's picture keeps its colours.
        assertFalse(greyPicture(row));
        // The used page is read with no tab click; page waits until the state-20 child fragment
        // has a view and a filled, laid-out list.
        RecyclerView used = Screens.page(mPager, "20", R.id.product_ticket_list);
        View usedRow = used.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(TestApp.texts(usedRow).contains("农家土鸡蛋16.8元商品券"));
        // A used row is disabled, shows the used label, and draws its picture grey.
        assertFalse(usedRow.findViewById(R.id.product_ticket_item).isEnabled());
        assertEquals(View.VISIBLE, usedRow.findViewById(R.id.product_ticket_used_lable).getVisibility());
        assertTrue(greyPicture(usedRow));
        // The expired page, at index 2, is selected by clicking its tab before its list is read.
        tabs.getTabAt(2).view.performClick();
        View expiredRow = Screens.page(mPager, "30", R.id.product_ticket_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, expiredRow.findViewById(R.id.product_ticket_lose_lable).getVisibility());
        assertTrue(greyPicture(expiredRow));
    }

    @Test
    public void aRowOpensItsProduct() {
        // Clicking the first unused row's item opens the product detail, and its ProductID
        // argument must be 1.
        View row = Screens.page(mPager, "10", R.id.product_ticket_list).findViewHolderForAdapterPosition(0).itemView;
        MarketProductDetailFragment detail = Screens.open(mActivity, row.findViewById(R.id.product_ticket_item),
                MarketProductDetailFragment.class);
        assertEquals("1", detail.getArguments().getString("ProductID"));
    }

    @Test
    public void ruleMenuOpensTheRulePage() {
        // This rule menu leads to the coupon rule page, not the red packet one.
        shadowOf(mActivity).clickMenuItem(0);
        TestApp.waitFor(() -> mActivity.mCurrentFragment instanceof WebFragment);
        assertTrue(mActivity.mCurrentFragment.getArguments().getString("href").endsWith("/html/couponrule.html"));
    }
}
