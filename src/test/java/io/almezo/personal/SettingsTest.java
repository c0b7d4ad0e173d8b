/*
 * Tests the personal settings screen, which is opened from the personal tab's cover button after
 * Screens.openCentre logs the seed user in. The nickname dialog must reject a blank name and save
 * a trimmed one. Logout must ask first, then restart MainActivity logged out. A new avatar picked
 * in the gallery must be uploaded and stored. Each check reads both the backend's user row and
 * AppState, so the server side and the app's in-memory session are verified together.
 */
package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.common.AppState;
import io.almezo.personal.settings.PersonalSettingsFragment;
import io.almezo.qmmarketandroid.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    /**
     * Waits for the nickname because the screen fills it from the loaded profile; without the
     * wait, a test reading it right after opening could see it empty.
     */
    private PersonalSettingsFragment openSettings(MainActivity a) {
        PersonalSettingsFragment settings = Screens.open(a, a.findViewById(R.id.cover_btn), PersonalSettingsFragment.class);
        TextView nickname = settings.getView().findViewById(R.id.nick_name_tv);
        TestApp.waitFor(() -> nickname.length() > 0);
        return settings;
    }

    @Test
    public void nicknameMustNotBeBlankThenIsSaved() {
        MainActivity a = Screens.openCentre();
        PersonalSettingsFragment settings = openSettings(a);
        // The row is read again after the save, so the later asserts rely on the backend updating
        // this same object.
        JsonObject user = mBackend.find("users", "1");
        assertEquals("测试用户", ((TextView) settings.getView().findViewById(R.id.nick_name_tv)).getText().toString());

        settings.getView().findViewById(R.id.nick_name_btn).performClick();
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.et1);
        assertEquals("测试用户", field.getText().toString());
        // Whitespace alone counts as blank: the toast shows and the dialog stays open.
        field.setText("   ");
        Screens.clickInDialog(R.id.confirm_btn);
        assertEquals("昵称不能为空", Screens.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Surrounding spaces are trimmed before saving, both on the server and in AppState.User.
        field.setText(" 小明 ");
        Screens.clickInDialog(R.id.confirm_btn);
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("小明", user.get("nickname").getAsString());
        assertEquals("小明", AppState.User.nickname);
    }

    @Test
    public void logoutAsksThenRestartsLoggedOut() {
        MainActivity a = Screens.openCentre();
        openSettings(a).getView().findViewById(R.id.logout_btn).performClick();
        // Confirming the logout dialog clears the session, finishes this activity and starts a
        // fresh MainActivity.
        Screens.clickInDialog(R.id.btn_confirm);
        assertFalse(AppState.IsLoggedIn);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarIsPickedInTheGalleryUploadedAndStored() throws Exception {
        // The picture is put on the device before the app starts, so the gallery has a picture at
        // position 0 to pick.
        Screens.pictureOnDevice();
        MainActivity a = Screens.openCentre();
        PersonalSettingsFragment settings = openSettings(a);
        JsonObject user = mBackend.find("users", "1");
        // Kept to detect the change, since the upload completes asynchronously.
        String oldLogo = user.get("logo").getAsString();

        settings.getView().findViewById(R.id.person_logo_btn).performClick();
        Screens.pickInGallery(a);
        // pickInGallery checks that the app started the gallery with a limit of 1, picks row 0,
        // confirms, and feeds the result back to the activity.
        TestApp.waitFor(() -> !oldLogo.equals(user.get("logo").getAsString()));

        String logo = user.get("logo").getAsString();
        // The stored logo must be a backend upload URL; passing logo as the message prints the
        // actual value if the check fails.
        assertTrue(logo, logo.startsWith(mBackend.baseUrl() + "/img/upload-"));
        TestApp.waitFor(() -> logo.equals(AppState.User.logo));
        // Reading one byte proves the uploaded file is served at that URL.
        try (InputStream in = new URL(logo).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }
}
