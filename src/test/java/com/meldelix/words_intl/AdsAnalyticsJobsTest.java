package com.meldelix.words_intl;

import static org.junit.Assert.assertTrue;

import com.meldelix.stubserver.StubServer;
import com.meldelix.stubserver.ToyboxArea;
import com.meldelix.toybox.utils.Md5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J26: analytics batches and the asset patcher's downloads, after a log-in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class AdsAnalyticsJobsTest {
    private static StubServer stub;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = AppDriver.startServer();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    @Test
    public void analyticsBatchesAndPatcherDownloads() throws Exception {
        byte[] json = "{\"tiles\":7}".getBytes(StandardCharsets.UTF_8);
        ToyboxArea files = area(ToyboxArea.class);
        files.put("/patcher/wwf/android/asset/tiles.json", json);
        files.put("/patcher/wwf/android/asset/patcher.toc",
                (Md5Util.md5Hex(json) + "\ttiles.json\t" + json.length + "\n").getBytes(StandardCharsets.UTF_8));
        int batches = files.batches.size();

        AppDriver.signUp("stats@example.com", "Stina");
        // The log-in is counted and sent in an analytics batch.
        assertTrue(AppDriver.await(() -> files.batches.subList(batches, files.batches.size()).toString().contains("device_login_gwf")));
        // The patcher fetched the listed file and serves it to the app.
        assertTrue(AppDriver.await(() -> {
            JSONObject tiles = com.meldelix.toybox.ServiceLocator.getTracker().loadJson("tiles.json");
            return tiles != null && tiles.optInt("tiles") == 7;
        }));
    }

    /** The stand-in's area of that type. */
    private static <T> T area(Class<T> type) throws ReflectiveOperationException {
        Field areas = StubServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object area : (List<?>) areas.get(stub)) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }
}

