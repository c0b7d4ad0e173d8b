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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import io.almezo.TestApp;
import io.almezo.gallery.GalleryActivity;
import io.almezo.qmmarketandroid.MainActivity;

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
}
