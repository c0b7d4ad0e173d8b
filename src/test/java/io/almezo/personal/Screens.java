package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import backend.Backend;
import com.google.gson.JsonObject;
import io.almezo.TestApp;
import io.almezo.gallery.GalleryActivity;
import io.almezo.qmmarketandroid.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper for the personal screens: the logged-in personal tab, the shown screen, the gallery. */
final class Screens {

    private Screens() {
    }

    /**
     * Logs the seed's user in, starts the app and opens tab 1 once its profile has arrived. The
     * phone has allowed locating it before, so the home tab's permission request (whose open
     * answer would take the next activity result) is not asked.
     */
    static MainActivity openCentre() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        TestApp.login("13800000000");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(io.almezo.qmmarketandroid.R.id.tab_personal).performClick();
        TestApp.waitFor(() -> top(a) instanceof PersonalFragment
                && ((android.widget.TextView) a.findViewById(R.id.txt_username)).length() > 0);
        return a;
    }

    /** The visible fragment in the main container that was added last. */
    static Fragment top(MainActivity a) {
        Fragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == io.almezo.qmmarketandroid.R.id.container) {
                shown = f;
            }
        }
        return shown;
    }

    /** Clicks the view and waits until a fragment of this class is shown on top. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(MainActivity a, View button, Class<T> screen) {
        button.performClick();
        TestApp.waitFor(() -> screen.isInstance(top(a)) && top(a).getView() != null);
        return (T) top(a);
    }

    /** Goes back one screen as the back key does, and waits until the former one shows. */
    static void back(MainActivity a) {
        Fragment leaving = top(a);
        a.getSupportFragmentManager().popBackStack();
        TestApp.waitFor(() -> top(a) != leaving);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest dialog's view with this id, clicked. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        TestApp.waitFor(() -> true);
    }

    /** The item view of the list's row at position, once the row is laid out. */
    static View row(RecyclerView list, int position) {
        TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Grants reading pictures and puts one picture (a red PNG) in the device's image store, where
     * the gallery looks for it; returns its path.
     */
    static String pictureOnDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        values.clear();
        values.put(MediaStore.Images.Media.SIZE, file.length());
        resolver.update(uri, values, null, null);
        return path;
    }

    /**
     * Picks the device's one picture in the gallery that the app has just started for a result
     * (with a limit of 1), and hands the gallery's answer back to the app.
     */
    static void pickInGallery(MainActivity a) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("Limit", 0));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        RecyclerView grid = gallery.findViewById(io.almezo.qmmarketandroid.R.id.gallery_recycler);
        row(grid, 0).performClick();
        gallery.findViewById(io.almezo.qmmarketandroid.R.id.gallery_confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    static final String USER = "13800000000";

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

    private static Fragment child(Fragment pager, String state) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (state.equals(f.getArguments().getString("State")) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
