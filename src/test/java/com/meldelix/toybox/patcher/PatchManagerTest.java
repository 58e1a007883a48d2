/*
 * Tests the patcher in two ways. parseToc turns tab-separated table-of-contents lines into entries
 * keyed by file name. A full patch run reads that table from the server, downloads the one listed
 * file, reports count, progress and completion to the observer, and marks the run as successful in
 * preferences. The screen qualifiers in @Config pick the asset directory, which is why the area
 * serves files under asset-large-hdpi.
 */
package com.meldelix.toybox.patcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.stubserver.StubServer;
import com.meldelix.stubserver.ToyboxArea;
import com.meldelix.toybox.utils.Md5Util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "large-hdpi")
public class PatchManagerTest {
    private StubServer server;

    @After
    public void tearDown() {
        System.clearProperty(ServiceHost.PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void tocLinesGiveEntriesByName() throws Exception {
        // Each line is a hash, a name and a size separated by tabs. The map key is the name, and
        // the size is parsed as a number.
        HashMap<String, PatchEntry> toc = PatchSession.parseToc(new BufferedReader(new StringReader(
                "0a1b\ttheme_1.json\t12\nffee\ttheme_1_board.png\t2048\n")));

        // Two lines give two entries; the trailing newline adds none.
        assertEquals(2, toc.size());
        assertEquals("0a1b", toc.get("theme_1.json").hash);
        assertEquals(2048, toc.get("theme_1_board.png").size);
    }

    @Test
    public void patchDownloadsTheListedFilesForTheScreen() throws Exception {
        byte[] json = "{\"name\":\"Ocean\"}".getBytes(StandardCharsets.UTF_8);
        ToyboxArea area = new ToyboxArea();
        // The table lists the file with its real MD5 and byte length, 16 bytes for this JSON, so
        // the entry agrees with what is served.
        area.put("/patches/asset-large-hdpi/patcher.toc", (Md5Util.md5Hex(json) + "\ttheme_7.json\t"
                + json.length + "\n").getBytes(StandardCharsets.UTF_8));
        area.put("/patches/asset-large-hdpi/theme_7.json", json);
        server = StubServer.start().with(area);
        System.setProperty(ServiceHost.PROPERTY, server.url());

        final List<String> events = new ArrayList<String>();
        Context context = RuntimeEnvironment.getApplication();
        PatchManager patcher = PatchManager.getInstance();
        patcher.init(context);
        patcher.addObserver(new PatchObserver() {
            public void onPatchCountKnown(int numPatches) { events.add("count " + numPatches); }
            public void onPatchProgress(int percentage) { events.add("progress " + percentage); }
            public void onPatchComplete() { events.add("complete"); }
        });

        // The run finishes asynchronously. The loop idles the main looper so posted observer calls
        // run, and waits up to 200 × 25 ms (five seconds) for isReady.
        patcher.start("http://patches.example/patches");
        for (int i = 0; i < 200 && !patcher.isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // With one file, the expected events are count 1, a single progress step straight to 100,
        // and then complete.
        assertEquals(List.of("count 1", "progress 100", "complete"), events);
        // loadJson reads the downloaded copy by the name listed in the table.
        assertEquals("Ocean", patcher.loadJson("theme_7.json").getString("name"));
        assertTrue(context.getSharedPreferences("patcher_prefs", 0).getBoolean("lastPatchSuccessful", false));
    }
}
