/*
 * Tests reviewing order 103 from the state "30" page. It covers choosing a picture through the
 * permission request and the gallery, and the upload that is held until released. It also covers
 * the refusals before submitting and what the backend stores afterwards. Pictures is a content
 * provider, registered under the "media" authority, that answers every query with one row per path
 * in sPaths; the gallery lists those rows. The second test reviews only one of two rows and checks
 * that the emptied state "30" list stays empty after a pause and resume.
 */
package io.almezo.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.gallery.GalleryActivity;
import io.almezo.order.market.RemarkFragment;
import io.almezo.qmmarketandroid.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    /** The device's pictures, as MediaStore lists them to the gallery. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by a test before the provider is registered; each path becomes one cursor row.
         */
        static String[] sPaths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // addRow throws IllegalArgumentException unless the projection has exactly one column,
            // so this only works for queries that ask for a single column.
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : sPaths) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Backend b;

    @Before
    public void setUp() {
        b = TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.finish();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read reports no more bytes, then closes the stream itself, so callers pass
        // a stream they no longer need.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A picture file on the device, drawn by the server's placeholder route. */
    private String picture(Activity a, String name) throws Exception {
        File f = new File(a.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Fetches /img/<name> from the backend and writes it under the activity's files
            // directory, so the gallery gets a real image file at the returned path.
            out.write(read(new URL(b.baseUrl() + "/img/" + name).openStream()));
        }
        return f.getPath();
    }

    private static RemarkFragment openReview(MainActivity a, JsonObject order) {
        OrderScreens.row(a, "30", order).findViewById(R.id.action_remark).performClick();
        TestApp.waitFor(() -> a.mCurrentFragment instanceof RemarkFragment);
        return (RemarkFragment) a.mCurrentFragment;
    }

    private static View row(RemarkFragment f, int i) {
        RecyclerView list = f.getView().findViewById(R.id.remark_list);
        TestApp.waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    private static void type(View row, String text) {
        EditText edit = row.findViewById(R.id.edit_text);
        // A down and up touch at the same instant taps the field as a user would, before its text
        // is set.
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        edit.setText(text);
    }

    /** The system's answer to the pending permission request, as the permission screen returns it. */
    private static void answer(ShadowActivity main, int grant) {
        // The permission request arrives as a started activity. Answering it with the requested
        // names and a single result assumes exactly one permission was asked for.
        Intent request = main.getNextStartedActivity();
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, main.getLastRequestedPermission().requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        main.receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void reviewWithAPictureIsStoredAndPaysCoins() throws Exception {
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order3);
        JsonObject order = b.find("orders", "103");
        RemarkFragment f = openReview(a, order);
        assertTrue(OrderScreens.texts(row(f, 0)).contains("舟山带鱼"));
        assertTrue(OrderScreens.texts(row(f, 1)).contains("宁波水磨年糕"));

        OrderScreens.menu(a, "提交");
        // Submitting before any row has content is refused with a toast, and nothing is sent.
        assertEquals("请先评价一条商品", ShadowToast.getTextOfLatestToast());

        // slot 0 asks for the pictures permission first; the gallery opens once it is granted
        ShadowActivity main = shadowOf(a);
        row(f, 0).findViewById(R.id.img_0).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, main.getLastRequestedPermission().requestedPermissions);
        // A denial starts nothing. Tapping again asks again, and granting on the application as
        // well as in the answer lets the gallery open.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertNull(main.getNextStartedActivity());
        row(f, 0).findViewById(R.id.img_0).performClick();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        answer(main, PackageManager.PERMISSION_GRANTED);
        Intent toGallery = main.getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), toGallery.getComponent().getClassName());

        // the gallery lists the device's pictures; with the limit of 1 a second tick replaces the first
        String first = picture(a, "device-1.png");
        String second = picture(a, "device-2.png");
        Pictures.sPaths = new String[]{first, second};
        // Registering the provider under "media" before the gallery is built lets the gallery's
        // query reach Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        ActivityController<GalleryActivity> gc = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup();
        RecyclerView grid = gc.get().findViewById(io.almezo.qmmarketandroid.R.id.gallery_recycler);
        TestApp.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        gc.get().findViewById(io.almezo.qmmarketandroid.R.id.gallery_confirm_btn).performClick();
        Intent picked = shadowOf(gc.get()).getResultIntent();
        // Ticking both pictures under a limit of 1 leaves only the second in the result's "Images"
        // list.
        assertEquals("[" + second + "]", picked.getStringArrayListExtra("Images").toString());

        // the upload is held until a second slot has been tapped
        List<Runnable> uploads = new ArrayList<>();
        // AsyncTasks now only queue into the list. Receiving the gallery result queues exactly one
        // upload, and while it waits, a tap on slot 1 only shows a toast. Running the task on its
        // own thread lets the upload finish, after which slot 1 is shown.
        ShadowPausedAsyncTask.overrideExecutor(uploads::add);
        main.receiveResult(toGallery, Activity.RESULT_OK, picked);
        row(f, 0).findViewById(R.id.img_1).performClick();
        assertEquals("图片正在上传，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, uploads.size());
        new Thread(uploads.get(0)).start();
        TestApp.waitFor(() -> row(f, 0).findViewById(R.id.img_1).isShown());

        OrderScreens.menu(a, "提交");
        // A picture with no text is refused.
        assertEquals("图片要配上文字说明", ShadowToast.getTextOfLatestToast());

        type(row(f, 0), "很新鲜，下次还买");
        OrderScreens.menu(a, "提交");
        TestApp.waitFor(() -> "提交成功! +10阡陌币".equals(ShadowToast.getTextOfLatestToast()));
        // After success the app returns to the order pager.
        TestApp.waitFor(() -> a.mCurrentFragment == OrderScreens.pager(a));

        // Only row 0 has text, so exactly one review is stored, for product 12. The order becomes
        // Review, and the user's jf reads 1210 after the +10 the toast reports.
        JsonObject review = b.findBy("reviews", "_order", "103");
        assertEquals("很新鲜，下次还买", review.get("content").getAsString());
        assertEquals("12", review.get("_product").getAsString());
        assertEquals(1, b.where("reviews", "_order", "103").size());
        assertEquals("Review", order.get("status").getAsString());
        assertEquals(1210, b.find("users", "1").get("jf").getAsInt());
        // the picture is kept and served at the url the review holds
        byte[] served = read(new URL(review.get("pictureList").getAsString()).openStream());
        assertTrue(served.length > 0);
        // The cached copy lives in the "Cache" directory, named from the path with each slash
        // turned into an underscore. For example, /a/b.png becomes "_" + "_a_b.png" + ".bin" =
        // "__a_b.png.bin". Its length must equal that of the served picture.
        assertTrue(new File(a.getDir("Cache", 0), "_" + second.replace("/", "_") + ".bin").length() == served.length);
        // The reviewed order now appears on the state "40" page.
        OrderScreens.row(a, "40", order);
    }

    @Test
    public void onlyRowsWithTextAreSentAndTheEmptiedListSurvivesAResume() {
        // Removing every other Confirm order leaves 103 as the only row on the state "30" page, so
        // reviewing it empties that page.
        b.table("orders").removeIf(o -> "Confirm".equals(o.get("status").getAsString()) && !"103".equals(o.get("id").getAsString()));
        MainActivity a = OrderScreens.open(io.almezo.personal.R.id.action_order3);
        RemarkFragment f = openReview(a, b.find("orders", "103"));
        // Only row 1 gets text, so one review is sent, for product 13 with an empty pictureList;
        // row 0, which has no text, is skipped.
        type(row(f, 1), "年糕很糯");
        OrderScreens.menu(a, "提交");
        TestApp.waitFor(() -> "提交成功! +10阡陌币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, b.where("reviews", "_order", "103").size());
        assertEquals("13", b.findBy("reviews", "_order", "103").get("_product").getAsString());
        assertEquals("", b.findBy("reviews", "_order", "103").get("pictureList").getAsString());

        View empty = OrderScreens.page(a, "30").getView().findViewById(R.id.no_order_layout);
        TestApp.waitFor(empty::isShown);
        // the reviewed row's position is used once: a later resume finds an empty list
        OrderScreens.sController.pause().resume();
        TestApp.waitFor(empty::isShown);
    }
}
