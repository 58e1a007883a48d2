/*
 * Tests crash reporting. CrashReport turns a stack-trace log into report XML that includes a
 * pattern element, and CrashClient posts a list of such reports to the server. The upload test
 * starts a StubServer, redirects ServiceHost to it, builds and sends one report, and pumps the
 * main looper until a result arrives. It then checks the single request the server received. The
 * second test needs no server and checks only the pattern built from a log without a stack frame.
 */
package com.meldelix.sdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.sdk.crash.report.CrashReport;
import com.meldelix.sdk.crash.upload.CrashClient;
import com.meldelix.stubserver.StubServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashUploadTest {
    /**
     * One exception line followed by one frame whose parentheses hold "Game.java:42".
     */
    private static final String LOG = "java.lang.IllegalStateException: boom\n"
            + "\tat com.meldelix.words_intl.Game.move(Game.java:42)\n";

    private StubServer stub;

    @After
    public void tearDown() {
        System.clearProperty(ServiceHost.PROPERTY);
        if (stub != null) {
            stub.stop();
        }
    }

    /** J25, sdk side: a crash log becomes the report XML, and its upload is accepted. */
    @Test
    public void crashReportIsUploaded() throws Exception {
        stub = StubServer.start();
        System.setProperty(ServiceHost.PROPERTY, stub.url());
        Application app = RuntimeEnvironment.getApplication();
        String xml = new CrashReport(app, LOG).toXml();
        // The pattern joins the exception class, up to and including its colon, with the file and
        // line from the frame's parentheses; the message "boom" is left out.
        assertTrue(xml.contains("<pattern><![CDATA[java.lang.IllegalStateException:Game.java:42]]></pattern>"));

        // A thread-safe list, because the callback may run on another thread while the test thread
        // polls it.
        final List<String> results = new CopyOnWriteArrayList<String>();
        // The crash URL given here is not the server's, yet the upload arrives at the StubServer,
        // as the checks below show.
        new CrashClient(app).sendCrashes("https://crashes.example", List.of(xml), new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, Boolean accepted) {
                results.add(statusCode + " " + accepted);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Boolean response) {
                results.add("error " + errorCode + " " + errorMessage);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Exactly one callback is expected: a success with status 200 and the report accepted.
        assertEquals(List.of("200 true"), results);
        StubServer.Request upload = stub.received.get(0);
        assertEquals("/crash_v200.php", upload.path);
        assertEquals("Quincy/Android", upload.header("User-Agent"));
        // The reports are wrapped in a single crashes element and sent as the xmlstring form
        // field.
        assertEquals("<crashes>" + xml + "</crashes>", upload.params().get("xmlstring"));
    }

    /** A log with no "(...)" still gives a report, its pattern being the text up to the ":". */
    @Test
    public void logWithoutSourceGivesShortPattern() {
        String xml = new CrashReport(RuntimeEnvironment.getApplication(), "java.lang.OutOfMemoryError: heap").toXml();

        // With no frame, the pattern keeps only the text up to the colon, so "heap" is dropped.
        assertTrue(xml.contains("<pattern><![CDATA[java.lang.OutOfMemoryError:]]></pattern>"));
    }
}
