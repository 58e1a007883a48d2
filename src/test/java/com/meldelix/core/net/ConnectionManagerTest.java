/*
 * Checks how ConnectionManager reports HTTP failures. The send helper points ServiceHost at a
 * given host, initializes the singleton, and executes a DAPIRequest whose listener records "ok
 * <status>" or "error <code>". It then pumps the main looper for up to 10 seconds until a callback
 * arrives. One test uses a running server that answers 404, and the other uses the address of a
 * server that has already stopped.
 */
package com.meldelix.core.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionManagerTest {
    private StubServer stub;

    @After
    public void tearDown() {
        System.clearProperty(ServiceHost.PROPERTY);
        if (stub != null) {
            stub.stop();
        }
    }

    /** Sends a DAPI call to the given host and returns what its listener was told. */
    private static List<String> send(String host, String url) throws InterruptedException {
        System.setProperty(ServiceHost.PROPERTY, host);
        final List<String> events = new ArrayList<String>();
        ConnectionManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        ConnectionManager.INSTANCE.executeRequest(new DAPIRequest(url, "auth.registerDevice",
                "{\"password\":\"pw\"}", "app7", new ResponseListener<DAPIResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
                        events.add("ok " + statusCode);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, DAPIResponse response) {
                        events.add("error " + errorCode);
                    }
                }), null);
        // If nothing arrives in time, the list is returned empty and the assertion shows that no
        // callback came.
        long end = System.currentTimeMillis() + 10000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return events;
    }

    @Test
    public void nonSuccessStatusIsAnError() throws Exception {
        // Kept in the field so that tearDown stops it even if the assertion fails.
        stub = StubServer.start();

        // The stand-in has nothing under this path, so it answers 404.
        assertEquals(List.of("error 404"), send(stub.url(), "https://api.service.example/no/such/path"));
    }

    @Test
    public void unreachableHostIsErrorZero() throws Exception {
        // Starting and then stopping a server yields an address where nothing listens. The server
        // is a local variable, so the stub field stays null and tearDown does not stop it again.
        StubServer closed = StubServer.start();
        String url = closed.url();
        closed.stop();

        // An unreachable host reports ERROR_NO_CONNECTION rather than an HTTP status.
        assertEquals(List.of("error " + ConnectionManager.ERROR_NO_CONNECTION),
                send(url, "https://api.service.example/"));
    }
}
