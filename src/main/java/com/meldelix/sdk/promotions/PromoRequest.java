/*
 * Collects the parameters for the promotions service and sends them as a POST from the static post
 * method, which every call goes through. An instance carries one user's identity for a single
 * send() of one method. The static track helpers first build an event object with event() and
 * put(), then trackInBackground wraps it in identity parameters and posts it on a new thread, with
 * a growing pause between attempts. The only shared state is the static server; post reads it on
 * every call, so setServer affects later posts, including retries that are already running.
 */
package com.meldelix.sdk.promotions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.core.util.UuidManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the promotions service: a POST of JSON params to {server}/{method name}, answered
 * with JSON. send() blocks, so callers run it off the main thread; the tracking calls start their
 * own thread.
 */
public final class PromoRequest {
    /** Attempts made by trackWithRetries before an event is given up. */
    private static final int TRACK_ATTEMPTS = 3;
    /**
     * Base pause between tracking attempts: the sleep after attempt n is n times this value, so
     * three attempts wait 2000 ms and then 4000 ms, with no sleep after the last one.
     */
    private static final long TRACK_RETRY_DELAY_MS = 2000L;

    private static PromoServer server = PromoServer.promoServerProd;

    /**
     * Identity sent by send(); it is fixed when the object is built, so a request for another user
     * needs a new instance.
     */
    private final Context context;
    private final PromoApiMethod method;
    private final String userId;
    /**
     * Sent under "snid"; the tracking helpers put their tpid or networkId argument under the same
     * key.
     */
    private final int snid;
    private final long gameId;

    public PromoRequest(Context context, PromoApiMethod method, String userId, int snid, long gameId) {
        this.context = context;
        this.method = method;
        this.userId = userId;
        this.snid = snid;
        this.gameId = gameId;
    }

    public static void setServer(PromoServer promoServer) {
        // A null argument is ignored and the current server is kept.
        if (promoServer != null) {
            server = promoServer;
        }
    }

    /** Sends the request and gives the callback the reply's JSON, or the failure. */
    public void send(PromoCallback callback) {
        // A new object on every send, so nothing from an earlier request carries over.
        JSONObject params = new JSONObject();
        try {
            params.put("game_id", gameId);
            params.put("snid", snid);
            params.put("user_id", userId);
            params.put("zdid", getDeviceId(context));
            params.put("locale", Locale.getDefault().toString());
            params.put("platform", "android");
        } catch (JSONException e) {
            // Code 0 marks a failure before any network traffic; post uses the same code for I/O
            // errors, so callers cannot tell the two apart by the code.
            callback.onFailure(0, String.valueOf(e));
            return;
        }
        // Runs on the caller's thread, and the callback has fired before send returns.
        post(method.getMethodName(), params, callback);
    }

    /** True when an app on the device opens the URL. */
    public static boolean isUrlHandled(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones an implicit startActivity can reach.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** A cross-promotion link is one that an installed app opens (the promoted game is there). */
    public static boolean isPromotionLink(Context context, String url) {
        // Only checks that some installed app handles the URL; the URL itself is not examined.
        return isUrlHandled(context, url);
    }

    /** The install's device id ("zdid") sent with every promotions call. */
    public static String getDeviceId(Context context) {
        return UuidManager.getUuid(context);
    }

    /** Sends one tracking event in the background, once. */
    public static void track(Context context, JSONObject data, long gameId, int tpid, String userId) {
        // clientId -1 keeps client_id out of the parameters, and a single attempt means one post
        // with no sleep.
        trackInBackground(context, data, gameId, tpid, userId, -1, 1);
    }

    /** Sends one tracking event in the background, trying again when it fails. */
    public static void trackWithRetries(Context context, JSONObject data, long gameId, int networkId,
            String userId, int clientId) {
        // Here the network id goes under the "snid" key, and a clientId of 0 or more is sent as
        // client_id.
        trackInBackground(context, data, gameId, networkId, userId, clientId, TRACK_ATTEMPTS);
    }

    /** An event of the news tab; state and track class may be null. */
    public static JSONObject buildNewsEvent(Context context, String gameId, String trackClass,
            String state, String action) {
        JSONObject result = event(context, "oss_news_tab", action, gameId);
        put(result, "trackClass", trackClass);
        put(result, "state", state);
        return result;
    }

    /** A click on the news ticker. */
    public static JSONObject buildTickerEvent(Context context, String gameId, String trackId) {
        JSONObject result = event(context, "oss_news_ticker", "clicked", gameId);
        put(result, "trackId", trackId);
        return result;
    }

    /** A click on a cross-promotion cell of the games list. */
    public static JSONObject buildTrackingData(Context context, String userId, String targetAppId) {
        // A null gameId is passed on, and org.json's put with a null value removes the key, so
        // this event has no gameId key; null trackClass and state in buildNewsEvent are dropped
        // the same way.
        JSONObject result = event(context, "oss_chiclet", "clicked", null);
        put(result, "userId", userId);
        put(result, "targetGameId", targetAppId);
        return result;
    }

    private static JSONObject event(Context context, String counter, String action, String gameId) {
        JSONObject result = new JSONObject();
        put(result, "zdid", getDeviceId(context));
        put(result, "counter", counter);
        put(result, "action", action);
        put(result, "gameId", gameId);
        return result;
    }

    /**
     * JSONException is swallowed, so the builders always return an object even when a value was
     * not stored.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // only a non-finite number fails here
        }
    }

    private static void trackInBackground(final Context context, final JSONObject data,
            final long gameId, final int snid, final String userId, final int clientId,
            final int attempts) {
        // Built on the caller's thread before the worker starts, so the device id lookup happens
        // there and the thread only reads params.
        final JSONObject params = new JSONObject();
        put(params, "game_id", gameId);
        put(params, "snid", snid);
        put(params, "user_id", userId);
        if (clientId >= 0) {
            put(params, "client_id", clientId);
        }
        put(params, "zdid", getDeviceId(context));
        // The whole event object is nested under the "event" key.
        put(params, "event", data);
        // Every call starts its own thread and returns at once; nothing limits how many run at the
        // same time.
        new Thread("PromoTrack") {
            @Override
            public void run() {
                for (int attempt = 1; attempt <= attempts; attempt++) {
                    // A one-element array lets the anonymous callback set a flag that is read
                    // right after post. This works only because post calls back on this same
                    // thread before it returns.
                    final boolean[] sent = {false};
                    post(PromoApiMethod.trackingRequest.getMethodName(), params, new PromoCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            sent[0] = true;
                        }

                        @Override
                        public void onFailure(int code, String message) {
                        }
                    });
                    // The first success ends the thread; onFailure leaves the flag false, so the
                    // loop goes on.
                    if (sent[0]) {
                        return;
                    }
                    if (attempt < attempts) {
                        try {
                            Thread.sleep(TRACK_RETRY_DELAY_MS * attempt);
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread without any more attempts.
                            return;
                        }
                    }
                }
            }
        }.start();
    }

    private static void post(String methodName, JSONObject params, PromoCallback callback) {
        HttpURLConnection connection = null;
        try {
            // The method name is appended after a slash to the current server's base URL, and the
            // result goes through ServiceHost.resolve before it is opened.
            URL url = new URL(ServiceHost.resolve(server.getBaseUrl() + "/" + methodName));
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each have their own 15-second limit; a timeout surfaces as an
            // IOException and is reported with code 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                // The JSON text is encoded as UTF-8, matching the charset in the Content-Type
                // header.
                out.write(params.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, is reported as a
            // failure with the status and the server's message.
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onFailure(status, connection.getResponseMessage());
                return;
            }
            String body = readAll(connection.getInputStream());
            JSONObject result;
            try {
                // The reply must be a single JSON object; an empty body or a top-level array fails
                // here.
                result = new JSONObject(body);
            } catch (JSONException e) {
                callback.onFailure(status, "reply is not JSON: " + body);
                return;
            }
            callback.onSuccess(result);
        } catch (IOException e) {
            // MalformedURLException is a subclass of IOException, so a bad URL also ends up here
            // with code 0.
            callback.onFailure(0, String.valueOf(e));
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns after a failure callback.
                connection.disconnect();
            }
        }
    }

    /**
     * Gathers all bytes first and only then decodes them as UTF-8, so a multi-byte character split
     * across two reads still decodes correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even if a read throws.
            in.close();
        }
    }
}
