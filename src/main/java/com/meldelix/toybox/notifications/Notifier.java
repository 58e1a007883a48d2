/*
 * Contract for posting, cancelling and scheduling notifications; isSupported lets callers ask
 * whether an implementation is usable. NotificationHelper implements it and reports unsupported.
 */
package com.meldelix.toybox.notifications;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface Notifier {
    boolean isSupported();

    void show(Context context, final int i, final int iconId, final String title, final String msg, final Intent notifyIntent);
    void showWithOptions(Context context, final int i, final int iconId, final String title, final String msg, final Intent notifyIntent, final int soundResId, final boolean notifySound);
    void showCustom(Context context, final int i, final String intentAction, final int iconId, final String title, final String msg, final Intent notifyIntent);
    void showList(Context context, final List<?> data);
    void cancelAll2(Context context);

    void scheduleAt(Context context, final long msTime);
}
