/*
 * Stand-in for the C2DM registration service (the platform's handler of
 * "com.google.android.c2dm.intent.REGISTER"). Not the real service: it answers every REGISTER
 * from an app with a REGISTRATION broadcast to that app carrying a new registration id, and every
 * UNREGISTER with an "unregistered" reply, the extras C2dmReceiver reads.
 */
package com.meldelix.stubserver;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.UUID;

public class C2dmRegistrationService extends IntentService {
    public C2dmRegistrationService() {
        super("C2dmRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        PendingIntent app = intent.getParcelableExtra("app");
        String pkg = app != null ? app.getCreatorPackage() : getPackageName();
        Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        reply.addCategory(pkg);
        reply.setPackage(pkg);
        if ("com.google.android.c2dm.intent.UNREGISTER".equals(intent.getAction())) {
            reply.putExtra("unregistered", pkg);
        } else if (intent.getStringExtra("sender") == null) {
            reply.putExtra("error", "INVALID_SENDER");
        } else {
            reply.putExtra("registration_id", "stub-" + UUID.randomUUID());
        }
        sendBroadcast(reply);
    }
}
