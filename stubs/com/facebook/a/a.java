/*
 * Stand-in for the Facebook SDK's request runner, known in this tree only by its obfuscated name
 * com.facebook.a.a. Not the SDK and no network: written from the calls in toybox/facebook
 * (members exactly as called). It answers graph and old-style requests from its own data: one
 * signed-in user with three friends, two of whom use the app, and the app requests and posts it
 * was sent through d's dialogs. A token that was logged out, or has expired, gets an
 * OAuthException answer. Answers are delivered at once, on the caller's thread.
 */
package com.facebook.a;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a {
    private static final long USER_ID = 100001L;
    private static final String FIRST_NAME = "Sam";
    private static final String LAST_NAME = "Stand";
    private static final String EMAIL = "sam.stand@example.com";
    private static final long[] FRIEND_IDS = { 100004L, 100002L, 100003L };
    private static final String[] FRIEND_NAMES = { "Casey Diaz", "Alex Baker", "Blair Carter" };
    /** The friends who use the app. */
    private static final long[] APP_USER_IDS = { 100002L, 100004L };

    private static final List<JSONObject> requests = new ArrayList<JSONObject>();
    private static final List<JSONObject> posts = new ArrayList<JSONObject>();
    private static final Set<String> loggedOutTokens = new HashSet<String>();
    private static int nextId = 1;

    private final d session;

    public a(d session) {
        this.session = session;
    }

    /** The Facebook id behind an access token, as a server asks Facebook for it: this stand-in's user for its own live tokens, else null. */
    public static synchronized Long userIdOf(String accessToken) {
        return accessToken != null && accessToken.startsWith("standin-") && !loggedOutTokens.contains(accessToken) ? USER_ID : null;
    }

    /** Logs out: the session's token stops working here and the session forgets it. */
    public void a(Context context, b listener) {
        synchronized (a.class) {
            if (session.c() != null) loggedOutTokens.add(session.c());
        }
        session.a((String) null);
        session.a(0L);
        listener.a("true", null);
    }

    public void a(String graphPath, Bundle parameters, b listener) {
        a(graphPath, parameters, "GET", listener, null);
    }

    /** An old-style call, named by the "method" parameter. */
    public void a(Bundle parameters, b listener) {
        a(null, parameters, "GET", listener, null);
    }

    public void a(String graphPath, Bundle parameters, String httpMethod, b listener, Object state) {
        String answer;
        try {
            synchronized (a.class) {
                answer = answer(graphPath, parameters, httpMethod);
            }
        } catch (JSONException e) {
            listener.a(new IOException(e.getMessage()));
            return;
        }
        if (answer == null) {
            listener.a(new FileNotFoundException(graphPath != null ? graphPath : parameters.getString("method")));
            return;
        }
        listener.a(answer, state);
    }

    private String answer(String graphPath, Bundle parameters, String httpMethod) throws JSONException {
        if (!session.b() || loggedOutTokens.contains(session.c())) {
            JSONObject error = new JSONObject().put("type", "OAuthException").put("message", "Error validating access token");
            return new JSONObject().put("error", error).toString();
        }
        if (graphPath == null) {
            if ("friends.getAppUsers".equals(parameters.getString("method"))) {
                JSONArray ids = new JSONArray();
                for (long id : APP_USER_IDS) ids.put(id);
                return ids.toString();
            }
            return null;
        }
        if ("DELETE".equals(httpMethod)) {
            for (Iterator<JSONObject> it = requests.iterator(); it.hasNext();) {
                if (graphPath.equals(it.next().getString("id"))) {
                    it.remove();
                    return "true";
                }
            }
            return "false";
        }
        if ("me".equals(graphPath)) {
            return me(parameters.getString("fields")).toString();
        }
        if ("me/apprequests".equals(graphPath)) {
            JSONArray data = new JSONArray();
            for (JSONObject request : requests) {
                if (request.getJSONObject("to").getLong("id") == USER_ID) data.put(request);
            }
            return new JSONObject().put("data", data).toString();
        }
        return null;
    }

    /** The signed-in user; with a "fields" list, only those fields. */
    private static JSONObject me(String fields) throws JSONException {
        JSONArray friends = new JSONArray();
        for (int i = 0; i < FRIEND_IDS.length; i++) {
            friends.put(new JSONObject().put("id", FRIEND_IDS[i]).put("name", FRIEND_NAMES[i]));
        }
        JSONObject all = new JSONObject().put("id", USER_ID).put("first_name", FIRST_NAME)
                .put("last_name", LAST_NAME).put("email", EMAIL)
                .put("friends", new JSONObject().put("data", friends));
        if (fields == null) return all;
        JSONObject picked = new JSONObject();
        for (String field : fields.split(",")) {
            if (all.has(field.trim())) picked.put(field.trim(), all.get(field.trim()));
        }
        return picked;
    }

    /** Keeps an app request from the "apprequests" dialog, one per recipient; returns its id. */
    static synchronized String keepRequest(String appId, Bundle params) {
        String requestId = String.valueOf(nextId++);
        try {
            for (String to : String.valueOf(params.getString("to")).split(",")) {
                JSONObject request = new JSONObject()
                        .put("id", requestId + "_" + to.trim())
                        .put("application", new JSONObject().put("id", appId))
                        .put("from", new JSONObject().put("id", USER_ID))
                        .put("to", new JSONObject().put("id", Long.parseLong(to.trim())))
                        .put("message", params.getString("message"));
                if (params.getString("data") != null) request.put("data", params.getString("data"));
                requests.add(request);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return requestId;
    }

    /** Keeps a post from any other dialog; returns its id. */
    static synchronized String keepPost(String action, Bundle params) {
        String postId = USER_ID + "_" + nextId++;
        try {
            JSONObject post = new JSONObject().put("id", postId).put("action", action);
            for (String key : params.keySet()) post.put(key, String.valueOf(params.get(key)));
            posts.add(post);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return postId;
    }
}
