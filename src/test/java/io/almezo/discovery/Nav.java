package io.almezo.discovery;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.almezo.TestApp;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.TransitionHelper;
import io.almezo.qmmarketandroid.MainActivity;

/** Test helper of the home, search and web page tests: start, the top screen, views by text. */
public final class Nav {

    private Nav() {
    }

    /**
     * Clears TransitionHelper's static "in transit" flag, which a test that ends during a push
     * animation leaves set (every later push would then be dropped).
     */
    public static void reset() {
        try {
            Field f = TransitionHelper.class.getDeclaredField("isInTransit");
            f.setAccessible(true);
            f.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's requests queued since home() and not answered yet. */
    private static final Set<Request<?>> sOpen = Collections.synchronizedSet(new HashSet<>());

    /** MainActivity on the home tab once its feed shows the product name. */
    public static MainActivity home(String productName) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        sOpen.clear();
        AlmezoVolleyClient.with(a).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sOpen.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                sOpen.remove(request);
            }
        });
        TestApp.waitFor(() -> texts(a).contains(productName));
        TestApp.settle();
        return a;
    }

    /** Waits until every request the app queued since home() is answered. */
    public static void settle() {
        TestApp.waitFor(sOpen::isEmpty);
    }

    public static List<String> texts(MainActivity a) {
        return TestApp.texts(a.getWindow().getDecorView());
    }

    /** The screen on top of the container (the last one pushed). */
    public static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(io.almezo.qmmarketandroid.R.id.container);
    }

    /** Waits until a screen of this class is on top and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitTop(MainActivity a, Class<T> type) {
        TestApp.waitFor(() -> type.isInstance(top(a)) && top(a).isResumed());
        return (T) top(a);
    }

    /** The shown TextView below root whose text is exactly this. */
    public static TextView text(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    /** Clicks the shown view with this text, or the clickable parent that holds it. */
    public static void click(View root, String text) {
        View v = text(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
