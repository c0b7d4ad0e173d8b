package io.almezo.takeout;

import static org.robolectric.Shadows.shadowOf;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.common.Basket;
import io.almezo.common.TransitionHelper;
import io.almezo.models.Product;
import io.almezo.models.ProductSku;
import io.almezo.models.Shop;
import io.almezo.qmmarketandroid.MainActivity;

/** Test steps shared by the basket, checkout and payment tests. */
public final class Shopping {

    public static final String USER = "13800000000";

    private Shopping() {
    }

    /** The seed's user logged in, MainActivity on the home tab with its province loaded. */
    public static MainActivity start() {
        TestApp.login(USER);
        try {
            // a push whose enter animation never ended in an earlier test would block every push
            Field f = TransitionHelper.class.getDeclaredField("isInTransit");
            f.setAccessible(true);
            f.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowToast.reset();
        // the phone's notification sound, which the pay success screen plays
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor(() -> AppState.MarketProvinceID != null);
        return a;
    }

    /** Puts n of the SKU into the basket as the product page does (Basket.add with the SKU set). */
    public static void add(Backend b, String skuId, int n) {
        for (JsonObject p : b.table("products")) {
            for (JsonElement e : p.getAsJsonArray("skus")) {
                if (!e.getAsJsonObject().get("id").getAsString().equals(skuId)) {
                    continue;
                }
                Gson gson = new Gson();
                Product product = new Product();
                product.apiID = p.get("id").getAsString();
                product.name = p.get("name").getAsString();
                product.unit = p.get("unit").getAsString();
                product.mainPicture = p.get("mainPicture").getAsString();
                product.limit = p.get("limit").getAsInt();
                product.state = true;
                product.sku = gson.fromJson(e, ProductSku.class);
                product.shop = gson.fromJson(Backend.pub(b.find("shops", p.get("_shop").getAsString())), Shop.class);
                Basket.add(product, n);
                return;
            }
        }
        throw new IllegalArgumentException("no sku " + skuId);
    }

    /** Taps the basket tab and waits for the server's SKU check. */
    public static void openBasket(MainActivity a) {
        a.findViewById(io.almezo.qmmarketandroid.R.id.tab_basket).performClick();
        TestApp.waitFor(() -> a.mCurrentFragment instanceof io.almezo.takeout.basket.BasketFragment);
        settle();
    }

    /** Lets the server's answers and the screen's animations (pushes wait for them) finish. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            TestApp.quiet();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /** The row of the list (by id) that shows this text, scrolled into view. */
    public static View row(MainActivity a, int listId, String text) {
        RecyclerView list = a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (TestApp.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(a, listId));
    }

    /** The texts of every row of the list, in order (scrolling through it). */
    public static List<String> rows(MainActivity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(TestApp.texts(rowAt(list, i)));
        }
        return texts;
    }

    private static View rowAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** Clicks the view with this id inside the row showing the text. */
    public static void click(MainActivity a, int listId, String text, int viewId) {
        row(a, listId, text).findViewById(viewId).performClick();
        settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static List<String> texts(MainActivity a) {
        return TestApp.texts(a.getWindow().getDecorView());
    }

    /** The texts of a dialog's window. */
    public static List<String> texts(android.app.Dialog d) {
        return TestApp.texts(d.getWindow().getDecorView());
    }

    /** The basket saved under the user, as Basket.SaveToNative writes it. */
    public static String saved(MainActivity a) {
        return a.getSharedPreferences("QM", 0).getString(USER, "");
    }

    public static String badge(MainActivity a) {
        View layout = a.findViewById(io.almezo.qmmarketandroid.R.id.basket_count_layout);
        return layout.getVisibility() != View.VISIBLE ? "" : ((android.widget.TextView)
                a.findViewById(io.almezo.qmmarketandroid.R.id.basket_count)).getText().toString();
    }
}
