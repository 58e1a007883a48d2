/*
 * Checks how DAPI requests are encoded as form POST bodies. The form helper runs a request's
 * onPreExecute on a throwaway HttpPost and parses the URL-encoded entity into a name-to-value map.
 * The tests then read the "v" field and the JSON "p" payload; in that payload, "c" lists the calls
 * and "t" carries the app id, the network, the user and the session token. The second test
 * registers a session in UserSessionManager and checks that preQueueDispatch merges the queued
 * requests into one batch signed with that session's token.
 */
package com.meldelix.core.dapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DAPIEncodingTest {

    /** The form fields onPreExecute puts in the POST body. */
    private static Map<String, String> form(BaseRequest<?> request) throws Exception {
        // The URL does not matter here; only the entity that onPreExecute attaches is read.
        HttpPost post = new HttpPost("http://api.service.example/");
        request.onPreExecute(post);
        Map<String, String> fields = new java.util.HashMap<String, String>();
        // Collecting into a map means that if a name appears twice, only its last value is kept.
        for (NameValuePair pair : URLEncodedUtils.parse(post.getEntity())) {
            fields.put(pair.getName(), pair.getValue());
        }
        return fields;
    }

    @Test
    public void userAuthCallIsPostedAsPayloadSignedWithTheSession() throws Exception {
        // The arguments are the URL, the method, the params JSON, the app id, the network, the
        // token, the user, and no listener.
        DAPIRequest request = new DAPIRequest("http://api.service.example/", "userData.get", "{\"zid\":\"42\"}",
                "app7", SNID.Anonymous, "tok123", "42", null);

        Map<String, String> fields = form(request);

        assertEquals("1.2", fields.get("v"));
        JSONObject payload = new JSONObject(fields.get("p"));
        JSONObject call = payload.getJSONArray("c").getJSONObject(0);
        assertEquals("userData.get", call.getString("m"));
        // The params string is embedded as a JSON object under "al", not as quoted text.
        assertEquals("42", call.getJSONObject("al").getString("zid"));
        JSONObject token = payload.getJSONObject("t");
        assertEquals("app7", token.getString("a"));
        // Every token field, this one included, is compared as a string, so the encoder must write
        // it in quotes.
        assertEquals("24", token.getString("n"));
        assertEquals("42", token.getString("u"));
        assertEquals("tok123", token.getString("s"));
    }

    @Test
    public void queuedUserCallsAreBatchedWithTheCurrentSessionToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The session's token, "fresh-token", differs from the "stale-token" given to the queued
        // requests, so the final assertion shows which of the two the batch uses.
        UserSessionManager.getInstance(app).addSession(SNID.Anonymous,
                new AnonUserSession("42", "app7", "user-1", "pw", "fresh-token", "0"));
        // The empty braces create an anonymous subclass, which lets the test build a client
        // directly.
        DAPIClient client = new DAPIClient(app, "http://api.service.example/", SNID.Anonymous) { };
        client.setAppId("app7");
        List<BaseRequest<?>> queued = new ArrayList<BaseRequest<?>>();
        queued.add(new DAPIRequest(client.getUrl(), "friends.getList", "{}", "app7", SNID.Anonymous,
                "stale-token", "42", null));
        // A request with null params is still merged into the batch.
        queued.add(new DAPIRequest(client.getUrl(), "neighbors.getList", null, "app7", SNID.Anonymous,
                "stale-token", "42", null));

        List<BaseRequest<?>> sent = client.preQueueDispatch(queued);

        // The two queued requests leave as a single request.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0) instanceof BatchedDAPIRequest);
        JSONObject payload = new JSONObject(form(sent.get(0)).get("p"));
        JSONArray calls = payload.getJSONArray("c");
        assertEquals(2, calls.length());
        assertEquals("friends.getList", calls.getJSONObject(0).getString("m"));
        assertEquals("neighbors.getList", calls.getJSONObject(1).getString("m"));
        // The batch is signed with the session manager's current token, not the token each request
        // was built with.
        assertEquals("fresh-token", payload.getJSONObject("t").getString("s"));
        // Removes the session so that later tests in the same process do not find it.
        UserSessionManager.getInstance(app).deleteSession(SNID.Anonymous);
    }
}
