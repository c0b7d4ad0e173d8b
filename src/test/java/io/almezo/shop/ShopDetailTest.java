/*
 * Robolectric tests of the shop page that a "Shop@@6" push message opens. setUp starts the
 * backend, pushes the message, and waits until the top fragment is the shop page, its product list
 * has a first page and the shop name shows. The tests then read the screen through top() and
 * list(), which look up the current top fragment on every call. So after a click they see whatever
 * screen was pushed last.
 */
package io.almezo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.search.ProductDetailTest;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

/** The shop page, reached by a shop link (a push message "Shop@@id" while the app runs). */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

    /**
     * Seeded backend from TestApp.start; tests read its records and swap its routes.
     */
    private Backend mBackend;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
        // Called here before the push and again in tearDown, so it brackets every test.
        ProductDetailTest.endTransit();
        mActivity = ProductDetailTest.pushMessage("Shop@@6");
        // All three conditions are needed: the right fragment type, a loaded first page, and the
        // shop's name drawn in the header.
        TestApp.waitFor(() -> top() instanceof NewMarketShopDetailFragment && list().getAdapter().getItemCount() > 0
                && TestApp.texts(top().getView()).contains("岭南茶点"));
        // Lets the push animation and pending answers finish before any test clicks.
        ProductDetailTest.settle();
        TestApp.settle();
    }

    @After
    public void tearDown() {
        TestApp.finish();
        ProductDetailTest.endTransit();
    }

    /**
     * Not cached, so after a navigation it returns the newly pushed fragment rather than the shop
     * page.
     */
    private androidx.fragment.app.Fragment top() {
        return ProductDetailTest.top(mActivity);
    }

    private RecyclerView list() {
        // Only valid while the top fragment has a product_list view, that is, while the shop page
        // is on top.
        return (RecyclerView) top().getView().findViewById(R.id.product_list);
    }

    @Test
    public void showsTheShopAndPagesItsProducts() {
        assertTrue(TestApp.texts(top().getView()).containsAll(java.util.Arrays.asList(
                "订单数：17", "42浏览过该店", "[店铺简介] 岭南茶点，广式早茶点心", "虾饺皇")));
        // The first page holds 10 products.
        assertEquals(10, list().getAdapter().getItemCount());
        // The page shows 42 views while the stored record already reads 43; the test pins both
        // values.
        assertEquals(43, mBackend.find("shops", "6").get("browseCount").getAsInt());

        ((NestedScrollView) top().getView().findViewById(R.id.nestedScrollView)).scrollTo(0, 100000);
        TestApp.waitFor(() -> list().getAdapter().getItemCount() == 12);
        assertTrue(TestApp.texts(list()).contains("杨枝甘露"));
    }

    @Test
    public void aShopRequestThatFailsStillPagesItsProducts() {
        // Kept so the wait below can tell the second shop page apart from the one setUp opened.
        androidx.fragment.app.Fragment first = top();
        // From here on the shop request answers 500, so only the product paging still works.
        mBackend.get("/shop/6", r -> {
            throw Backend.error(500, "x");
        });
        try {
            // The same action and extra a push delivers; setPackage keeps the broadcast inside the
            // app.
            mActivity.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                    .setPackage(mActivity.getPackageName()).putExtra(MainActivity.KEY_MESSAGE, "Shop@@6"));
            TestApp.waitFor(() -> top() != first && list().getAdapter().getItemCount() == 10);
            ProductDetailTest.settle();
            TestApp.settle();
            ((NestedScrollView) top().getView().findViewById(R.id.nestedScrollView)).scrollTo(0, 100000);
            TestApp.waitFor(() -> list().getAdapter().getItemCount() == 12);
        } finally {
            // In finally, so the 500 route is removed even when a wait above throws.
            mBackend.unroute("GET", "/shop/6");
        }
    }

    @Test
    public void productOpensItsPageInsideTheShop() {
        // Opening a product from inside the shop.
        ProductDetailTest.cellOf(list(), "叉烧包").performClick();
        TestApp.waitFor(() -> top() instanceof MarketProductDetailFragment
                && TestApp.texts(top().getView()).contains("剩余：11"));
        assertTrue(TestApp.texts(top().getView()).contains("提货时间：2030-06-01之后"));
        // Opened from within the shop, the product page hides its enter-shop action.
        assertEquals(View.GONE, top().getView().findViewById(R.id.action_enter).getVisibility());
    }

    @Test
    public void logoOpensTheIntroductionWhosePictureOpensTheViewer() {
        // The logo on the shop page opens the introduction.
        top().getView().findViewById(R.id.shop_logo).performClick();
        TestApp.waitFor(() -> top() instanceof ShopIntroductionFragment
                && TestApp.texts(top().getView()).contains("岭南茶点，广式早茶点心"));
        ProductDetailTest.settle();
        // The same id on the introduction screen is its picture, which opens the photo viewer
        // dialog.
        top().getView().findViewById(R.id.shop_logo).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog viewer = ShadowDialog.getLatestDialog();
        ViewPager pager = viewer.findViewById(R.id.photo_viewer_pager);
        // A single picture, so the pager has one page and the index label is hidden.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, viewer.findViewById(R.id.photo_viewer_index).getVisibility());
    }

    @Test
    public void serviceOpensTheHelpPage() {
        // The service menu item leads to the help web page.
        shadowOf(mActivity).clickMenuItem(R.id.action_call);
        TestApp.waitFor(() -> top() instanceof WebAfterSaleFragment);
    }
}
