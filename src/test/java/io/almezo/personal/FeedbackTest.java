/*
 * Robolectric test of sending feedback from the help page's self-service action. It checks that
 * empty content is refused, attaches a picture picked from the gallery, submits, and checks the
 * stored feedback row in mBackend.
 */
package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import io.almezo.TestApp;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.personal.settings.PersonalFeedbackFragment;
import io.almezo.qmmarketandroid.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = TestApp.start();
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    @Test
    public void feedbackWithAPictureFromTheHelpPagesSelfService() throws Exception {
        // Done before the centre opens, so that pickInGallery below has a picture to pick.
        Screens.pictureOnDevice();
        MainActivity a = Screens.openCentre();
        WebAfterSaleFragment help = Screens.open(a, a.findViewById(R.id.action_service), WebAfterSaleFragment.class);
        // The self-service id comes from the map module's R class.
        PersonalFeedbackFragment form = Screens.open(a, help.getView().findViewById(io.almezo.map.R.id.action_self_service),
                PersonalFeedbackFragment.class);
        View v = form.getView();

        // Committing with no content only shows a toast.
        shadowOf(a).clickMenuItem(R.id.action_commit);
        assertEquals("请先输入内容", Screens.toast());

        ((EditText) v.findViewById(R.id.content_et)).setText("收到的苹果有破损");
        v.findViewById(R.id.img_0).performClick();
        Screens.pickInGallery(a);
        // the next slot shows once the picture is uploaded
        TestApp.waitFor(() -> v.findViewById(R.id.img_1).isShown());
        shadowOf(a).clickMenuItem(R.id.action_commit);

        // A successful commit returns to the help page.
        TestApp.waitFor(() -> Screens.top(a) instanceof WebAfterSaleFragment);
        assertEquals("提交成功，感谢您的支持！", Screens.toast());
        JsonObject row = mBackend.table("feedbacks").get(0);
        assertEquals("收到的苹果有破损", row.get("content").getAsString());
        // The picture URL must be the backend's base URL plus /img/upload-1 and any extension;
        // quoting makes the base URL's dots match literally, and the actual value is the failure
        // message.
        assertTrue(row.get("pictureList").getAsString(), row.get("pictureList").getAsString().matches(
                java.util.regex.Pattern.quote(mBackend.baseUrl()) + "/img/upload-1\\.\\w+"));
        assertEquals("1", row.get("_user").getAsString());
    }
}
