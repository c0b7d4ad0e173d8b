/*
 * Robolectric tests of the basket tab. setUp logs in through Shopping.start and adds 2 apples, 1
 * off-sale kiwi and 1 greens. It then opens the basket, which waits for the server's SKU check.
 * Tests act on rows by their text through the Shopping helpers, which settle after each click.
 * They check the outcome on the screen texts, the latest toast, the tab badge and the basket saved
 * in preferences. Some tests change the limit or stock fields on Basket's static product list
 * directly, so the screen reads the new values on the next tap.
 */
package io.almezo.takeout;

import static io.almezo.takeout.Shopping.badge;
import static io.almezo.takeout.Shopping.click;
import static io.almezo.takeout.Shopping.row;
import static io.almezo.takeout.Shopping.saved;
import static io.almezo.takeout.Shopping.settle;
import static io.almezo.takeout.Shopping.texts;
import static io.almezo.takeout.Shopping.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.Basket;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;
import io.almezo.takeout.basket.BasketFragment;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    /**
     * The basket's RecyclerView; the row helpers look rows up in it by text.
     */
    private static final int LIST = R.id.basket_list;

    private Backend b;
    private MainActivity a;

    @Before
    public void setUp() {
        b = TestApp.start();
        a = Shopping.start();
        Shopping.add(b, "101", 2);   // 红富士苹果 6.8, shop 鲜果坊
        Shopping.add(b, "1501", 1);  // 徐香猕猴桃, off sale on the server
        Shopping.add(b, "801", 1);   // 本地小青菜 3.0, shop 田园菜铺
        Shopping.openBasket(a);
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    private BasketFragment basket() {
        // Only a BasketFragment while the basket tab is on top.
        return (BasketFragment) a.mCurrentFragment;
    }

    private Dialog dialog() {
        // The latest dialog that was created, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tabShowsProductsByShopWithTotalsHintSoldOutBarAndHotSale() {
        java.util.List<String> t = texts(a);
        // Shop headers come before their products: fruit shop, apples, then greens shop.
        assertTrue(t.indexOf("鲜果坊") < t.indexOf("红富士苹果"));
        assertTrue(t.indexOf("红富士苹果") < t.indexOf("田园菜铺"));
        // the off-sale product was deselected by the SKU check and is marked
        assertTrue(t.contains("失效"));
        assertTrue(t.contains("清除失效商品"));
        // 3 selected pieces: 2 apples and 1 greens; the kiwi was deselected by the check.
        assertTrue(t.contains("结算(3)"));
        // 2 × 6.8 + 3.0 = 16.6.
        assertTrue(t.contains("16.6元"));
        // 50 − 16.6 = 33.4 short of the tier that takes 5 off.
        assertTrue(t.contains("再凑33.4元立减5元"));
        // the hot grid: the province's hot products
        assertTrue(t.contains("有机西兰花"));
    }

    @Test
    public void selectProductShopAndAllKeepTotalsAndSaveThem() {
        // Unticking the apples leaves 1 piece, and the change is saved at once.
        click(a, LIST, "红富士苹果", R.id.product_checkbox);
        assertTrue(texts(a).contains("结算(1)"));
        assertTrue(saved(a).contains("\"isSelect\":false"));
        // Unticking the greens shop drops its only product, leaving 0; ticking the fruit shop
        // brings back the 2 apples.
        click(a, LIST, "田园菜铺", R.id.shop_checbox);
        assertTrue(texts(a).contains("结算(0)"));
        click(a, LIST, "鲜果坊", R.id.shop_checbox);
        assertTrue(texts(a).contains("结算(2)"));
        Shopping.add(b, "102", 2);   // 2 x 29.9 more: past the 50 tier
        a.findViewById(R.id.select_all_btn).performClick();
        settle();
        // onResume is called by hand so the screen picks up the product added behind its back.
        basket().onResume();
        settle();
        // 13.6 + 3.0 + 59.8 = 76.4, less the 50 tier's 5
        assertTrue(texts(a).contains("已优惠:5元"));
        // 76.4 − 5 = 71.4.
        assertTrue(texts(a).contains("71.4元"));
        // 76.4 + 23.6 = 100, the next tier, which takes 12 off.
        assertTrue(texts(a).contains("再凑23.6元立减12元"));
    }

    @Test
    public void minusAndPlusKeepTheirChecksAndRefreshTheBadge() {
        // Apples go from 2 to 1; the badge counts all pieces, off-sale included: 1 + 1 + 1 = 3.
        click(a, LIST, "红富士苹果", R.id.order_product_count_cut_down);
        assertEquals("1", ((android.widget.TextView) row(a, LIST, "红富士苹果")
                .findViewById(R.id.basket_edit_product_count)).getText().toString());
        assertEquals("3", badge(a));
        // At 1 the count cannot go lower, so only a toast appears.
        click(a, LIST, "红富士苹果", R.id.order_product_count_cut_down);
        assertEquals("不能再减了", toast());
        // Greens go from 1 to 2, and the badge from 3 to 4.
        click(a, LIST, "本地小青菜", R.id.order_product_count_cut_up);
        assertEquals("4", badge(a));

        // Index 2 is the greens, the third product added. With a limit of 2 and a count already at
        // 2, the limit check fires before the stock check.
        Basket.getProducts().get(2).limit = 2;
        Basket.getProducts().get(2).sku.num = 5;
        click(a, LIST, "本地小青菜", R.id.order_product_count_cut_up);
        assertEquals("此商品限购2份", toast());
        // With limit 0 the limit check no longer fires, and stock 2 equal to count 2 gives the
        // stock toast.
        Basket.getProducts().get(2).limit = 0;
        Basket.getProducts().get(2).sku.num = 2;
        click(a, LIST, "本地小青菜", R.id.order_product_count_cut_up);
        assertEquals("没有更多库存了", toast());
        // Neither refused tap changed the count.
        assertTrue(saved(a).contains("\"basketNum\":2"));
    }

    @Test
    public void countDialogChecksInOrderThenSetsTheCount() {
        // A limit of 5 lets the third step hit the limit check.
        Basket.getProducts().get(0).limit = 5;
        EditText count = null;
        String[][] steps = {{"", "请输入数量"}, {"0", "输入数量需要大于0"}, {"9", "输入数量不能大于限购数量"}};
        // Each step reopens the count dialog, since a rejected confirm shows a toast. The checks
        // fire in order: empty, not above 0, above the limit.
        for (String[] step : steps) {
            click(a, LIST, "红富士苹果", R.id.basket_edit_product_count);
            count = dialog().findViewById(R.id.product_count);
            count.setText(step[0]);
            dialog().findViewById(R.id.confirm_btn).performClick();
            assertEquals(step[1], toast());
        }
        // After the limit rejection the field is set back to the limit, 5.
        assertEquals("5", count.getText().toString());
        Basket.getProducts().get(0).limit = 0;
        count.setText("99");
        dialog().findViewById(R.id.confirm_btn).performClick();
        // Without a limit, 99 is checked against stock, and the field is then set to 80.
        assertEquals("输入数量不能大于商品库存", toast());
        assertEquals("80", count.getText().toString());
        count.setText("7");
        dialog().findViewById(R.id.confirm_btn).performClick();
        settle();
        assertFalse(dialog().isShowing());
        assertEquals(7, Basket.getCount(Basket.getProducts().get(0)));
        // 7 apples + 1 greens + 1 kiwi = 9 on the badge; the selected pieces are 7 + 1 = 8.
        assertEquals("9", badge(a));
        assertTrue(texts(a).contains("结算(8)"));
    }

    @Test
    public void swipeRevealsDeleteOfOneRow() throws Exception {
        RecyclerView list = a.findViewById(LIST);
        View row = row(a, LIST, "本地小青菜");
        // Touch height is the row's middle, so the events land on this row.
        float y = row.getTop() + row.getHeight() / 2f;
        float density = a.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, a small move of 20 dp to start the drag, then 150 dp left, held, then up, each 50
        // ms apart.
        float[] xs = {250, 250 - 20 * density, 250 - 150 * density, 250 - 150 * density};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0));
        }
        View container = row.findViewById(R.id.container);
        // The row's content is shifted 100 dp left to reveal delete, and the tap area is disabled
        // while the row is open.
        assertEquals(-(int) (100 * density), ((android.widget.RelativeLayout.LayoutParams) container.getLayoutParams()).leftMargin);
        assertFalse(row.findViewById(R.id.click_container).isEnabled());

        row.findViewById(R.id.slide_delete).performClick();
        settle();
        assertTrue(texts(dialog()).contains("确定要删除该商品吗？"));
        dialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        // The greens shop header goes too, since its only product was removed.
        assertFalse(texts(a).contains("本地小青菜"));
        assertFalse(texts(a).contains("田园菜铺"));
        assertFalse(saved(a).contains("本地小青菜"));
        // 2 apples + 1 kiwi = 3.
        assertEquals("3", badge(a));
    }

    @Test
    public void deleteSelectedRowsAsksFirstAndKeepsTheOthers() {
        // Everything starts selected except the off-sale kiwi, so this tap deselects all.
        a.findViewById(R.id.select_all_btn).performClick();   // all off
        settle();
        // With nothing selected, the delete menu action only toasts.
        basket().onOptionsItemSelected(new RoboMenuItem());
        assertEquals("请选择商品", toast());
        click(a, LIST, "红富士苹果", R.id.product_checkbox);
        basket().onOptionsItemSelected(new RoboMenuItem());
        settle();
        assertTrue(texts(dialog()).contains("确定要删除选中商品吗？"));
        dialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        java.util.List<String> rows = TestApp.texts(a.findViewById(LIST));
        assertFalse(rows.contains("红富士苹果"));
        assertTrue(rows.contains("本地小青菜"));
        assertTrue(rows.contains("徐香猕猴桃"));
        // 1 greens + 1 kiwi = 2.
        assertEquals("2", badge(a));
    }

    @Test
    public void clearSoldOutAfterConfirming() {
        // The clear-invalid action asks first, then removes the kiwi from the screen and from the
        // saved basket.
        a.findViewById(R.id.action_filter).performClick();
        settle();
        dialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertFalse(texts(a).contains("徐香猕猴桃"));
        assertFalse(texts(a).contains("清除失效商品"));
        assertFalse(saved(a).contains("徐香猕猴桃"));
        // 2 apples + 1 greens = 3.
        assertEquals("3", badge(a));
    }

    @Test
    public void pullToRefreshRechecksTheSkus() throws Exception {
        // Server-side changes: the apple price becomes 7.5, product 8 goes off sale, and the first
        // tier becomes 20 off 2.
        JsonObject apple = b.find("products", "1");
        apple.getAsJsonArray("skus").get(0).getAsJsonObject().addProperty("price", 7.5);
        b.find("products", "8").addProperty("state", false);
        b.table("fullDowns").get(0).addProperty("full", 20);
        b.table("fullDowns").get(0).addProperty("down", 2);
        SwipeRefreshLayout swipe = a.findViewById(R.id.SwipeRefreshLayout);
        // Reads the private listener so the refresh runs as a pull would, without a touch gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        settle();
        assertTrue(TestApp.texts(row(a, LIST, "红富士苹果")).contains("7.5 元"));
        assertTrue(TestApp.texts(row(a, LIST, "本地小青菜")).contains("失效"));
        // Only the 2 apples stay selected now that the greens are off sale.
        assertTrue(texts(a).contains("结算(2)"));
        // the tiers the server now has, not the earlier ones too: 15 of 20
        assertTrue(texts(a).contains("再凑5.0元立减2元"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void rowsOpenTheShopAndProductPagesAndGoMainGoesHome() {
        // The shop header opens the shop page; popping returns to the basket.
        click(a, LIST, "鲜果坊", R.id.shop_header);
        assertTrue(a.mCurrentFragment instanceof NewMarketShopDetailFragment);
        a.getSupportFragmentManager().popBackStackImmediate();
        settle();
        click(a, LIST, "红富士苹果", R.id.click_container);
        assertTrue(a.mCurrentFragment instanceof MarketProductDetailFragment);
        // The apple SKU 101 belongs to product 1, so that id is passed on.
        assertEquals("1", a.mCurrentFragment.getArguments().getString("ProductID"));
        a.getSupportFragmentManager().popBackStackImmediate();
        settle();
        // A hot-grid cell opens product 7, and go_main returns to the home fragment.
        click(a, R.id.hot_sell_list, "有机西兰花", R.id.product_item);
        assertEquals("7", a.mCurrentFragment.getArguments().getString("ProductID"));
        a.getSupportFragmentManager().popBackStackImmediate();
        settle();
        a.findViewById(R.id.go_main).performClick();
        settle();
        assertTrue(a.mCurrentFragment instanceof DiscoveryNewFragment);
    }
}
