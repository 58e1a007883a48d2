/*
 * Runs the framework's requests against one StubServer that both tests share, started once for the
 * class with ServiceHost.PROPERTY pointing at it. The first test drives registration and an update
 * request synchronously through Outcome callbacks and checks each ErrorCode. The second logs in
 * through the main model, then aims the background sync at a closed port and watches EventBus
 * topics. Each test registers its own account, so neither depends on which test runs first.
 */
package com.meldelix.wfframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.network.requests.LoginRequest2;
import com.meldelix.wfframework.network.requests.ServiceRequest;
import com.meldelix.wfframework.network.requests.UserUpdateRequest;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.TopicListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Error-code mapping of the framework's service requests against the stand-in game server: the
 * registration's XML error body, its plain 412, and a 401 on an ordinary request with a wrong
 * Authorization (which also tells the app the user is signed out); and the background sync's
 * retry when the server cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestErrorTest {
    private static StubServer stub;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = StubServer.start();
        // Set once here; the second test changes it only for one call and then puts it back.
        System.setProperty(ServiceHost.PROPERTY, stub.url());
    }

    /** The app opens its database handles once per process; a new application needs them cleared. */
    @After
    public void endProcess() throws Exception {
        // The static map is read by reflection and cleared in place.
        Field databases = com.meldelix.toybox.utils.DatabaseManager.class.getDeclaredField("instances");
        databases.setAccessible(true);
        ((Map<?, ?>) databases.get(null)).clear();
    }

    /** What a request's callback was told. */
    private static final class Outcome<T> extends ResponseCallback<T> {
        /**
         * These fields hold the last error, message and success value; onResult records nothing.
         */
        ErrorCode error;
        String message;
        T result;

        @Override
        public void onError(int queryId, ErrorCode error, String errorMessage) {
            this.error = error;
            this.message = errorMessage;
        }

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onResult(int sessionId, boolean fromCache, boolean hasUpdates, T result) {
        }
    }

    @Test
    public void serverErrorsMapToTheirErrorCodes() {
        Application app = RuntimeEnvironment.getApplication();

        // An XML <errors> body is a validation failure carrying the server's own message.
        Outcome<User> noPassword = new Outcome<>();
        // Empty password. The assertions right after run() expect the callback to have been called
        // by the time run returns.
        new LoginRequest2(app, "ann@example.com", "Ann", "", noPassword).run();
        assertEquals(ErrorCode.ValidationFailed, noPassword.error);
        assertEquals("Login and password are required", noPassword.message);

        Outcome<User> created = new Outcome<>();
        new LoginRequest2(app, "ann@example.com", "Ann", "secret1", created).run();
        // This registration creates the account that the next two requests use.
        assertNotNull(created.result);

        // Registering the same account again: a plain 412 is a taken name.
        Outcome<User> again = new Outcome<>();
        new LoginRequest2(app, "ann@example.com", "Ann", "secret1", again).run();
        assertEquals(ErrorCode.UsernameAlreadyExists, again.error);

        // A wrong signature on an ordinary request: 401 is UnauthorizedAccess and the app is told.
        User ann = created.result;
        // Replaces the user's signature with one made from a wrong password, so the update is sent
        // signed wrongly.
        ann.computeSignature(ann.getEmail(), "wrong");
        Outcome<Void> update = new Outcome<>();
        // Only the name argument is set; setUser supplies the signed user for the request.
        UserUpdateRequest request = new UserUpdateRequest(app, ann.getId(), null, null, "Annie", null, false, false, update);
        request.setUser(ann);
        request.run();
        assertEquals(ErrorCode.UnauthorizedAccess, update.error);
        // Any broadcast with the deauthorized action counts, so the loop ORs the check over every
        // intent sent.
        boolean told = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            told |= ServiceRequest.getDeauthorizedAction(app).equals(i.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void aFailedBackgroundSyncIsTriedThreeTimesThenReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the account first so the model login has one to find; the outcome of this call
        // is not checked.
        new LoginRequest2(app, "cy@example.com", "Cy", "secret1", new Outcome<User>()).run();
        boolean[] loggedIn = {false};
        ServiceLocator.getMainModel().login("cy@example.com", "secret1", new Callback<User>() {
            @Override
            public void onSuccess(User user) {
                loggedIn[0] = true;
            }

            @Override
            public void onError(com.meldelix.wfframework.appmodel.ErrorCode error, String message) {
            }
        });
        // The model login finishes asynchronously, so the main looper is idled every 50 ms for up
        // to 10 seconds.
        for (int i = 0; i < 200 && !loggedIn[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(loggedIn[0]);

        // The list is synchronized because the topics are added by sync work while the test thread
        // reads its size.
        List<String> topics = Collections.synchronizedList(new ArrayList<>());
        TopicListener listener = topic -> topics.add(topic.getTopicName());
        EventBus.getInstance().subscribe(new String[] {"message-topic-refresh-started", "message-topic-refresh-error"}, listener);
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket then leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ServiceHost.PROPERTY, "http://localhost:" + closedPort);
        // The property is restored right after the call, so the test expects the sync to have
        // taken the closed address while addSyncListener ran.
        try {
            ServiceLocator.getSessionModel().addSyncListener(PollType.Background);
        } finally {
            System.setProperty(ServiceHost.PROPERTY, stub.url());
        }
        // Waits up to 5 seconds for four topics, without idling the main looper.
        for (int i = 0; i < 100 && topics.size() < 4; i++) {
            Thread.sleep(50);
        }
        // Three start topics, one for each attempt, followed by a single error topic.
        assertEquals(List.of("message-topic-refresh-started", "message-topic-refresh-started",
                "message-topic-refresh-started", "message-topic-refresh-error"), topics);
        // Unsubscribing keeps this listener from receiving topics during later tests.
        EventBus.getInstance().unsubscribeAll(listener);
    }
}
