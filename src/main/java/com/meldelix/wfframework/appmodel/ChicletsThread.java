/*
 * Runs on its own thread to ask the promotions service for chiclet entries for the current user,
 * store the collected entries in the settings store, and then call onChanged on every legacy
 * listener of the game center. When no user is logged in, the request carries a null user id and
 * 24 in place of 1.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.sdk.promotions.PromoApiMethod;
import com.meldelix.sdk.promotions.PromoRequest;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.analytics.DefaultAnalyticsManager;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.wfframework.model.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

final class ChicletsThread extends Thread {
    final DefaultGameCenter gameCenter;

    ChicletsThread(DefaultGameCenter gameCenter) {
        this.gameCenter = gameCenter;
    }

    @Override
    public final void run() {
        SettingsStore settings = com.meldelix.wfframework.ServiceLocator.getPlayerModel();
        Context context = gameCenter.getContext();
        ArrayList<GameInfo> chiclets = new ArrayList<GameInfo>(2);
        UserInfo user = ServiceLocator.getNetworking().getUser();
        new PromoRequest(context, PromoApiMethod.getChiclets, (user != null) ? String.valueOf(user.getUserId()) : null,
                user != null ? 1 : 24, DefaultAnalyticsManager.getInstance().getGameId())
                .send(new DefaultGameCenter$16(chiclets));
        // The list is filled only through DefaultGameCenter$16. It is stored right after send returns,
        // so it holds only the entries added by then.
        settings.addEntries(chiclets);

        // Holding the lock on the shared listener list means other code that synchronizes on it
        // cannot change the list while each listener runs on this background thread.
        synchronized (gameCenter.legacyListeners) {
            for (LegacyListener listener : gameCenter.legacyListeners) {
                new HashSet<>();
                new HashMap<>();
                listener.onChanged();
            }
        }
    }
}
