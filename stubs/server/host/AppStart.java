// The start's host: stands in for a phone. It starts the backend stand-in, points the app at it,
// launches MainActivity under Robolectric, lets the main looper run until the home tab has its
// data, prints the texts on the screen and writes a PNG of the window to target/start.png.
// Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import io.almezo.TestApp;
import io.almezo.qmmarketandroid.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestApp.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> texts = TestApp.texts(root);
        System.out.println("== The screen shows:");
        for (String text : texts) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/start.png");
    }
}
