/*
 * Runs the social API clients under Robolectric against a local StubServer. setUp deletes the
 * Anonymous session and points ServiceHost at the stub's URL through a system property, and
 * tearDown undoes both. Reply collects each callback, and its await pumps the main looper so that
 * callbacks posted to the main thread can run. One test chains many calls, using the zid from an
 * anonymous sign-in as the user. The other tests cover a refused token, a friend list refused on
 * the client, an answer that lacks its list, and the JSON field names ExperimentModel is written
 * under.
 */
package com.meldelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meldelix.core.anon.AnonymousAuth;
import com.meldelix.core.net.ServiceHost;
import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;
import com.meldelix.json.JsonSerializer;
import com.meldelix.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J28: the DAPI social client's calls, sent to the stand-in DAPI and parsed from its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialApiTest {
    /**
     * Every call and every session in these tests is for the Anonymous network, so setUp can reset
     * it alone.
     */
    private static final SNID SN = SNID.Anonymous;
    private StubServer stub;
    private Application app;

    /** What one call reported: its result, or its error as "code message". */
    static class Reply<T> implements SocialResponseListener<T>, PushNotification.PushNotificationResponseListener<T>,
            Experiment.ExperimentHandler<T>, AnonymousAuth.AnonymousAuthListener {
        /**
         * Set at the end of each callback, after result or error, so await reads a finished reply;
         * volatile keeps it visible across threads.
         */
        volatile boolean done;
        T result;
        String error;

        @Override
        public void onRequestComplete(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onResponse(T result) {
            onRequestComplete(result);
        }

        /**
         * Anonymous sign-in reports only the zid, and the zid is not stored; the test reads it
         * from AnonymousAuth.getZid afterwards.
         */
        @Override
        public void onSuccess(String zid) {
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Code and message are joined by one space; for example, 421 and the UserData message
            // give the string checked in the refused-session test.
            error = errorCode + " " + errorMessage;
            done = true;
        }

        /** Runs the main looper until the reply came, then gives the result. */
        T await() throws InterruptedException {
            // Gives up after 10 seconds, so the done assertion below fails instead of leaving the
            // test hanging.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                // Each pass runs the tasks queued on the main looper, which Robolectric otherwise
                // leaves waiting; the short sleep gives other threads time to work.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(true, done);
            // Any onError fails here, so tests that expect an error poll done themselves instead
            // of calling await.
            assertNull(error);
            return result;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with no stored Anonymous session; tests that need one create it through
        // sign-in or addSession.
        UserSessionManager.getInstance(app).deleteSession(SN);
        stub = StubServer.start();
        // Requests are expected to reach the stub through this property; the client-refusal test
        // checks the stub's received list.
        System.setProperty(ServiceHost.PROPERTY, stub.url());
    }

    @After
    public void tearDown() {
        // Removing the property keeps later tests from using this stub's URL once it has stopped.
        System.clearProperty(ServiceHost.PROPERTY);
        stub.stop();
    }

    @Test
    public void eachClassSendsItsCallAndParsesTheAnswer() throws Exception {
        AnonymousAuth auth = new AnonymousAuth(app, "https://api.dapi.example/", "app7");
        Reply<Void> signedIn = new Reply<>();
        auth.connect(signedIn);
        signedIn.await();
        // This zid is the user for every per-user call below.
        String me = auth.getZid();

        Reply<JSONArray> set = new Reply<>();
        UserData.getSharedInstance(app).setLevel(me, SN, "app7", "12", set);
        set.await();
        Reply<JSONArray> level = new Reply<>();
        UserData.getSharedInstance(app).getLevel(me, SN, "app7", level);
        // The level "12" set for me and app7 comes back as a one-element array.
        assertEquals("[\"12\"]", level.await().toString());

        Reply<ArrayList<Friend>> added = new Reply<>();
        Neighbors.getSharedInstance(app).add(SN, new JSONArray().put("2002"), added);
        // Adding 2002 answers with no friends yet, while the invite then appears among the sent
        // invites with zid 2002.
        assertEquals(0, added.await().size());
        Reply<ArrayList<Friend>> sent = new Reply<>();
        Neighbors.getSharedInstance(app).getSentInvites(SN, sent);
        assertEquals("2002", sent.await().get(0).mZid);

        Reply<Boolean> pending = new Reply<>();
        // For the invited 2002, the check gives true with the flag set and false without it.
        Friends.getSharedInstance(app).areFriends(SN, "2002", true, pending);
        assertEquals(true, pending.await());
        Reply<Boolean> confirmed = new Reply<>();
        Friends.getSharedInstance(app).areFriends(SN, "2002", false, confirmed);
        assertEquals(false, confirmed.await());

        Reply<JSONObject> optIn = new Reply<>();
        Match.getSharedInstance(app).setOptedIn(me, SN, "app7", true, optIn);
        assertEquals(true, optIn.await().getBoolean("optedIn"));
        Reply<JSONArray> optedIn = new Reply<>();
        Match.getSharedInstance(app).isOptedIn(me, SN, "app7", optedIn);
        assertEquals("[true]", optedIn.await().toString());

        Reply<ArrayList<Friend>> info = new Reply<>();
        // Asking for the zid and snUid of me returns one Friend whose two fields both equal me.
        ExternalSn.getSharedInstance(app).getUserInfoList(SN, new JSONArray().put(me),
                new JSONArray().put("zid").put("snUid"), info);
        Friend user = info.await().get(0);
        assertEquals(me, user.mZid);
        assertEquals(me, user.mSNUID);

        // init comes before logAndGet and exists; the check expects 1 rather than the 0 passed in,
        // so the value must come from the answer.
        Experiment.INSTANCE.init(app, SN);
        Reply<Integer> variant = new Reply<>();
        Experiment.INSTANCE.logAndGet("boardColour", 0, variant);
        assertEquals(Integer.valueOf(1), variant.await());
        Reply<Boolean> exists = new Reply<>();
        Experiment.INSTANCE.exists("boardColour", exists);
        assertEquals(true, exists.await());

        PushNotification push = PushNotification.getSharedInstance(app, SN);
        Reply<Boolean> registered = new Reply<>();
        push.addToContactList("device-token", "udid-1", registered);
        assertEquals(true, registered.await());
        Reply<JSONObject> contacts = new Reply<>();
        push.getContactList(PushNotification.FilterType.ALL, contacts);
        // The token registered above must be the first contact in the unfiltered list.
        assertEquals("device-token", contacts.await().getJSONArray("contacts").getJSONObject(0).getString("token"));
    }

    @Test
    public void aRefusedSessionReachesOnErrorWithTheCallsCode() throws Exception {
        // The stand-in never issued this token, so DAPI refuses the whole request.
        UserSessionManager.getInstance(app).addSession(SN,
                new AnonUserSession("1999", "app7", "1999", "pw", "made-up", "0"));
        // await is not used here because it would fail on the expected error; the loop below polls
        // done directly.
        Reply<JSONArray> level = new Reply<>();
        UserData.getSharedInstance(app).getLevel("1999", SN, "app7", level);
        long end = System.currentTimeMillis() + 10000;
        while (!level.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(level.result);
        // The client reports 421 with this message when DAPI refuses the call; no result is
        // delivered.
        assertEquals("421 DAPI UserData request failed - content null or result is failure", level.error);
    }

    @Test
    public void friendListWithoutFieldsIsRefusedOnceAndNotSent() throws Exception {
        final ArrayList<String> events = new ArrayList<>();
        // An empty field list makes the client refuse the call before sending anything.
        ExternalSn.getSharedInstance(app).getFriendList(SN, "1999", new JSONArray(), null, null,
                new SocialResponseListener<ArrayList<Friend>>() {
                    @Override
                    public void onRequestComplete(ArrayList<Friend> result) {
                        events.add("complete");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        events.add("error " + errorCode);
                    }
                });
        // A single idle is enough because no request goes out.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one onError with code 429 arrives, with no onRequestComplete and no repeat.
        assertEquals(List.of("error 429"), events);
        assertEquals(0, stub.received.size());
    }

    @Test
    public void friendListAnswerWithoutAListCompletesWithNull() throws Exception {
        UserSessionManager.getInstance(app).addSession(SN,
                new AnonUserSession("1999", "app7", "1999", "pw", "token-1", "0"));
        // DAPI answers the call successfully, but its data holds no "list".
        stub.with(request -> StubServer.Response.json("{\"error\":null,\"calls\":[{\"data\":{}}]}"));

        Reply<ArrayList<Friend>> friends = new Reply<>();
        ExternalSn.getSharedInstance(app).getFriendList(SN, "1999", new JSONArray().put("zid"), null, null, friends);

        // The call completes with null and no error, since await also asserts that error is null.
        assertNull(friends.await());
    }

    @Test
    public void serializerWritesFieldsUnderTheirJsonNames() throws Exception {
        // ExperimentModel is an inner class, so it is created through the Experiment.INSTANCE
        // instance.
        Experiment.ExperimentModel model = Experiment.INSTANCE.new ExperimentModel("3", "77", "boardColour");
        model.setExperimentVersion("2");

        JSONObject json = new JSONObject(new JsonSerializer().toJson(model));

        // Unset fields and the reference to the enclosing Experiment are left out.
        assertEquals("{\"clientId\":\"3\",\"zid\":\"77\",\"experimentName\":\"boardColour\",\"experimentVer\":\"2\"}",
                json.toString());
    }
}
