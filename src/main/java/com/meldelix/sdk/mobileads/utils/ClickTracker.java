package com.meldelix.sdk.mobileads.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Click-out for ads: opens the clicked URL outside the app.
 */
public final class ClickTracker {

    private ClickTracker() {
    }

    /** A click on a non-MRAID ad: its creative's redirect is opened, when it has one. */
    public static void trackClick(Context context, String redirectUrl) {
        if (TextUtils.isEmpty(redirectUrl)) {
            return;
        }
        handleClick(context, redirectUrl);
    }

    /** Opens the URL in the app that handles it, usually the browser or the store. */
    public static boolean handleClick(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
