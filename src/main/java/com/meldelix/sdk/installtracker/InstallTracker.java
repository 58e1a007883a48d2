package com.meldelix.sdk.installtracker;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.sdk.promotions.PromoRequest;

import org.json.JSONObject;

/**
 * Reports install-funnel events of the SDK: the first launch (once per install), the end of the
 * first-time user experience, and clicks on cross-promotion install links. Each event goes out as
 * a promotions tracking event.
 */
public final class InstallTracker {
    private static final String PREFS = "meldelix_install_tracker";
    private static final String KEY_FIRST_LAUNCH = "first_launch_reported_";

    private static InstallTracker instance;

    private final Context context;

    private InstallTracker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized InstallTracker getInstance(Context context) {
        if (instance == null) {
            instance = new InstallTracker(context);
        }
        return instance;
    }

    /** Sends the first-launch event for the game, once per install. */
    public void reportFirstLaunch(String gameId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        if (prefs.getBoolean(KEY_FIRST_LAUNCH + gameId, false)) {
            return;
        }
        JSONObject event = event("first_launch", gameId);
        send(event);
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH + gameId, true).commit();
    }

    public void reportFtueComplete(String gameId, String type, String name) {
        JSONObject event = event("ftue_complete", gameId);
        put(event, "ftue_type", type);
        put(event, "ftue_name", name);
        send(event);
    }

    public void reportAdClick(String sourceGameId, String targetGameId, String url, String channel,
                              String creative, String placement) {
        JSONObject event = event("ad_click", sourceGameId);
        put(event, "target_game_id", targetGameId);
        put(event, "url", url);
        put(event, "channel", channel);
        put(event, "creative", creative);
        put(event, "placement", placement);
        send(event);
    }

    private static JSONObject event(String type, String gameId) {
        JSONObject event = new JSONObject();
        put(event, "type", type);
        put(event, "game_id", gameId);
        put(event, "ts", System.currentTimeMillis() / 1000L);
        return event;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
    }

    /** Sent as a promotions tracking event of a signed-out player (network 24). */
    private void send(JSONObject event) {
        long gameId;
        try {
            gameId = Long.parseLong(event.optString("game_id"));
        } catch (NumberFormatException e) {
            gameId = 0L;
        }
        PromoRequest.track(context, event, gameId, 24, null);
    }
}
