package com.meldelix.wfframework.appmodel.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.meldelix.toybox.ServiceLocator;

/**
 * Runs one sync per delivered intent. Each sync is throttled by poll type against the time of the
 * last completed sync.
 */
public class WFSyncService extends IntentService {
    PollType pollType;
    private long gameId;

    public WFSyncService() {
        super("WFSync");
    }

    private static final String logTag = WFSyncService.class.getSimpleName();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Restarted by the system without an intent: reschedule the sync alarms
            SyncScheduler.getInstance().schedule(this);
        } else {
            // Schedule this intent for delivery to the service's onHandleIntent()
            // method when the worker thread is ready. That method will handle
            // calling stopSelf()
            super.onStartCommand(intent, flags, startId);
        }
        // START_STICKY makes the system restart the service with a null intent, which is handled
        // above.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String pollTypeString = intent.getStringExtra(SyncExtras.pollTypeKey);
        // A missing extra means Short. An unknown name throws IllegalArgumentException from
        // valueOf.
        pollType = pollTypeString == null ? PollType.Short : PollType.valueOf(pollTypeString);
        gameId = intent.getLongExtra(SyncExtras.gameIdKey, 0); // default value is 0 if
        // unable to read value
        // from intent

        // Force and C2dm have no minimum interval
        long requiredInterval = 0;
        if (pollType == PollType.Short) {
            requiredInterval = ServiceLocator.getReporter().getLong("ShortPollTimer", 60);
        } else if (pollType == PollType.Long) {
            requiredInterval = ServiceLocator.getReporter().getLong("LongPollTimer", 120);
        } else if (pollType == PollType.C2dmFail || pollType == PollType.Background) {
            requiredInterval = com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot().getBackoffInterval();
        }

        // Intervals are read in seconds, so the default 60 becomes 60000 ms.
        requiredInterval *= 1000; // time between syncs in ms

        long lastSync = ServiceLocator.getReporter().getLong("LastSync", 0L);

        // Allows a sync up to 5 s early. With lastSync 100000 and an interval of 60000, a sync
        // runs from time 155000. Force always runs.
        if (System.currentTimeMillis() + 5000 >= (lastSync + requiredInterval) ||
                pollType == PollType.Force) {
            // The sync runs on its own thread, so this method returns before the sync finishes.
            // LastSync is written only after sync returns.
            final PollType syncPollType = pollType;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    com.meldelix.wfframework.ServiceLocator.getSessionModel().addSyncListener(syncPollType);
                    ServiceLocator.getReporter().putLong("LastSync", System.currentTimeMillis());
                }
            });
            t.setName("WFSync");
            t.start();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
