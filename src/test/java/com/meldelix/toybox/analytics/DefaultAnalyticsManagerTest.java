/*
 * Checks that one counted event, once flushed, reaches the server as a single JSON batch. That
 * batch's stats_batch array must hold the event with the config's game and client ids. The
 * ToyboxArea records each posted batch body. The config's baseUrl names another host, yet the
 * batch is expected in the area, so delivery relies on the address in ServiceHost.PROPERTY.
 */
package com.meldelix.toybox.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.meldelix.core.net.ServiceHost;
import com.meldelix.stubserver.StubServer;
import com.meldelix.stubserver.ToyboxArea;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultAnalyticsManagerTest {
    private StubServer server;

    @After
    public void tearDown() {
        System.clearProperty(ServiceHost.PROPERTY);
        // No null check is needed, because server is set at the start of the only test.
        server.stop();
    }

    @Test
    public void flushPostsTheQueuedEventsAsOneBatch() throws Exception {
        ToyboxArea area = new ToyboxArea();
        server = StubServer.start().with(area);
        System.setProperty(ServiceHost.PROPERTY, server.url());

        ZTrackConfig config = new ZTrackConfig();
        config.baseUrl = "http://stats.example/wf";
        config.gameId = 12;
        config.clientId = 3;
        DefaultAnalyticsManager analytics = DefaultAnalyticsManager.getInstance();
        analytics.initialize(RuntimeEnvironment.getApplication(), null, config);

        // Only the counter (first argument) and the phylum (third argument) are checked below; the
        // second argument is not asserted.
        analytics.countEvent("flows", "clicked_more", "more_menu_displayed", null, null, "1", null);
        // The batch count is read right after this call, so flush(true) must have posted the batch
        // by the time it returns.
        analytics.flush(true);

        assertEquals(1, area.batches.size());
        JSONArray events = new JSONObject(area.batches.get(0)).getJSONArray("stats_batch");
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("flows", event.getString("counter"));
        assertEquals("more_menu_displayed", event.getString("phylum"));
        // The ids were set as ints on the config but are expected as strings in the event.
        assertEquals("12", event.getString("game_id"));
        assertEquals("3", event.getString("client_id"));
    }
}
