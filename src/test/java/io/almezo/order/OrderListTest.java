/*
 * Covers the order pager that the personal tab's order buttons open. It checks which tab each
 * button selects, the four tab titles and the fields one row shows. It also checks that a list
 * pages up to the server's total, that the empty state links home, and what the product, shop,
 * help menu and contact dialog open. Rows are found through OrderScreens by their order time.
 * Expected counts come from paidOrders, which reads the backend table when called, so it includes
 * rows a test inserted.
 */
package io.almezo.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.order.market.OrderSellerListFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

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
     * Counts the seed user's orders whose status is Pay; that is the size the state "10" page is
     * expected to reach.
     */
    private int paidOrders() {
        int n = 0;
        for (JsonObject o : b.where("orders", "_user", "1")) {
            n += "Pay".equals(o.get("status").getAsString()) ? 1 : 0;
        }
        return n;
    }

    private static RecyclerView list(OrderSellerListFragment page) {
        return page.getView().findViewById(R.id.order_all1);
    }

    @Test
    public void personalButtonOpensItsStateAndEachTabShowsItsOwnPage() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order3);
        // action_order3 lands on pager position 2; the tab clicks below show that positions follow
        // tab order.
        assertEquals(2, OrderScreens.viewPager(a).getCurrentItem());
        TabLayout tabs = OrderScreens.pager(a).getView().findViewById(R.id.sliding_tabs);
        List<String> titles = OrderScreens.texts(tabs);
        assertEquals("[待发货, 待收货, 待评价, 已完成]", titles.toString());
        // 待收货 falls through to case 2 of the tab listener, which sets the same position again
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // A condition that is already true just gives pending main-thread work a turn before the
        // pager position is read.
        TestApp.waitFor(() -> true);
        // Position 1 after tapping the second tab is what the listener's fallthrough produces.
        assertEquals(1, OrderScreens.viewPager(a).getCurrentItem());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        TestApp.waitFor(() -> true);
        assertEquals(0, OrderScreens.viewPager(a).getCurrentItem());
    }

    @Test
    public void rowShowsTheOrderOfItsStateOnly() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order);
        View row = OrderScreens.row(a, "10", b.find("orders", "101"));
        List<String> texts = OrderScreens.texts(row);
        assertEquals("[鲜果坊, 联系商家, 配送中, 红富士苹果, (500g), 6.8元, x2, 阳光玫瑰葡萄, (1串约1.5斤), 29.9元, x1, "
                + "下单：2025-05-10 10:00:00, 收货人：张三, 13800000000, "
                + "收货地址：浙江省杭州市西湖区北山街道文三路100号2幢301室, 备注：放门卫室, 48.5元, 进店逛逛]", texts.toString());
        // the unpaid order (Create) is in no state; only the paid ones are listed
        assertEquals(paidOrders(), list(OrderScreens.page(a, "10")).getAdapter().getItemCount());
    }

    @Test
    public void listPagesUpToTheServersTotal() {
        JsonObject seed = b.find("orders", "101");
        // Eleven copies of order 101 keep its user and status, so paidOrders counts them. Each
        // gets a distinct creation time, because OrderScreens.row tells rows apart by that time.
        for (int i = 0; i < 11; i++) {
            JsonObject copy = seed.deepCopy();
            copy.addProperty("createTime", "2024-12-" + (10 + i) + " 08:00:00");
            b.insert("orders", copy);
        }
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order1);
        OrderScreens.row(a, "10", seed);
        RecyclerView list = list(OrderScreens.page(a, "10"));
        // The first load stops at Backend.DEFAULT_LIMIT rows even though more paid orders exist.
        assertEquals(Backend.DEFAULT_LIMIT, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row asks for the next page; the wait ends once every paid
        // order is listed.
        list.scrollToPosition(Backend.DEFAULT_LIMIT - 1);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == paidOrders());
        // A further scroll to the very end must not grow the list past the server's total.
        list.scrollToPosition(paidOrders() - 1);
        TestApp.waitFor(() -> true);
        assertEquals(paidOrders(), list.getAdapter().getItemCount());
    }

    @Test
    public void emptyStateOffersTheWayHome() {
        // With every Review order deleted, the state "40" page has nothing to list, so its
        // no-order layout shows.
        b.table("orders").removeIf(o -> "Review".equals(o.get("status").getAsString()));
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order3);
        // The page and its view may not exist yet when the pager opens, hence the null checks
        // before the layout is read.
        TestApp.waitFor(() -> OrderScreens.page(a, "40") != null && OrderScreens.page(a, "40").getView() != null
                && OrderScreens.page(a, "40").getView().findViewById(R.id.no_order_layout).getVisibility() == View.VISIBLE);
        OrderScreens.page(a, "40").getView().findViewById(R.id.go_main).performClick();
        TestApp.waitFor(() -> a.mCurrentFragment instanceof DiscoveryNewFragment);
    }

    @Test
    public void productAndShopButtonsOpenTheirPages() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order);
        View row = OrderScreens.row(a, "10", b.find("orders", "101"));
        ((RecyclerView) row.findViewById(R.id.product_list)).getChildAt(1).performClick();
        TestApp.waitFor(() -> a.mCurrentFragment instanceof MarketProductDetailFragment);
        // The second item of order 101's product list is expected to carry product id "4", and its
        // shop button shop id "1".
        assertEquals("4", a.mCurrentFragment.getArguments().getString("ProductID"));
        // Popping returns to the pager; waiting until the row is shown again makes sure it is
        // attached before its shop button is clicked.
        a.getSupportFragmentManager().popBackStack();
        TestApp.waitFor(row::isShown);
        row.findViewById(R.id.action_shop).performClick();
        TestApp.waitFor(() -> a.mCurrentFragment instanceof NewMarketShopDetailFragment);
        assertEquals("1", a.mCurrentFragment.getArguments().getString("ShopID"));
    }

    @Test
    public void menuOpensTheHelpPage() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order);
        OrderScreens.menu(a, "帮助");
        TestApp.waitFor(() -> a.mCurrentFragment instanceof WebAfterSaleFragment);
    }

    @Test
    public void contactDialogDialsTheShopAndOpensItsMap() {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order);
        OrderScreens.row(a, "10", b.find("orders", "101")).findViewById(R.id.commodity_details_tv).performClick();
        AppCompatDialog dialog = (AppCompatDialog) ShadowDialog.getLatestDialog();
        // Shop 1 has no map, so the map button only shows a toast and leaves the dialog open. The
        // call button starts a dial intent with the shop's telephone number and closes the dialog.
        dialog.findViewById(R.id.map_btn).performClick();
        assertEquals("该商家暂无地图", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + b.find("shops", "1").get("telephone").getAsString(), dial.getData().toString());
        assertFalse(dialog.isShowing());

        // Moving to position 2 reaches the state "30" page. There, order 103 belongs to shop 3,
        // whose map URL the map button passes to MarketMapFragment as MapUrl.
        OrderScreens.viewPager(a).setCurrentItem(2);
        OrderScreens.row(a, "30", b.find("orders", "103")).findViewById(R.id.commodity_details_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.map_btn).performClick();
        TestApp.waitFor(() -> a.mCurrentFragment instanceof io.almezo.order.MarketMapFragment);
        assertEquals(b.find("shops", "3").get("map").getAsString(), a.mCurrentFragment.getArguments().getString("MapUrl"));
    }
}
