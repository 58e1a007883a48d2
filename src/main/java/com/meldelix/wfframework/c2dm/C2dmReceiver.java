/*
 * Handles the two C2DM broadcasts: registration results update the persisted retry state, and
 * pushed messages start a sync. Registration results are processed on a new thread. Each helper
 * below loads the settings, changes one field and saves them again, so every call is its own
 * read-modify-write. C2dmRegistrar reads the token and retry time written here before it registers
 * again.
 */
package com.meldelix.wfframework.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.appmodel.sync.SyncExtras;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;
import com.meldelix.wfframework.appmodel.sync.WFSyncService;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;

public class C2dmReceiver extends BroadcastReceiver {
    private static final String TAG = C2dmReceiver.class.getSimpleName();

    private static void setAttemptCount(final int attemptCount) {
        final RetryState retryState = ServiceLocator.getConfigStore().getSettings();
        retryState.setAttemptCount(attemptCount);
        ServiceLocator.getConfigStore().saveSettings(retryState);
    }

    /**
     * Stores the earliest time, in epoch milliseconds, at which registration may be tried again;
     * C2dmRegistrar skips registering until that time has passed.
     */
    private static void setRetryTime(final long retryTime) {
        final RetryState retryState = ServiceLocator.getConfigStore().getSettings();
        retryState.setLastUpdateTime(retryTime);
        ServiceLocator.getConfigStore().saveSettings(retryState);
    }

    private static void setRegistrationId(final String registrationId) {
        final RetryState retryState = ServiceLocator.getConfigStore().getSettings();
        retryState.setToken(registrationId);
        ServiceLocator.getConfigStore().saveSettings(retryState);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            new Thread() {
                @Override
                public final void run() {
                    final String registrationId = intent.getStringExtra("registration_id");
                    final String error = intent.getStringExtra("error");
                    // An error takes precedence over the other extras; an error code that
                    // RegistrationError does not recognise leaves the stored state unchanged.
                    if (error != null) {
                        final RegistrationError registrationError = RegistrationError.fromCode(error);
                        if (registrationError != null) {
                            // A negative stored count is clamped to 0 before one is added, so the
                            // first recorded failure always counts as 1.
                            final int newAttemptCount = Math.max(ServiceLocator
                                    .getConfigStore()
                                    .getSettings().getAttemptCount(), 0) + 1;

                            setAttemptCount(newAttemptCount);

                            // Exponential backoff only for retryable errors
                            final int newBackoffFactor = registrationError.isRetryable() ? (1 << newAttemptCount-1) : 1;

                            // Subtraction binds tighter than the shift, so the factor is
                            // 2^(attempts-1). For example, a third SERVICE_NOT_AVAILABLE failure
                            // gives 1 << 2 = 4 and a retry time of 4 × 60000 = 240000 ms from now,
                            // while a non-retryable error waits its fixed backoff once.
                            final long newBackoffTime =
                                System.currentTimeMillis() + newBackoffFactor * registrationError.getBackoffMillis();
                            setRetryTime(newBackoffTime);
                        }
                    } else if (intent.getStringExtra("unregistered") != null) {

                        // The service reported the app as unregistered: clearing the token and the
                        // failure count means a stored token no longer blocks a later register()
                        // call.
                        setRegistrationId(null);

                        setAttemptCount(0);
                    } else if (registrationId != null) {

                        // A successful registration stores the new token and clears the failure
                        // count; the stored retry time is left as it was.
                        setRegistrationId(registrationId);

                        setAttemptCount(0);
                    }
                }
            }.start();
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // A message without a user_id extra becomes -1, which the check below accepts for any
            // user; a non-numeric value makes Long.parseLong throw.
            final String userIdStr = intent.getExtras().getString("user_id");
            final long userId = Long.parseLong(userIdStr == null ? "-1" : userIdStr);

            // With no current user, the check below also accepts the message whatever its user id.
            final User user = ServiceLocator.getMainModel().getCurrentUser();

            // Only handle messages without a target user or addressed to the current one
            if (userId == -1 || user == null || userId == user.getId()) {
                final Intent syncIntent = new Intent(context, WFSyncService.class);
                syncIntent.putExtra(SyncExtras.pollTypeKey, PollType.C2dm.toString());
                context.startService(syncIntent);
                com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", "c2dm", "received", null, null, null, null);

                SyncScheduler.getInstance().schedule(context);

                ServiceLocator.getSessionModel().handleIntent(intent);
            }
        }
    }
}
