/*
 * Stand-in for the Facebook SDK's session object, known in this tree only by its obfuscated name
 * com.facebook.a.d. Not the SDK: written from the calls in toybox/facebook (members exactly as
 * called). Sign-in needs no network and shows no screen: it signs in the stand-in's own user
 * (see a) at once and hands the listener the new token. Dialogs are answered the same way, from
 * the stand-in's own data.
 */
package com.facebook.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class d {
    /** How long a token issued here stays valid. */
    private static final long TOKEN_LIFE_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public d(String appId) {
        this.appId = appId;
    }

    /** Signs in: the stand-in's user grants at once, whatever the permissions and request code. */
    public void a(Activity activity, String[] permissions, int activityCode, e listener) {
        accessToken = "standin-" + appId + "-" + UUID.randomUUID();
        accessExpires = System.currentTimeMillis() + TOKEN_LIFE_MILLIS;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFE_MILLIS / 1000));
        listener.a(values);
    }

    /** Result of a sign-in activity: the stand-in starts none, so there is nothing to finish. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** Shows a dialog: "apprequests" keeps the request it was sent; any other action is a post. */
    public void a(Activity activity, String action, Bundle params, e listener) {
        if (!b()) {
            listener.a(new j("No signed-in session", "OAuthException"));
            return;
        }
        Bundle values = new Bundle();
        if ("apprequests".equals(action)) {
            values.putString("request", a.keepRequest(appId, params));
        } else {
            values.putString("post_id", a.keepPost(action, params));
        }
        listener.a(values);
    }

    /** Whether the session holds a token that has not expired. */
    public boolean b() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String c() {
        return accessToken;
    }

    public long d() {
        return accessExpires;
    }

    public void a(String token) {
        accessToken = token;
    }

    public void a(long expires) {
        accessExpires = expires;
    }

    /** Extends the token if needed; tokens issued here need no extension, so none is started. */
    public boolean a(Activity activity, f listener) {
        return false;
    }
}
