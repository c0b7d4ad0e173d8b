package io.almezo.order;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.List;

import io.almezo.TestApp;
import io.almezo.order.market.NewOrderSellerPagerFragment;
import io.almezo.order.market.OrderSellerListFragment;
import io.almezo.qmmarketandroid.MainActivity;

/** Test helper: reaches "my orders" as a logged-in user does and finds rows on its pages. */
final class OrderScreens {

    private OrderScreens() {
    }

    /** The controller of the activity {@link #open} started last. */
    static org.robolectric.android.controller.ActivityController<MainActivity> sController;

    /** Logs the seed user in, starts the app and taps the personal tab's order button (R.id.action_orderN). */
    static MainActivity open(int buttonId) {
        TestApp.login("13800000000");
        sController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = sController.get();
        a.mTabDelegate.selectTab(1);
        TestApp.waitFor(() -> a.findViewById(buttonId) != null);
        a.findViewById(buttonId).performClick();
        TestApp.waitFor(() -> a.mCurrentFragment instanceof NewOrderSellerPagerFragment);
        return a;
    }

    static NewOrderSellerPagerFragment pager(MainActivity a) {
        return (NewOrderSellerPagerFragment) a.mCurrentFragment;
    }

    static ViewPager viewPager(MainActivity a) {
        return pager(a).getView().findViewById(R.id.viewpager);
    }

    /** The list page of a state ("10".."40"), once created. */
    static OrderSellerListFragment page(MainActivity a, String state) {
        for (Fragment f : pager(a).getChildFragmentManager().getFragments()) {
            if (state.equals(f.getArguments().getString("State"))) {
                return (OrderSellerListFragment) f;
            }
        }
        return null;
    }

    /** Waits until the row of the order (found by its "下单：" time) is laid out on the state's page. */
    static View row(MainActivity a, String state, JsonObject order) {
        String time = "下单：" + order.get("createTime").getAsString();
        View[] found = new View[1];
        TestApp.waitFor(() -> {
            OrderSellerListFragment page = page(a, state);
            if (page == null || page.getView() == null) {
                return false;
            }
            RecyclerView list = page.getView().findViewById(R.id.order_all1);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (TestApp.texts(list.getChildAt(i)).contains(time)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The first shown view below root whose text is this one. */
    static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the toolbar's menu item with this title. */
    static void menu(MainActivity a, String title) {
        TestApp.waitFor(() -> withText(a.mToolbar, title) != null);
        withText(a.mToolbar, title).performClick();
    }

    static List<String> texts(View v) {
        return TestApp.texts(v);
    }
}
