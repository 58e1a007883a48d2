package com.meldelix.wfframework.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.User;

import java.text.SimpleDateFormat;

/**
 * <p>Manages all interactions for NewInstallUXNotifications. This class receives alarm broadcasts and fires a new
 * ux notification.</p>
 * 
 */
public final class NewInstallUXNotificationsHelper extends BroadcastReceiver {

    /**
     * Fired off by alarm manager, the UX notification scheduled to fire
     * @param context
     * @param intent
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Checked again when the alarm fires, because readiness, pending requests or the sent
        // count may have changed since the alarm was set.
        if (NewInstallUXNotificationsHelper.shouldShowInstallNotice()) {

            ServiceLocator.getSessionModel().reset();

            // The preferences file is named after its own key. shouldShowInstallNotice reads the
            // same file and key, so the two must change together.
            SharedPreferences prefs =
            WFApplication.getInstance().getSharedPreferences("numberOfNewInstallUXNotificationsSent", 0);
            // The counter is incremented rather than set to 1, and any value above 0 suppresses
            // later notices.
            int newNumSent = prefs.getInt("numberOfNewInstallUXNotificationsSent", 0) + 1;
            SharedPreferences.Editor edit = prefs.edit();
            // commit() writes synchronously, so the count is stored before the receiver returns.
            edit.putInt("numberOfNewInstallUXNotificationsSent", newNumSent).commit();
        }
    }

    /**
     * Sets a new UX alarm 24 hours from the install time.
     * 
     * @param context
     */
    public static void scheduleInstallNotice(Context context) {
        // If the install time is unknown, getInstallTimeMillis returns 0. The current time is then
        // used instead, so the alarm fires about 24 hours from now.
        if (NewInstallUXNotificationsHelper.shouldShowInstallNotice()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent intent = NewInstallUXNotificationsHelper.createNoticeIntent(context);

            long installTime = NewInstallUXNotificationsHelper.getInstallTimeMillis();
            if (installTime == 0) {
                installTime = System.currentTimeMillis();
            }

            // ~24 hours
            alarmManager.set(AlarmManager.RTC, installTime
                + (24 * 60 * 60 * 1000), intent);
        }
    }

    /**
     * Cancels the currently scheduled UX alarm. This may have no effect if there is no scheduled alarm
     * 
     * @param context
     */
    public static void cancelInstallNotice(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Builds the same PendingIntent as scheduleInstallNotice (same receiver class, request
        // code 0), which is what lets cancel find the scheduled alarm.
        PendingIntent intent = NewInstallUXNotificationsHelper.createNoticeIntent(context);
        alarmManager.cancel(intent);
    }

    /**
     * Returns true if the new install notification should still be shown.
     * 
     * @return
     */
    private static boolean shouldShowInstallNotice() {
        // All four conditions must hold: start-up is done, a user is logged in, no move is stored,
        // and the sent counter is still 0.
        return WFApplication.getInstance().isStartupDone() && ServiceLocator.getMainModel().getCurrentUser() != null
                && ServiceLocator.getRequestQueue().findAll().size() <= 0
                    && // this user has not been shown this before
                    WFApplication.getInstance().getSharedPreferences("numberOfNewInstallUXNotificationsSent", 0)
                        .getInt("numberOfNewInstallUXNotificationsSent", 0) <= 0;
    }

    /**
     * Returns the user's install time in milliseconds, or 0 if it is unknown.
     * 
     * @return
     */
    private static long getInstallTimeMillis() {
        try {
            User user = ServiceLocator.getMainModel().getCurrentUser();
            if (user != null) {
                // The pattern expects a numeric offset such as +0000 after the seconds. Any other
                // form throws and ends in the catch below.
                String installDate = (String) user.getExtendedData().get("install_date");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                if (installDate != null) {
                    return format.parse(installDate).getTime();
                }
            }
        } catch (Exception e) {
            // Any failure here, whether a cast, missing data or a parse error, is logged and falls
            // through to 0.
            Log.e("NewInstallUXNotificationsHelper", "Error trying user install time", e);
        }

        // 0 stands for unknown, and callers must not use it as a real epoch time.
        return 0;
    }

    /**
     * Creates an Intent to be broadcasted.
     * 
     * @param context
     * @return
     */
    private static PendingIntent createNoticeIntent(Context context) {
        Intent intent = new Intent(context, NewInstallUXNotificationsHelper.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        return pendingIntent;
    }

}
