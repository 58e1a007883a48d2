/*
 * Forwards alarm broadcasts to WFSyncService, passing on the alarm's poll type, or Background when
 * the Intent has none, but only while the main model has a current user.
 */
package com.meldelix.wfframework.appmodel.sync;

import com.meldelix.wfframework.ServiceLocator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class WFSyncServiceAlarmReceiver extends BroadcastReceiver {
    private PollType pollType;
    @Override
    public void onReceive(Context context, Intent intent) {
        String pollTypeString = intent.getStringExtra(SyncExtras.pollTypeKey);
        // valueOf throws IllegalArgumentException for a string that does not name a PollType
        // constant.
        pollType = pollTypeString == null ? PollType.Background : PollType.valueOf(pollTypeString);
        // Only start a sync when there is a session to sync
        if (ServiceLocator.getMainModel().hasCurrentUser()) {

            final Intent syncIntent = new Intent("android.intent.action.SYNC", null, context, WFSyncService.class);
            // PollType does not override toString, so this gives the constant name that the
            // service's valueOf can parse.
            syncIntent.putExtra(SyncExtras.pollTypeKey, pollType.toString());
            context.startService(syncIntent);

        }
    }
}
