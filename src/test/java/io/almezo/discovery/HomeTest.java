/*
 * Drives the home tab of MainActivity through Nav against the TestApp backend, whose seed supplies
 * the names checked. Each test opens the tab with Nav.home and a product name, reads the shown
 * texts, then changes server data or taps and waits with TestApp.waitFor until the expected texts
 * appear. The location comes from the stub.location system properties.
 */
package io.almezo.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.common.Basket;
import io.almezo.models.Product;
import io.almezo.models.ProductSku;
import io.almezo.models.Shop;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.search.market.MarketProductDetailFragment;

/** The home tab: location, city, ads, tags, the feed and its pages, refresh, the basket badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        Nav.reset();
    }

    @After
    public void tearDown() {
        TestApp.finish();
        // System properties are shared by the whole JVM, so clearing them keeps one test's
        // location from reaching the next.
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
    }

    private static List<String> texts(MainActivity a) {
        return Nav.texts(a);
    }

    @Test
    public void aLocationFixPicksTheProvinceAndItsFeed() {
        System.setProperty("stub.location.lat", "32.05");
        System.setProperty("stub.location.lng", "118.78");
        MainActivity a = Nav.home("南京盐水鸭");
        List<String> shown = texts(a);
        // These coordinates give province "32" and city "南京市", whose feed lacks "红富士苹果".
        assertEquals("32", AppState.MarketProvinceID);
        assertTrue(shown.contains("南京市"));
        assertFalse(shown.contains("红富士苹果"));
        // "全部" and the first three of the server's five tags
        assertTrue(shown.containsAll(Arrays.asList("全部", "新鲜水果", "时令蔬菜", "肉禽蛋品")));
        assertFalse(shown.contains("粮油调味"));
        RecyclerView ads = a.findViewById(R.id.ad_list);
        // The province has two ads shown.
        assertEquals(2, ads.getAdapter().getItemCount());
    }

    @Test
    public void theNextPageLoadsNearTheBottom() {
        // no fix: "0","0" gives the server's default city
        MainActivity a = Nav.home("红富士苹果");
        assertTrue(texts(a).contains("杭州市"));
        assertFalse(texts(a).contains("山东黄瓜"));
        NestedScrollView scroll = a.findViewById(R.id.scroll_view);
        // Scrolling to the full height of the scroll view's child reaches the bottom, which loads
        // the next page. After it "没有更多了" ends the feed, and the back-to-top button appears.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TestApp.waitFor(() -> texts(a).contains("山东黄瓜"));
        assertTrue(texts(a).contains("没有更多了"));
        assertTrue(a.findViewById(R.id.to_top_btn).isShown());
    }

    @Test
    public void aTagShowsItsProducts() {
        MainActivity a = Nav.home("红富士苹果");
        Nav.click(a.findViewById(R.id.tag_list), "时令蔬菜");
        // The wait needs both the old feed gone and the tag's four products shown, so a
        // half-updated list does not pass.
        TestApp.waitFor(() -> !texts(a).contains("红富士苹果")
                && texts(a).containsAll(Arrays.asList("有机西兰花", "本地小青菜", "新鲜番茄", "山东黄瓜")));
        // a tag with no products in the city shows "暂无商品", which goes when products come back
        mBackend.find("products", "10").add("_tags", new JsonArray());
        mBackend.find("products", "12").add("_tags", new JsonArray());
        // Only the backend's data changed, so the app sees the emptied tags at this tag's request.
        Nav.click(a.findViewById(R.id.tag_list), "肉禽蛋品");
        TestApp.waitFor(() -> texts(a).contains("暂无商品") && !texts(a).contains("有机西兰花"));
        Nav.click(a.findViewById(R.id.tag_list), "全部");
        TestApp.waitFor(() -> texts(a).contains("红富士苹果"));
        // Going back to "全部" brings products again, and the empty message must go with them.
        assertFalse(texts(a).contains("暂无商品"));
    }

    @Test
    public void pullToRefreshShowsWhatTheServerChanged() throws Exception {
        MainActivity a = Nav.home("红富士苹果");
        mBackend.find("products", "1").addProperty("name", "冰糖心苹果");
        // These server changes reach the screen only through the refresh below.
        mBackend.find("ads", "3").addProperty("isShow", true);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field. Calling it directly acts like
        // a pull, and setRefreshing(true) first lets the test wait for the spinner to stop.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestApp.waitFor(() -> texts(a).contains("冰糖心苹果"));
        RecyclerView ads = a.findViewById(R.id.ad_list);
        // Ad 3 now shown makes three ads, and the spinner must have stopped.
        TestApp.waitFor(() -> ads.getAdapter().getItemCount() == 3 && !swipe.isRefreshing());
    }

    @Test
    public void aProductOpensTheProductPage() {
        MainActivity a = Nav.home("红富士苹果");
        Nav.click(a.findViewById(R.id.fg_container), "赣南脐橙");
        MarketProductDetailFragment page = Nav.waitTop(a, MarketProductDetailFragment.class);
        // The tapped product's id goes to the product page as its "ProductID" argument.
        assertEquals("2", page.getArguments().getString("ProductID"));
    }

    @Test
    public void theBasketIntentsOfTheHomeTabUpdateTheTabBar() {
        MainActivity a = Nav.home("红富士苹果");
        DiscoveryNewFragment home = (DiscoveryNewFragment) Nav.top(a);
        TextView badge = a.findViewById(io.almezo.qmmarketandroid.R.id.basket_count);
        Product product = new Product();
        product.apiID = "1";
        product.shop = new Shop();
        product.shop.apiId = "1";
        product.sku = new ProductSku();
        product.sku.apiID = "101";
        Basket.add(product, 2);
        // Two of one product in the basket show the badge's container and a count of "2".
        home.updateTabbar();
        assertEquals(View.VISIBLE, ((View) badge.getParent()).getVisibility());
        assertEquals("2", badge.getText().toString());
        Basket.add(product, 1);
        // The animation intent both updates the badge to the new total of 3 and starts an
        // animation on the basket tab.
        home.startIntent(new android.content.Intent(DiscoveryNewFragment.ACTION_ANIMATION));
        assertEquals("3", badge.getText().toString());
        assertTrue(a.findViewById(io.almezo.qmmarketandroid.R.id.tab_basket).getAnimation() != null);
    }
}
