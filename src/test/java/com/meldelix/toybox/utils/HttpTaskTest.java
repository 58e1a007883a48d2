/*
 * Tests HttpTask and FileDownloadRequest against a local StubServer whose ToyboxArea serves bytes
 * by path. setUp starts a fresh server and sets ServiceHost.PROPERTY; tearDown clears the property
 * and stops the server. The URLs given to the tasks name another host, so the tests rely on
 * requests reaching the address in that property. GetTask returns the binary body unchanged and
 * ignores the other hooks. Its result is read from execute() and its errorCode field.
 */
package com.meldelix.toybox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.stubserver.StubServer;
import com.meldelix.stubserver.ToyboxArea;
import com.meldelix.toybox.Strings;
import com.meldelix.toybox.patcher.DownloadCallback;
import com.meldelix.toybox.patcher.DownloadStatus;
import com.meldelix.toybox.patcher.FileDownloadRequest;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTaskTest {
    private StubServer server;
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty area.
     */
    private final ToyboxArea area = new ToyboxArea();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.start().with(area);
        System.setProperty(ServiceHost.PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServiceHost.PROPERTY);
        server.stop();
    }

    /** A binary GET whose method name is built at run time, as a caller's config would give it. */
    static final class GetTask extends HttpTask<byte[]> {
        final String url;

        GetTask(Context context, String url) {
            super(context);
            this.url = url;
        }

        @Override
        protected RequestParams createParams() {
            // No request body and a binary response, so parseBinary is the hook that matters; the
            // other hooks return null or do nothing.
            return new RequestParams(this) {
                // toUpperCase builds a new String here. The method is therefore "GET" by content
                // but not the same object as a "GET" literal, so the first test passes only if
                // HttpTask matches the method by value.
                public String getMethod() { return "get".toUpperCase(Locale.US); }
                public String getUrl() { return url; }
                public ContentType getContentType() { return ContentType.None; }
                public String getBody() { return null; }
                public ContentType getResponseType() { return ContentType.Binary; }
            };
        }

        @Override protected byte[] parseBinary(byte[] data) { return data; }
        @Override protected void handleJsonError(JSONObject object) { }
        @Override protected void handleJsonArrayError() { }
        @Override protected void handleXml(String inputMessage) { }
        @Override protected void onRequestBuilt(HttpRequest request) { }
        @Override protected void onResponseReceived(HttpResponse response) { }
        @Override protected byte[] parseJsonObject(JSONObject json) { return null; }
        @Override protected byte[] parseJsonArray(JSONArray json) { return null; }
        @Override protected byte[] parseXml(String xml) { return null; }
        @Override protected byte[] parseHtml(String html) { return null; }
    }

    @Test
    public void methodNameIsComparedByValue() {
        byte[] data = "tile art".getBytes(StandardCharsets.UTF_8);
        area.put("/asset/tiles.png", data);

        GetTask task = new GetTask(context, "http://assets.example/asset/tiles.png");

        // execute() returns the parsed result directly, and an errorCode of 0 means no error was
        // recorded.
        assertArrayEquals(data, task.execute());
        assertEquals(0, task.errorCode);
    }

    @Test
    public void httpErrorStatusIsReportedToTheDownloadCallback() {
        final DownloadStatus[] status = new DownloadStatus[1];
        // Nothing is put under missing.png, and the test expects the server to answer 404.
        FileDownloadRequest request = new FileDownloadRequest(context, "missing.png",
                "http://assets.example/asset/missing.png", null, new DownloadCallback() {
                    public void onDownloadResult(String name, Object result, DownloadStatus s) {
                        status[0] = s;
                    }
                });

        // run() executes on the test thread, and both the error code and the callback status are
        // checked right after it.
        request.run();

        assertEquals(404, request.errorCode);
        assertEquals(DownloadStatus.DownloadStatusError, status[0]);
    }

    @Test
    public void unreachableServerGivesTheNetworkError() throws Exception {
        // A server is started and then stopped to get an address nothing answers on. The server
        // from setUp is still running and is stopped by tearDown.
        StubServer stopped = StubServer.start();
        System.setProperty(ServiceHost.PROPERTY, stopped.url());
        stopped.stop();
        GetTask task = new GetTask(context, "http://assets.example/asset/tiles.png");

        assertNull(task.execute());
        // Without a connection there is no HTTP status, so the task's own code 601 is expected
        // together with the networkError string.
        assertEquals(601, task.errorCode);
        assertEquals(context.getString(Strings.networkError), task.getErrorMessage());
    }
}
