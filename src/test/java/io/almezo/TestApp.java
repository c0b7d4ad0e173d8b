package io.almezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.android.volley.RequestQueue;
import butterknife.internal.DebouncingOnClickListener;
import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.Basket;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;

/**
 * Test helper: one backend stand-in for the whole run (the API clients keep its address in
 * constants), reset to its seed before each test, and a fresh app state.
 */
public final class TestApp {

    private static Backend sBackend;

    private TestApp() {
    }

    /** Starts the backend once, resets its store and the app's singletons (they keep a Context); call before a test. */
    public static Backend start() {
        // Work an earlier test left queued (a late answer, a pending frame of its screens) runs
        // now and is dropped: its activity is gone.
        for (int i = 0; i < 3; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                break;
            } catch (RuntimeException e) {
                // the earlier test's screen, not this one's
            }
        }
        if (sBackend == null) {
            sBackend = Backend.start();
            AppState.BASE_URL = sBackend.baseUrl();
        }
        sBackend.reset();
        stopRequests();
        clear(AlmezoVolleyClient.class, "mInstance");
        clear(AlmezoVolleyClient.class, "mCtx");
        clear(AlmezoClient.class, "singleton");
        clear(AlmezoClient.class, "syncSingleton");
        clear(DataStore.class, "singleton");
        // Static flags that outlive a test: TransitionHelper drops every push while its flag is set
        // (a test may end mid-animation), and ButterKnife ignores clicks until it re-enables them.
        set(TransitionHelper.class, "isInTransit", false);
        set(DebouncingOnClickListener.class, "enabled", true);
        AppState.IsLoggedIn = false;
        AppState.Token = null;
        AppState.User = null;
        AppState.Username = null;
        AppState.MarketProvinceID = null;
        Basket.clear();
        return sBackend;
    }

    /**
     * Ends a test: the answers and pictures its screens still wait for arrive while its activity
     * stands, then what is left is cancelled, so that no late post lands in the next test's start.
     */
    public static void finish() {
        try {
            quiet();
        } catch (AssertionError e) {
            // a request that never ends: cancelled below
        }
        stopRequests();
        // A picture that arrives later still lays out its window: the windows go first.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View root : new ArrayList<>(windows.getWindowViews())) {
            try {
                windows.removeView(root, true);
            } catch (RuntimeException e) {
                // a window the app had already closed
            }
        }
    }

    /** Waits for the app's requests, then until the main looper has stayed empty for 100 ms. */
    public static void quiet() {
        settle();
        long end = System.currentTimeMillis() + 3000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                continue;
            }
            quiet = 0;
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // a late answer for a screen the test already left
            }
        }
    }

    /** Logs the seed's user in as the login screens would leave the app state. */
    public static void login(String username) {
        AppState.Token = sBackend.tokenFor(username);
        AppState.Username = username;
        AppState.IsLoggedIn = true;
    }

    /** Cancels what an earlier test left in flight, so no late answer reaches this test. */
    private static void stopRequests() {
        try {
            Field f = AlmezoVolleyClient.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            Object client = f.get(null);
            if (client != null) {
                Field q = AlmezoVolleyClient.class.getDeclaredField("mRequestQueue");
                q.setAccessible(true);
                RequestQueue queue = (RequestQueue) q.get(client);
                queue.cancelAll((RequestQueue.RequestFilter) request -> true);
                queue.stop();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String field) {
        set(type, field, null);
    }

    private static void set(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers come from the server's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until every request the app has sent is answered, as a user waits
     * for a screen to load before leaving it.
     */
    public static void settle() {
        waitFor(() -> {
            try {
                Field f = AlmezoVolleyClient.class.getDeclaredField("mInstance");
                f.setAccessible(true);
                Object client = f.get(null);
                if (client == null) {
                    return true;
                }
                Field q = AlmezoVolleyClient.class.getDeclaredField("mRequestQueue");
                q.setAccessible(true);
                Field c = RequestQueue.class.getDeclaredField("mCurrentRequests");
                c.setAccessible(true);
                java.util.Set<?> current = (java.util.Set<?>) c.get(q.get(client));
                synchronized (current) {
                    return current.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The texts of all shown TextViews below root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
