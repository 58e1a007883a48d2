/*
 * Plans when sync work runs. schedule() sets one AlarmManager alarm aimed at the alarm receiver,
 * which then starts WFSyncService: a daily C2dmFail alarm when C2DM is available, otherwise a
 * Background alarm at the backoff interval, or no alarm. startSync and requestSync start
 * WFSyncService directly with a poll type and, for requestSync, a game id. The scheduleXxx methods
 * repeat those calls from java.util.Timer tasks, and the caller owns each returned Timer and must
 * cancel it to stop it. Poll intervals are read from the reporter on every call, so changed
 * settings apply to timers created afterwards.
 */
package com.meldelix.wfframework.appmodel.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.c2dm.C2dmSupport;

import java.util.Timer;
import java.util.TimerTask;

public final class SyncScheduler {
    /**
     * Eager singleton; the private constructor keeps it the only instance.
     */
    private static final SyncScheduler instance = new SyncScheduler();
    /**
     * Receiver targeted by the alarms that schedule() sets; when null, WFSyncServiceAlarmReceiver
     * is used.
     */
    private Class<?> receiverClass;

    public static SyncScheduler getInstance() {
        return instance;
    }

    private SyncScheduler() {}

    /**
     * Short poll interval in seconds from the reporter's ShortPollTimer value, falling back to 60.
     */
    private static long getShortPollSeconds() {
        return ServiceLocator.getReporter().getLong("ShortPollTimer", 60);
    }

    /**
     * Long poll interval in seconds from the reporter's LongPollTimer value, falling back to 120.
     */
    private static long getLongPollSeconds() {
        return ServiceLocator.getReporter().getLong("LongPollTimer", 120);
    }

    public final void schedule(Context context) {
        C2dmSupport sup = new C2dmSupport(context);
        if (sup.isAvailable()) {
            // Cancel alarms
            cancelAlarm(context);

            // Repeating alarm every 24 hours, first firing one day from now
            Intent intent = new Intent(context, receiverClass != null ? receiverClass : WFSyncServiceAlarmReceiver.class);
            // The receiver forwards this type, and the service then takes the backoff interval as
            // the minimum gap between syncs.
            intent.putExtra(SyncExtras.pollTypeKey, PollType.C2dmFail.name());

            // The start time uses SystemClock.elapsedRealtime because setAlarm uses
            // ELAPSED_REALTIME_WAKEUP, a clock that keeps counting during sleep.
            setAlarm(context, intent, true, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY);
        } else {
            // When there is no current user, nothing is cancelled or set, so any existing alarm
            // stays as it was.
            if (com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser()) {
                long intervalSeconds = com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot().getBackoffInterval();

                // Cancel alarms, if there's already an alarm set, its cancelled; basically the same as NOT setting an alarm
                if (intervalSeconds == -1) { // Disable background activity
                    cancelAlarm(context);
                } else {
                    // Example: a backoff of 300 s gives 300000 ms, so the first alarm fires 300000
                    // ms from now and later ones come inexactly about that far apart.
                    long intervalMillis = intervalSeconds * 1000;

                    Intent intent = new Intent(context,
                            receiverClass != null ? receiverClass
                                    : WFSyncServiceAlarmReceiver.class);
                    intent.putExtra(SyncExtras.pollTypeKey, PollType.Background.name());

                    setAlarm(context, intent, false, SystemClock.elapsedRealtime() + intervalMillis, intervalMillis);
                }
            }
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per receiver and replaces
     * its extras, so a new alarm replaces the old one instead of adding another. The exact
     * repeating mode is used when repeating is true; otherwise the inexact mode lets the system
     * batch wakeups.
     */
    private static void setAlarm(Context context, Intent intent, boolean repeating, long when, long interval) {
        long triggerAtMillis = when;
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeating) {
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, interval, operation);
        } else {
            mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis , interval , operation);
        }
    }

    public static void cancelAlarm(Context context) {
        // The Intent matches the one used by setAlarm in component and request code, and extras
        // play no part in that match, so this cancels the alarm whatever poll type it carries.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WFSyncServiceAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Starts a sync of the given poll type
     */
    public static void startSync(Context context, PollType pollType) {
        // Explicit component plus the SYNC action; WFSyncService reads the poll type extra and
        // applies its minimum interval.
        final Intent syncIntent = new Intent("android.intent.action.SYNC", null, context, WFSyncService.class);
        syncIntent.putExtra(SyncExtras.pollTypeKey, pollType.name());
        context.startService(syncIntent);
    }

    /**
     * Starts a long poll every long poll interval, the first one after one interval.
     */
    public final Timer scheduleLongPoll(final Context context) {
        // Each call starts a new Timer thread that keeps running until the returned Timer is
        // cancelled.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SyncScheduler.getInstance();
                SyncScheduler.startSync(context, PollType.Long);
            }
        }, getLongPollSeconds() * 1000, getLongPollSeconds() * 1000);

        return timer;
    }

    /**
     * Starts a short poll every short poll interval, the first one after the
     * long poll interval.
     */
    public final Timer scheduleShortPoll(final Context context) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                SyncScheduler.getInstance();
                SyncScheduler.startSync(context, PollType.Short);
            }
        }, getLongPollSeconds() * 1000, getShortPollSeconds() * 1000);
        return timer;
    }

    /**
     * A null context is ignored. Otherwise the service gets the game id together with the Short
     * poll type, so the short minimum interval applies.
     */
    public static void requestSync(Context context, long gameId) {
        if (context != null) {
            final Intent syncIntent = new Intent("android.intent.action.SYNC", null, context, WFSyncService.class);
            syncIntent.putExtra(SyncExtras.gameIdKey, gameId);
            syncIntent.putExtra(SyncExtras.pollTypeKey, PollType.Short.name());

            context.startService(syncIntent);
        }

    }

    /**
     * Requests a sync of the given game every short poll interval, the first one
     * after one interval.
     */
    public final Timer scheduleGameSync(final Context context, final long gameId) {
       final Timer myGameUpdateTimer = new Timer();

        myGameUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SyncScheduler.getInstance();
                SyncScheduler.requestSync(context, gameId);
            }
        }, getShortPollSeconds() * 1000, getShortPollSeconds() * 1000);

        return myGameUpdateTimer;
    }
}
