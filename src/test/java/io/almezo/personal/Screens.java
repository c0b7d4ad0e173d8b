package io.almezo.personal;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.qmmarketandroid.MainActivity;

/** Test helper for the personal centre's money screens: reaching them as the user does. */
final class Screens {

    static final String USER = "13800000000";

    private Screens() {
    }

    /** The logged-in seed user on the personal tab, with the profile loaded. */
    static MainActivity personalTab() {
        TestApp.login(USER);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(io.almezo.qmmarketandroid.R.id.tab_personal).performClick();
        // the personal tab's buttons read the profile it loads
        TestApp.waitFor(() -> a.mCurrentFragment instanceof PersonalFragment
                && Screens.field(a.mCurrentFragment, "mUser") != null);
        return a;
    }

    /** Clicks the view and waits until a fragment of that class is on top. */
    static <T extends Fragment> T open(MainActivity a, View button, Class<T> type) {
        button.performClick();
        TestApp.waitFor(() -> type.isInstance(a.mCurrentFragment));
        return type.cast(a.mCurrentFragment);
    }

    static void waitForText(View root, String text) {
        TestApp.waitFor(() -> TestApp.texts(root).toString().contains(text));
    }

    static void waitForToast(String text) {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Pull to refresh: what SwipeRefreshLayout calls when the user pulls the list down. */
    static void pull(View root, int id) {
        SwipeRefreshLayout layout = root.findViewById(id);
        ((SwipeRefreshLayout.OnRefreshListener) field(layout, "mListener")).onRefresh();
    }

    /** Scrolls the list to its last row, so the screen asks for the next page. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static List<String> texts(Fragment f) {
        return TestApp.texts(f.getView());
    }

    /** The list of a pager's page for one state ("10" unused, "20" used, "30" expired), once filled. */
    static RecyclerView page(Fragment pager, String state, int listId) {
        TestApp.waitFor(() -> child(pager, state) != null);
        RecyclerView list = child(pager, state).getView().findViewById(listId);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0 && !list.isLayoutRequested());
        return list;
    }

    private static Fragment child(Fragment pager, String state) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (state.equals(f.getArguments().getString("State")) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * The tab title of the seed user's coupons (red bags or product tickets) in one state, counted
     * from the store: an unused one past its end time counts as expired.
     */
    static String tabTitle(Backend b, String table, String state, String title) {
        int n = 0;
        for (JsonObject row : b.where(table, "_user", "1")) {
            String s = Backend.str(row, "_state");
            if ("10".equals(s) && Backend.date(Backend.str(row, "endTime")).before(new Date())) {
                s = "30";
            }
            n += state.equals(s) ? 1 : 0;
        }
        return title + "(" + n + ")";
    }
}
