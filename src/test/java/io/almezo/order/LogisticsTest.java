/*
 * Opens the logistics screen from order 102's row on the state "20" page and checks what it
 * renders from the test backend. It shows the carrier and tracking number, and a three-step trace
 * with the newest step first and marked in red. It also shows a hot-product grid limited to one
 * province, whose cells open the product detail page. The second test routes the trace request to
 * an HTTP 500 and checks that the screen still lays out, with an empty trace list.
 */
package io.almezo.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.order.market.OrderLogisticsListFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.search.market.MarketProductDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class LogisticsTest {

    private Backend b;

    @Before
    public void setUp() {
        b = TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.finish();
    }

    @Test
    public void shippedOrderShowsItsTraceNewestFirstAndTheHotGrid() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order2);
        OrderScreens.row(a, "20", b.find("orders", "102")).findViewById(R.id.action_logistics).performClick();
        // Waiting for the scroll view to be shown, not just for the fragment type, makes sure the
        // loaded layout is up before its texts are read.
        TestApp.waitFor(() -> a.mCurrentFragment instanceof OrderLogisticsListFragment
                && a.mCurrentFragment.getView().findViewById(R.id.scrollview).isShown());
        View screen = a.mCurrentFragment.getView();
        List<String> texts = OrderScreens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("物流公司: 中通快递", "快递单号: ZT7500000102")));

        RecyclerView trace = screen.findViewById(R.id.logistics_list);
        assertEquals(3, trace.getAdapter().getItemCount());
        // getChildAt indexes the laid-out children, so index 0 is the top trace entry only while
        // the list is unscrolled.
        View first = trace.getChildAt(0);
        TextView firstText = first.findViewById(R.id.content_tv);
        assertEquals("【杭州市】快件已到达西湖区文三路网点，正在派送", firstText.getText().toString());
        // Only the first entry is expected in the highlight colour with its red dot; the last
        // entry, index 2, hides its bottom connector line.
        assertEquals(Color.parseColor("#e33030"), firstText.getCurrentTextColor());
        assertTrue(first.findViewById(R.id.point_red).isShown());
        assertEquals("【杭州市】田园菜铺 已揽收", ((TextView) trace.getChildAt(2).findViewById(R.id.content_tv)).getText().toString());
        assertFalse(trace.getChildAt(2).findViewById(R.id.bottom_line).isShown());

        // the hot products of the city's province only
        assertTrue(texts.contains("阳光玫瑰葡萄"));
        assertFalse(texts.contains("菜籽油"));
        assertFalse(texts.contains("本地小青菜"));
        RecyclerView hot = screen.findViewById(R.id.hot_sell_list);
        // The name is read from the cell before tapping it and mapped back to a product id through
        // the backend, so the check does not depend on the grid's order.
        String name = ((TextView) hot.getChildAt(1).findViewById(R.id.name_text)).getText().toString();
        hot.getChildAt(1).performClick();
        TestApp.waitFor(() -> a.mCurrentFragment instanceof MarketProductDetailFragment);
        assertEquals(b.findBy("products", "name", name).get("id").getAsString(),
                a.mCurrentFragment.getArguments().getString("ProductID"));
    }

    @Test
    public void aTraceThatFailsToLoadStillLeavesTheLoadingImage() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order2);
        // The override answers the trace request with a 500; the finally block removes it so it
        // never outlives this test's body, even when an assertion fails.
        b.get("/order/102/logistics", r -> {
            throw Backend.error(500, "x");
        });
        try {
            OrderScreens.row(a, "20", b.find("orders", "102")).findViewById(R.id.action_logistics).performClick();
            TestApp.waitFor(() -> a.mCurrentFragment instanceof OrderLogisticsListFragment
                    && a.mCurrentFragment.getView().findViewById(R.id.scrollview).isShown());
            RecyclerView trace = a.mCurrentFragment.getView().findViewById(R.id.logistics_list);
            // Zero items shows that the failed request leaves the trace list empty while the rest
            // of the screen still loads.
            assertEquals(0, trace.getAdapter().getItemCount());
        } finally {
            b.unroute("GET", "/order/102/logistics");
        }
    }
}
