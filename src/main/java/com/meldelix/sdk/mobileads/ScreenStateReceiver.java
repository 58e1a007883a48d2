/*
 * Turns screen broadcasts into messages on MobileAdManager.mainHandler: screen off is sent as what
 * 1 and user present, the unlock, as what 3. Screen on sends nothing, so rotation only resumes
 * once the user unlocks.
 */
package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle screen off and user present notification intents and forwards those
 * to the MobileAdManager handler.
 */
final class ScreenStateReceiver extends BroadcastReceiver
{
    ScreenStateReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            MobileAdManager.mainHandler.sendEmptyMessage(1);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            return;
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            MobileAdManager.mainHandler.sendEmptyMessage(3);
        }
    }
}
