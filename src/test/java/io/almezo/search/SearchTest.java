/*
 * Robolectric tests of search against the fake server: the history stored in the QM preferences,
 * submitting a query from the search page, and the result list's empty view, paging and sorts.
 * Each test reaches the home page through Nav, opens the search page from the home search bar, and
 * submits text by sending Enter to a field. The result list is inspected through its RecyclerView.
 * count reads the adapter. nameAt reads only laid-out rows and scrolls toward any other row, so a
 * polling wait can see it on a later pass.
 */
package io.almezo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.almezo.TestApp;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.discovery.MarketSearchResultFragment;
import io.almezo.discovery.Nav;
import io.almezo.qmmarketandroid.MainActivity;

/** Search: the history, the query, the result list with its sorts, pages and empty view. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestApp.start();
        Nav.reset();
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    /**
     * Taps the home page's search bar and returns the search page's view once that page is on top.
     */
    private static View openSearch(MainActivity a) {
        a.findViewById(io.almezo.discovery.R.id.search_bar).performClick();
        return Nav.waitTop(a, SearchFragment.class).getView();
    }

    private static void enter(EditText field, String text) {
        field.setText(text);
        // Only the key-down of Enter is sent; that alone submits the query.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String stored(MainActivity a) {
        // The history as stored: a JSON array of strings, or the default when nothing is stored.
        return a.getSharedPreferences("QM", Context.MODE_PRIVATE).getString("SearchJson", "");
    }

    /** The name of the product at this place of the result list ("" until it is laid out). */
    private static String nameAt(View results, int position) {
        RecyclerView list = results.findViewById(R.id.market_search_result_list);
        View item = list.getLayoutManager().findViewByPosition(position);
        if (item == null) {
            // Scrolls toward a row that is not laid out, so a later poll finds it; this call still
            // returns no name.
            list.scrollToPosition(position);
        }
        return item == null ? "" : ((TextView) item.findViewById(R.id.name_text)).getText().toString();
    }

    private static int count(View results) {
        // Counts every item the adapter holds, including rows not laid out.
        return ((RecyclerView) results.findViewById(R.id.market_search_result_list)).getAdapter().getItemCount();
    }

    @Test
    public void aQueryIsKeptNewestFirstAndOpensItsResults() {
        MainActivity a = Nav.home("红富士苹果");
        List<String> old = new ArrayList<>();
        // Ten old entries, newest first, numbered 10 down to 1.
        for (int i = 10; i >= 1; i--) {
            old.add("旧" + i);
        }
        a.getSharedPreferences("QM", Context.MODE_PRIVATE).edit()
                .putString("SearchJson", new com.google.gson.Gson().toJson(old)).commit();
        View page = openSearch(a);
        EditText field = page.findViewById(R.id.search_field);
        // A blank query is ignored, and the search page stays on top.
        enter(field, "   ");
        TestApp.waitFor(() -> true);
        assertTrue(Nav.top(a) instanceof SearchFragment);

        AtomicInteger searches = new AtomicInteger();
        // Counts finished first-page searches only, since later pages carry an offset parameter.
        AlmezoVolleyClient.with(a).getRequestQueue().addRequestFinishedListener(request -> {
            // page 1: the only search asked for with no offset
            if (request.getUrl().contains("/location/product/search?") && !request.getUrl().contains("offset=")) {
                searches.incrementAndGet();
            }
        });
        enter(field, "苹果");
        View results = Nav.waitTop(a, MarketSearchResultFragment.class).getView();
        TestApp.waitFor(() -> Nav.texts(a).contains("红富士苹果"));
        TestApp.settle();
        // the opening asks for page 1 once: a second answer would drop a page 2 landed between
        assertEquals(1, searches.get());
        assertFalse(Nav.texts(a).contains("赣南脐橙"));
        // The new query goes first and the list is cut to ten, so the oldest entry, number 1, is
        // dropped.
        assertEquals("[\"苹果\",\"旧10\",\"旧9\",\"旧8\",\"旧7\",\"旧6\",\"旧5\",\"旧4\",\"旧3\",\"旧2\"]", stored(a));

        results.findViewById(R.id.back_btn).performClick();
        page = Nav.waitTop(a, SearchFragment.class).getView();
        // Picking an old entry opens its results but does not move it to the front.
        Nav.click(page, "旧2");
        Nav.waitTop(a, MarketSearchResultFragment.class);
        assertTrue(stored(a).startsWith("[\"苹果\",\"旧10\""));
    }

    @Test
    public void clearingTheHistoryToastsWhenEmptyElseAsksFirst() {
        MainActivity a = Nav.home("红富士苹果");
        View page = openSearch(a);
        page.findViewById(R.id.reset_btn).performClick();
        // With nothing stored, the reset button only shows a toast.
        assertEquals("当前没有搜索记录", ShadowToast.getTextOfLatestToast());

        // The history is written directly and read when the page reopens, hence the cancel and
        // reopen.
        a.getSharedPreferences("QM", Context.MODE_PRIVATE).edit().putString("SearchJson", "[\"苹果\"]").commit();
        a.findViewById(R.id.cancel_btn).performClick();
        page = openSearch(a);
        assertTrue(Nav.texts(a).contains("苹果"));
        page.findViewById(R.id.reset_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.texts(dialog.getWindow().getDecorView()).contains("确认删除历史记录？"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(Nav.texts(a).contains("苹果"));
        // Confirming removes the stored history entirely, leaving the default.
        assertEquals("", stored(a));
    }

    @Test
    public void resultsSortPageAndTellWhileARequestRuns() {
        MainActivity a = Nav.home("红富士苹果");
        enter(openSearch(a).findViewById(R.id.search_field), "榴莲");
        View results = Nav.waitTop(a, MarketSearchResultFragment.class).getView();
        // A word with no matches shows the empty view and no items.
        TestApp.waitFor(() -> results.findViewById(R.id.empty_data_layout).isShown());
        assertEquals(0, count(results));
        Nav.settle();
        // the field of the results searches again, here with no word: all 14 of the province
        enter(results.findViewById(R.id.search_field), "");
        TestApp.waitFor(() -> count(results) >= 10 && nameAt(results, 0).equals("山东黄瓜"));
        ((RecyclerView) results.findViewById(R.id.market_search_result_list)).scrollBy(0, 100000);
        // Scrolling far past the end loads the next page, bringing the total to 14.
        TestApp.waitFor(() -> count(results) == 14);

        // Each sort fetches a new order from the server and is checked by its first item.
        results.findViewById(R.id.sort_sale).performClick();
        TestApp.waitFor(() -> nameAt(results, 0).equals("红富士苹果"));
        results.findViewById(R.id.sort_price_gray).performClick();
        TestApp.waitFor(() -> nameAt(results, 0).equals("本地小青菜"));
        results.findViewById(R.id.sort_price_top).performClick();
        TestApp.waitFor(() -> nameAt(results, 0).equals("东北五常大米"));
        // After the second price sort, the down arrow is the one shown.
        assertTrue(results.findViewById(R.id.sort_price_bottom).isShown());

        results.findViewById(R.id.sort_time).performClick();
        // A sort tapped while the previous sort's request is still running is refused with a
        // toast, and the earlier sort stays selected.
        results.findViewById(R.id.sort_sale).performClick();
        assertEquals("正在请求数据，请稍后...", ShadowToast.getTextOfLatestToast());
        TestApp.waitFor(() -> nameAt(results, 0).equals("山东黄瓜"));
        assertTrue(results.findViewById(R.id.sort_time).isSelected());
    }
}
