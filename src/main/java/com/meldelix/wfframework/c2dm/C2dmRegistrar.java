/*
 * Asks the C2DM service to register this app, but only when C2dmSupport reports push as usable, no
 * token is stored and the retry time written by C2dmReceiver has passed.
 */
package com.meldelix.wfframework.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.RetryState;

public class C2dmRegistrar {
    private static final String TAG = C2dmRegistrar.class.getSimpleName();

    public static void register(final Context context) {
        if (new C2dmSupport(context).isAvailable()) {
            final RetryState retryState = ServiceLocator.getConfigStore().getSettings();

            final boolean registrationIdIsEmpty = TextUtils.isEmpty(retryState.getToken());
            final boolean registrationIsExpired = retryState.getLastUpdateTime() <= System.currentTimeMillis();
            // Both conditions must hold: a stored token means registration already succeeded, and
            // a retry time still in the future means a failure's backoff is running; for example,
            // a time set 240000 ms ahead blocks calls for four minutes.
            if (registrationIdIsEmpty && registrationIsExpired) {

                final Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
                // The PendingIntent identifies the calling app to the registration service.
                intent.putExtra("app",
                        PendingIntent.getBroadcast(context, 0, new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
                intent.putExtra("sender", "push-sender@mail.example");
                // Since Android 5 a service intent must name its service: the one that handles REGISTER.
                final ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
                // If no service handles REGISTER, nothing is sent and the stored state stays as it
                // was.
                if (service != null) {
                    intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
                    context.startService(intent);
                }
            }
        }
    }
}
