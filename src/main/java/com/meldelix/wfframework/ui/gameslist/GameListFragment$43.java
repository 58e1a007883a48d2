/*
 * Shows a prestitial promotion when the event bus has the wwf_show_prestitial switch on and the
 * settings model is not yet ready. It reads the current user, if any, and passes the user id, a
 * key number, and the analytics game and client ids to PromoUiManager.getInstance, first loading
 * ads and then showing the prestitial on the fragment's activity.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.sdk.promotions.ui.PromoUiManager;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.analytics.DefaultAnalyticsManager;
import com.meldelix.toybox.facebook.UserInfo;

final class GameListFragment$43 implements Runnable {
    GameListFragment$43(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        final UserInfo currentUser = ServiceLocator.getNetworking().getUser();
        // userId stays null when no user is signed in.
        String userId = null;
        // 1 when a user is signed in, 24 otherwise
        int sdkKey = 24;
        if (currentUser != null) {
            sdkKey = 1;
            userId = String.valueOf(currentUser.getUserId());
        }
        if (currentUser != null) {
            userId = String.valueOf(currentUser.getUserId());
        }
        if ((ServiceLocator.getEventBus().isEnabled("wwf_show_prestitial")) &&
                (!com.meldelix.wfframework.ServiceLocator.getSettingsModel().isReady())) {
            // getInstance is called with the same arguments for both steps, and ads are requested
            // before the prestitial is shown.
            PromoUiManager.getInstance(this.fragment.getSafeContext(), userId, sdkKey,
                    DefaultAnalyticsManager.getInstance().getGameId(),
                    DefaultAnalyticsManager.getInstance().getClientId()).loadAds();
            PromoUiManager.getInstance(this.fragment.getSafeContext(), userId, sdkKey,
                    DefaultAnalyticsManager.getInstance().getGameId(),
                    DefaultAnalyticsManager.getInstance().getClientId()).showPrestitial(this.fragment.getActivity());
        }
    }

    private final GameListFragment fragment;
}
