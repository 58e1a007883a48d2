/*
 * Posts status bar notifications through the platform NotificationManager, with show and
 * showWithOptions both passing into the static showNotification. Vibration and sound follow the
 * reporter's "enable_vibration" and "enable_sounds" flags, both on by default. The
 * "unique_notifications" event-bus switch decides whether each id gets its own slot or every
 * notification reuses id 0. The custom, list and scheduling calls do nothing, and isSupported
 * reports false.
 */
package com.meldelix.toybox.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meldelix.toybox.ServiceLocator;

import java.util.List;

public class NotificationHelper implements Notifier {
	/**
	 * Shared default instance; the protected constructor still lets subclasses extend this class.
	 */
	private static Notifier _instance = new NotificationHelper();
	public static Notifier getInstance() { return _instance; }
    protected NotificationHelper() {}

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public final void show(final Context context, final int i, final int iconId, final String title, final String msg, final Intent notifyIntent) {
        // -1 is neither the -2 default-sound code nor a resource id, so plain show never sets a
        // sound.
        showWithOptions(context, i, iconId, title, msg, notifyIntent, -1, false);
    }

    @Override
    public void showWithOptions(final Context context, final int i, final int iconId, final String title, final String msg, final Intent notifyIntent, int soundResId, final boolean notifySound) {
        // soundResId is not passed on; no custom sound is used here
        showNotification(context, i, iconId, title, msg, notifyIntent, -1, notifySound, false);
    }

    /**
     * soundResId -2 picks the default sound, 0 or above a resource id in this package, and
     * anything else no sound. notifySound only adds auto-cancel; it does not turn sound on.
     */
    protected static void showNotification(final Context context, final int i, final int iconId, final String title, final String msg, final Intent notifyIntent, int soundResId, final boolean notifySound, final boolean ongoing) {
        final NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification sysNotify =
                new Notification(iconId, msg, System.currentTimeMillis());
        if (ServiceLocator.getReporter().getBoolean("enable_vibration", true)) {
            sysNotify.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (notifySound) {
            sysNotify.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        if (ongoing) {
            sysNotify.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        if (ServiceLocator.getReporter().getBoolean("enable_sounds", true)) {
            // -2 selects the default notification sound
            if (soundResId == -2) {
                sysNotify.defaults |= Notification.DEFAULT_SOUND;
            } else if (soundResId >= 0) {
                sysNotify.sound = Uri.parse(String.format("android.resource://%s/%d", context.getPackageName(), soundResId));
            }
        }

        // The id i doubles as the request code. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching existing PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(context,
                                          i,
                                          notifyIntent,
                                          PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        sysNotify.setLatestEventInfo(context,
                                     title,
                                     msg,
                                     pendingIntent);

        // With unique ids off, id 0 is cancelled and then reposted, so each new notification
        // replaces the last; with them on, reusing i replaces only that one.
        boolean doClear = ServiceLocator.getEventBus().isEnabled("unique_notifications");
        if (!doClear) {
            cancel2(context, 0);
        }

        mgr.notify(doClear ? i : 0, sysNotify);
    }

    @Override
    public void showCustom(Context context, final int i, final String intentAction, final int iconId, final String title, final String msg, final Intent notifyIntent) {
        // do nothing
    }

    @Override
    public void showList(Context context, final List<?> data) {
        // do nothing
    }

    @Override
    public void scheduleAt(final Context context, final long msTime) {
        // do nothing
    }

    @Override
    public final void cancelAll2(final Context context) {
        final NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancelAll();
    }

    /**
     * Cancels one notification by id; showNotification uses it to clear slot 0.
     */
    public static void cancel2(final Context context, final int notifyId) {
        final NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(notifyId);
    }
}
