/*
 * Handles the prestitial's close button: it reports a closed event with the owner's ids, clears
 * the shared manager's ready flag and bitmap, then finishes the hosting activity.
 */
package com.meldelix.sdk.promotions.ui;

import android.view.View;

import org.json.JSONObject;

import com.meldelix.sdk.promotions.PromoRequest;

final class CloseClickListener implements View.OnClickListener {
    final PrestitialView owner;
    String launchUrl;
    String installUrl;

    CloseClickListener(PrestitialView owner, String launchUrl, String installUrl) {
        this.owner=owner;
        this.launchUrl = launchUrl;
        this.installUrl = installUrl;
    }

    @Override
    public void onClick(View button) {
        final JSONObject dataCb = PrestitialView.buildEventJson(owner.getContext(), owner.targetGameId, owner.trackId, "closed");
        PromoRequest.trackWithRetries(owner.getContext(), dataCb, owner.gameId, owner.networkId, owner.userId, owner.clientId);                
        final PromoUiManager manager = PromoUiManager.getInstance(owner.getContext(), owner.userId, owner.networkId, owner.gameId, owner.clientId);
        // After this, showPrestitial returns false until loadAds caches fresh data again.
        manager.reset();
        owner.activity.finish();
    }
}
