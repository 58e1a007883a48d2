/*
 * Tests anonymous sign-in end to end against a local StubServer. Before each test, setUp clears
 * any stored anonymous session, starts the server and points ServiceHost at it through a system
 * property; tearDown undoes all three. One shared listener appends "zid ..." or "error ..."
 * strings to events, so the assertions compare the whole ordered history of callbacks. Callbacks
 * are delivered on the main looper, so await pumps that looper in a loop instead of blocking.
 */
package com.meldelix.core.anon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnonymousAuthTest {
    private StubServer stub;
    /**
     * Holds every callback from every connect and getTokenInfo call in a test, in arrival order,
     * until the test clears it.
     */
    private final List<String> events = new ArrayList<String>();
    private final AnonymousAuth.AnonymousAuthListener listener = new AnonymousAuth.AnonymousAuthListener() {
        @Override
        public void onSuccess(String zid) {
            events.add("zid " + zid);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            events.add("error " + errorMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Without this, connect could restore a user left over from an earlier test and skip
        // registration.
        UserSessionManager.getInstance(RuntimeEnvironment.getApplication()).deleteSession(SNID.Anonymous);
        stub = StubServer.start();
        // The property can only be set after start, because the URL comes from the running server.
        System.setProperty(ServiceHost.PROPERTY, stub.url());
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance(RuntimeEnvironment.getApplication()).deleteSession(SNID.Anonymous);
        System.clearProperty(ServiceHost.PROPERTY);
        stub.stop();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 10 seconds; on timeout the loop simply ends, and the assertions that
        // follow report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the main-looper tasks where listener callbacks are posted; the sleep gives the
            // request threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void registersThenGetsATokenThatTheServerKnows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnonymousAuth auth = new AnonymousAuth(app, "https://api.dapi.example/", "app7");

        auth.connect(listener);
        await(() -> !events.isEmpty());

        assertEquals(List.of("zid " + auth.getZid()), events);
        assertNotNull(auth.getToken());
        UserSession session = UserSessionManager.getInstance(app).getSession(SNID.Anonymous);
        // The session stored by UserSessionManager must hold the same token and user as the auth
        // object.
        assertEquals(auth.getToken(), session.getDapiToken());
        assertEquals(auth.getZid(), session.getDapiUser());

        // A later start restores the device's user and goes straight to issueToken.
        AnonymousAuth again = new AnonymousAuth(app, "https://api.dapi.example/", "app7");
        again.connect(listener);
        // The second instance must report the same zid as the first, which shows the stored user
        // was reused rather than a new one registered.
        await(() -> events.size() == 2);
        assertEquals(List.of("zid " + auth.getZid(), "zid " + auth.getZid()), events);

        // getTokenInfo only reports errors: a token the server issued gives none, a made-up one does.
        events.clear();
        again.getTokenInfo(listener);
        // A successful getTokenInfo produces no callback, so the test waits for the server to have
        // received a fourth request instead.
        await(() -> stub.received.size() == 4);
        // Gives the response time to be handled and any callback time to be posted, so that the
        // empty list below is meaningful.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
        // The token field is set directly so that the next call sends a token the server never
        // issued.
        again.mToken = "made-up";
        again.getTokenInfo(listener);
        await(() -> !events.isEmpty());
        assertEquals(List.of("error dapi response was null or not successful"), events);
    }
}
