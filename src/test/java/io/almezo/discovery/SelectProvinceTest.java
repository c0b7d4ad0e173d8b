/*
 * Robolectric tests that drive the city chooser from the home tab against the fake backend. They
 * check the province kept in AppState, the history saved in shared preferences, and what the home
 * feed shows after a pick. Each test starts the app through TestApp and Nav.home, then opens the
 * chooser with open, which waits for both server lists before anything touches them.
 */
package io.almezo.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.discovery.location.SelectProvinceFragment;
import io.almezo.discovery.location.WaveSideBarView;
import io.almezo.qmmarketandroid.MainActivity;

/** Choosing a city: hot, history, the A–Z list with its letter bar, the live filter. */
@RunWith(RobolectricTestRunner.class)
public class SelectProvinceTest {

    @Before
    public void setUp() {
        TestApp.start();
        // Runs after TestApp.start so that a transition flag left set by an earlier test cannot
        // drop this test's screen pushes.
        Nav.reset();
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    /** Opens the chooser from the home tab and waits for both server lists. */
    private static View open(MainActivity a) {
        a.findViewById(R.id.select_city).performClick();
        // waitTop returns only once the chooser is on top and resumed, so its view exists for the
        // lookups below.
        View page = Nav.waitTop(a, SelectProvinceFragment.class).getView();
        RecyclerView hot = page.findViewById(R.id.hot_city);
        RecyclerView all = page.findViewById(R.id.all_city);
        // 7 hot cities; 13 cities under 9 letter headers
        TestApp.waitFor(() -> hot.getAdapter().getItemCount() == 7 && all.getAdapter().getItemCount() == 22);
        return page;
    }

    private static String history(MainActivity a) {
        // Reads the saved city history from the "QM" preferences; getString gives the empty
        // default when nothing was ever saved.
        return a.getSharedPreferences("QM", Context.MODE_PRIVATE).getString("HisCityJson", "");
    }

    @Test
    public void aHotCitySetsTheProvinceRefreshesHomeAndIsRemembered() {
        MainActivity a = Nav.home("红富士苹果");
        View page = open(a);
        assertTrue(Nav.texts(a).containsAll(Arrays.asList("B", "北京市", "C", "常州市", "W", "温州市")));
        Nav.click(page.findViewById(R.id.hot_city), "南京市");
        // Waits both for the return to the home screen and for the new feed content, because the
        // feed for the picked city arrives after the pop.
        TestApp.waitFor(() -> Nav.top(a) instanceof DiscoveryNewFragment && Nav.texts(a).contains("南京盐水鸭"));
        // This is the picked city's province id as the backend fixture holds it, kept in the
        // static AppState.
        assertEquals("32", AppState.MarketProvinceID);
        assertTrue(Nav.texts(a).contains("南京市"));
        assertFalse(Nav.texts(a).contains("红富士苹果"));
        assertTrue(history(a).contains("南京市"));

        // Reopening the chooser builds it again, so its history list now holds the city picked
        // above.
        page = open(a);
        Nav.click(page.findViewById(R.id.history_city), "南京市");
        TestApp.waitFor(() -> Nav.top(a) instanceof DiscoveryNewFragment);
        assertEquals("32", AppState.MarketProvinceID);
    }

    @Test
    public void theFilterTheLetterBarAndTheHeaders() {
        MainActivity a = Nav.home("红富士苹果");
        View page = open(a);
        EditText field = page.findViewById(R.id.search_field);
        RecyclerView found = page.findViewById(R.id.serarch_view);
        field.setText("州");
        // The result list stays hidden until the field has text; waiting on isShown covers the
        // filter's update.
        TestApp.waitFor(() -> found.isShown());
        assertEquals(5, found.getAdapter().getItemCount());
        // Clearing hides the result list at once, so the check below does not wait.
        page.findViewById(R.id.clear).performClick();
        assertFalse(found.isShown());

        // a letter header is no city
        Nav.click(page.findViewById(R.id.all_city), "C");
        // With an always-true condition waitFor is a single pass, so the assertion checks that no
        // screen was pushed rather than waiting for one.
        TestApp.waitFor(() -> true);
        assertTrue(Nav.top(a) instanceof SelectProvinceFragment);

        // touching "C" on the letter bar scrolls its header to the top
        WaveSideBarView bar = page.findViewById(R.id.side_view);
        NestedScrollView scroll = page.findViewById(R.id.scroll_view);
        View header = Nav.text(page.findViewById(R.id.all_city), "C");
        // The bar is split into 26 equal letter bands, and 2.5 bands down is the middle of the
        // third band, C; with a height of 520 each band is 20 and y is 50, inside 40 to 60.
        float y = bar.getHeight() / 26f * 2.5f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 2, y, 0));
        View row = (View) header.getParent();
        // The expected scroll is the header row's top inside the list plus the list block's top
        // inside the scrolled content.
        assertEquals(page.findViewById(R.id.all_city_view).getTop() + row.getTop(), scroll.getScrollY());

        // a pick from the filter is not kept in the history
        field.setText("苏");
        // Counts first, then text, because the list can reach one item before its row shows the
        // name.
        TestApp.waitFor(() -> found.getAdapter().getItemCount() == 1);
        TestApp.waitFor(() -> Nav.texts(a).contains("苏州市"));
        Nav.click(found, "苏州市");
        TestApp.waitFor(() -> Nav.top(a) instanceof DiscoveryNewFragment && Nav.texts(a).contains("苏州市"));
        assertEquals("32", AppState.MarketProvinceID);
        assertEquals("", history(a));
    }
}
