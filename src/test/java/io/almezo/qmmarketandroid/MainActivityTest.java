/*
 * Robolectric check that MainActivity, started against the fake backend, builds its tab delegate
 * and shows the name of the server's product "1" somewhere in its window.
 */
package io.almezo.qmmarketandroid;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import io.almezo.TestApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void homeTabShowsTheServersProducts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsonObject product = mBackend.find("products", "1");
        String name = product.get("name").getAsString();
        // Polls, because the product list reaches the screen only after the fake server has
        // answered.
        TestApp.waitFor(() -> TestApp.texts(activity.getWindow().getDecorView()).contains(name));
        assertTrue(activity.mTabDelegate != null);
    }
}
