/*
 * Drives the promotions flow against a local StubServer. The test first posts the content that
 * promotion.get should return, then points ServiceHost.PROPERTY at the server and loads ads
 * through PromoUiManager. It starts the prestitial activity that showPrestitial asked for, and
 * finally polls the server's tracked list for the event that activity sent. The system property
 * and the server are state shared across tests, so tearDown resets both after each test.
 */
package com.meldelix.sdk.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.sdk.promotions.ui.PromoPrestitialActivity;
import com.meldelix.sdk.promotions.ui.PromoUiManager;
import com.meldelix.stubserver.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionsTest {
    private StubServer stub;

    @After
    public void tearDown() {
        // The property is cleared first; the null check covers a test that failed before it
        // assigned stub.
        System.clearProperty(ServiceHost.PROPERTY);
        if (stub != null) {
            stub.stop();
        }
    }

    /**
     * Sets what the server will answer. The body is sent as UTF-8, and any status other than 200
     * fails the test at once.
     */
    private void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Polls every 20 ms until at least atLeast events have arrived or 10 seconds have passed. It
     * then returns whatever it read last, so a short list reaches the caller instead of an
     * exception being thrown here.
     */
    private JSONArray tracked(int atLeast) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        JSONArray events;
        do {
            HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + "/promotions/tracked").openConnection();
            events = new JSONArray(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            Thread.sleep(20);
        } while (events.length() < atLeast && System.currentTimeMillis() < end);
        return events;
    }

    /**
     * J24 prestitial, sdk side: promotion.get brings a message and its picture; the prestitial
     * shows it and its "viewed" event is tracked.
     */
    @Test
    public void prestitialIsLoadedShownAndTracked() throws Exception {
        stub = StubServer.start();
        System.setProperty(ServiceHost.PROPERTY, stub.url());
        // One message, whose track_id is the value that must come back in the viewed event.
        post("/promotions/content/promotion.get", new JSONObject().put("message", new JSONArray().put(new JSONObject()
                .put("launch_url", "othergame://launch").put("install_url", "https://store.example/othergame")
                .put("track_id", "t-9").put("target_game_id", "77")
                .put("asset_url", new JSONObject().put("value", "https://ads.example/creatives/promo.png")))).toString());
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last two numbers are expected back as game_id and client_id in the tracked event.
        PromoUiManager manager = PromoUiManager.getInstance(app, "u-1", 1, 5001L, 7);

        manager.loadAds();

        assertTrue(manager.showPrestitial(activity));
        // In Robolectric the start is only recorded, so the test takes that intent and builds the
        // activity from it itself.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoPrestitialActivity.class.getName(), shown.getComponent().getClassName());
        Robolectric.buildActivity(PromoPrestitialActivity.class, shown).setup();
        // Runs the work the activity posted to the main looper before the server is polled.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject viewed = tracked(1).getJSONObject(0);
        assertEquals(5001L, viewed.getLong("game_id"));
        assertEquals(7, viewed.getInt("client_id"));
        assertEquals("viewed", viewed.getJSONObject("event").getString("action"));
        assertEquals("t-9", viewed.getJSONObject("event").getString("trackId"));
    }
}
