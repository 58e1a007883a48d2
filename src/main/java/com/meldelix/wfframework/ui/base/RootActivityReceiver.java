/*
 * RootActivity registers this receiver for the deauthorized action; each matching broadcast calls
 * onSessionInvalid, which marks a finish as requested and closes the activity.
 */
package com.meldelix.wfframework.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RootActivityReceiver extends BroadcastReceiver {

    final RootActivity activity;

    RootActivityReceiver(RootActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.activity.onSessionInvalid();
	}
}
