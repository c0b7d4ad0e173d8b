/*
 * Robolectric tests of checkout from the basket to a stored order, run against the fake backend
 * from TestApp.start and an activity opened by Shopping.start. Each test fills the basket through
 * the backend, opens it, and clicks through the prepay screen and its pickers with pay, which
 * waits for the app's requests after every click. Results are read from screen texts, toasts and
 * picker rows, and from the backend tables after 提交订单 (mainOrders, orders, redBags, users).
 */
package io.almezo.order;

import static io.almezo.takeout.Shopping.click;
import static io.almezo.takeout.Shopping.settle;
import static io.almezo.takeout.Shopping.texts;
import static io.almezo.takeout.Shopping.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.order.basket.PrePayFragment;
import io.almezo.personal.PersonalAddressFragment;
import io.almezo.personal.producttickets.ProductTicketFragment;
import io.almezo.personal.redpacket.RedPacketFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.takeout.Shopping;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The basket list's id, used to find a row by product name before clicking its checkbox.
     */
    private static final int BASKET = io.almezo.takeout.R.id.basket_list;

    /**
     * Backend whose rows each test edits before the app reads them and checks after the app
     * writes.
     */
    private Backend b;
    private MainActivity a;

    @Before
    public void setUp() {
        b = TestApp.start();
        // Must follow TestApp.start, which sets up the backend this activity talks to.
        a = Shopping.start();
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    /** The basket with these SKUs (count 2, then 1, ...), then 结算. */
    private void checkout(String... skus) {
        for (int i = 0; i < skus.length; i++) {
            // For "102" and "801" this adds two of 102 and one of 801.
            Shopping.add(b, skus[i], i == 0 ? 2 : 1);
        }
        Shopping.openBasket(a);
        pay(io.almezo.takeout.R.id.confirm_order_btn);
    }

    private void pay(int id) {
        // Serves every button, not only paying: it clicks and then waits until the requests the
        // click started are answered.
        a.findViewById(id).performClick();
        settle();
    }

    /** The order the last 提交订单 stored. */
    private JsonObject order() {
        List<JsonObject> orders = b.table("mainOrders");
        // Waits for at least one stored order, then takes the latest.
        TestApp.waitFor(() -> orders.size() > 0);
        return orders.get(orders.size() - 1);
    }

    private List<String> pickerRows(int listId) {
        return Shopping.rows(a, listId);
    }

    @Test
    public void confirmWithNothingSelectedAsksToChoose() {
        Shopping.add(b, "101", 1);
        Shopping.openBasket(a);
        // Toggles the only product's checkbox so that nothing is selected at confirm.
        click(a, BASKET, "红富士苹果", io.almezo.takeout.R.id.product_checkbox);
        pay(io.almezo.takeout.R.id.confirm_order_btn);
        assertEquals("请选择商品", toast());
        assertFalse(a.mCurrentFragment instanceof PrePayFragment);
    }

    @Test
    public void confirmAfterAProductWentOffSaleRefreshesTheBasketInstead() {
        Shopping.add(b, "101", 1);
        Shopping.openBasket(a);
        // The product goes off sale after the basket was loaded, so only the confirm request sees
        // the change.
        b.find("products", "1").addProperty("state", false);
        pay(io.almezo.takeout.R.id.confirm_order_btn);
        assertEquals("有商品下架，已为您刷新", toast());
        assertFalse(a.mCurrentFragment instanceof PrePayFragment);
        // The refreshed basket now marks the product 失效.
        assertTrue(texts(a).contains("失效"));
    }

    @Test
    public void checkoutShowsAddressRowsFaresFullDownDiscountAndCoinsAndOrders() {
        b.find("users", "1").addProperty("discount", 0.9);
        b.find("users", "1").addProperty("jf", 120);   // 10 coins a yuan: 12 yuan, less than the price
        checkout("102", "801");   // 2 x 29.9 (fare 5) + 3.0 (fare 3)
        assertTrue(a.mCurrentFragment instanceof PrePayFragment);
        List<String> t = texts(a);
        assertTrue(t.contains("联系人：张三"));
        // Worked totals: 2 x 29.9 = 59.8 plus fare 5 is 64.8; the other shop is 3.0 plus fare 3;
        // together 70.8. 满50减5 takes 5 off, and the member discount is 10 percent of goods after
        // that, (62.8 - 5) x 0.1 = 5.78, shown as 5.7, so 70.8 - 5 - 5.7 = 60.1. The 120 coins are
        // worth 12.0.
        for (String s : new String[]{"鲜果坊", "红富士苹果", "(5斤装)", "2", "运费", "5.0 元", "小计", "64.8 元", "3.0 元",
                "70.8元", "实付满50减5元", "-5元", "V1会员折扣(满减后)", "-5.7元", "60.1元", "可使用120阡陌币抵扣", "12.0元"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        pay(R.id.toggle_bt);
        // Turning coins on subtracts 12.0: 60.1 - 12.0 = 48.1.
        assertTrue(texts(a).contains("48.1元"));
        ((EditText) a.findViewById(R.id.remark_et)).setText("放门口");
        pay(R.id.pay_btn);
        JsonObject order = order();
        assertEquals(48.1, order.get("price").getAsDouble(), 0.001);
        assertEquals("张三", order.get("receiver").getAsString());
        // The shop order links to the main order through _main and carries the remark.
        JsonObject shopOrder = b.where("orders", "_main", order.get("id").getAsString()).get(0);
        assertEquals("放门口", shopOrder.get("remark").getAsString());
        assertEquals("Create", shopOrder.get("status").getAsString());   // not paid: in no state list
        // Using coins spent all 120 of them.
        assertEquals(0, b.find("users", "1").get("jf").getAsInt());
    }

    @Test
    public void addressPickedInTheListIsShownAndOrdered() {
        checkout("101");
        pay(R.id.address_btn);
        assertTrue(a.mCurrentFragment instanceof PersonalAddressFragment);
        // Picking a row returns to the prepay screen with that address.
        click(a, R.id.address_list, "李四", R.id.click_container);
        assertTrue(a.mCurrentFragment instanceof PrePayFragment);
        assertTrue(texts(a).contains("联系人：李四"));
        pay(R.id.pay_btn);
        assertEquals("李四", order().get("receiver").getAsString());
    }

    @Test
    public void aCommaDecimalLocaleStillChecksOut() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);   // formats 5.0 as "5,0"
        try {
            // The whole flow runs under that locale, so a stored order shows the amounts still
            // parse.
            checkout("101");
            assertTrue(a.mCurrentFragment instanceof PrePayFragment);
            pay(R.id.pay_btn);
            assertEquals("张三", order().get("receiver").getAsString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void withoutAnAddressPayAsksForOne() {
        // Marking every address deleted leaves the user with none.
        for (JsonObject address : b.table("addresses")) {
            address.addProperty("isDelete", true);
        }
        checkout("101");
        assertTrue(a.findViewById(R.id.prepay_haveno_address).isShown());
        pay(R.id.pay_btn);
        assertEquals("请先选择地址", toast());
        // Paying without an address stores no order.
        assertTrue(b.table("mainOrders").isEmpty());
    }

    @Test
    public void redPacketsAreUsableUpToThePriceAndSortedByAmountThenThreshold() {
        checkout("102", "801");   // 62.8
        pay(R.id.red_packet_layout);
        assertTrue(a.mCurrentFragment instanceof RedPacketFragment);
        List<String> rows = pickerRows(R.id.red_packet_list);
        String[] order = {"满40减8", "无门槛红包", "满10减5", "满50减5", "满100减15"};
        for (int i = 1; i < order.length; i++) {
            // Only relative order is checked, pair by pair.
            assertTrue(rows.indexOf(order[i - 1]) < rows.indexOf(order[i]));
        }
        assertFalse(rows.contains("满30减3"));   // expired
        assertFalse(rows.contains("满20减2"));   // used
        // Four are usable: 满100减15 has a threshold above the 62.8 of goods, and the expired and
        // used ones are not listed.
        assertEquals("4", ((android.widget.TextView) a.findViewById(R.id.usable_count_tv)).getText().toString());
        assertFalse(Shopping.row(a, R.id.red_packet_list, "满100减15").findViewById(R.id.red_packet_item).isEnabled());
        assertTrue(Shopping.row(a, R.id.red_packet_list, "满50减5").findViewById(R.id.red_packet_item).isEnabled());
    }

    @Test
    public void pickedRedPacketReachesTheOrderAndTheServerTakesItOff() {
        checkout("102", "801");
        pay(R.id.red_packet_layout);
        click(a, R.id.red_packet_list, "满40减8", R.id.red_packet_item);
        assertTrue(a.mCurrentFragment instanceof PrePayFragment);
        assertTrue(texts(a).contains("满40减8"));
        pay(R.id.pay_btn);
        JsonObject order = order();
        // 602 is the id of the picked packet in the backend fixture.
        assertEquals("602", order.get("_redBag").getAsString());
        // 62.8 - 5 (full-down) - 8 + fares 8
        assertEquals(57.8, order.get("price").getAsDouble(), 0.001);
        // Once the order is stored the server has changed the packet's state, which takes it out
        // of use.
        assertEquals("20", b.find("redBags", "602").get("_state").getAsString());
    }

    @Test
    public void productTicketsAreUsableForASelectedBasketProductOfTheTicket() {
        Shopping.add(b, "101", 2);
        Shopping.add(b, "701", 1);
        Shopping.openBasket(a);
        // Unchecks 有机西兰花 so that only 红富士苹果 stays selected.
        click(a, BASKET, "有机西兰花", io.almezo.takeout.R.id.product_checkbox);
        pay(io.almezo.takeout.R.id.confirm_order_btn);
        pay(R.id.product_ticket_layout);
        assertTrue(a.mCurrentFragment instanceof ProductTicketFragment);
        // A ticket is enabled only for a product selected in the basket.
        assertTrue(Shopping.row(a, R.id.product_ticket_list, "红富士苹果6.8元商品券").findViewById(R.id.product_ticket_item).isEnabled());
        assertFalse(Shopping.row(a, R.id.product_ticket_list, "有机西兰花6.5元商品券").findViewById(R.id.product_ticket_item).isEnabled());
        assertFalse(pickerRows(R.id.product_ticket_list).contains("农家土鸡蛋16.8元商品券"));   // used
        // Only the 红富士苹果 ticket counts as usable.
        assertEquals("1", ((android.widget.TextView) a.findViewById(R.id.usable_count_tv)).getText().toString());
    }

    @Test
    public void pickedProductTicketReachesTheOrderAndNonUseClearsIt() {
        checkout("101");
        pay(R.id.product_ticket_layout);
        click(a, R.id.product_ticket_list, "红富士苹果6.8元商品券", R.id.product_ticket_item);
        assertTrue(texts(a).contains("红富士苹果"));
        assertEquals("红富士苹果", ((android.widget.TextView) a.findViewById(R.id.product_ticket_name)).getText().toString());
        pay(R.id.product_ticket_layout);
        // nonuse clears the picked ticket; the test then picks it again for the order.
        pay(R.id.nonuse_btn);
        assertEquals("", ((android.widget.TextView) a.findViewById(R.id.product_ticket_name)).getText().toString());
        pay(R.id.product_ticket_layout);
        click(a, R.id.product_ticket_list, "红富士苹果6.8元商品券", R.id.product_ticket_item);
        pay(R.id.pay_btn);
        JsonObject order = order();
        // The picked ticket's id in the backend fixture.
        assertEquals("1", order.get("_productTicket").getAsString());
        // 2 x 6.8 - 6.8 + fare 5
        assertEquals(11.8, order.get("price").getAsDouble(), 0.001);
    }
}
