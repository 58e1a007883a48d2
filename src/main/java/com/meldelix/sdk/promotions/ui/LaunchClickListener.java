/*
 * Handles a tap on the prestitial image. If PromoRequest.isUrlHandled accepts the launch URL, it
 * reports a clicked event and opens that URL; otherwise it reports an ad click to the install
 * tracker and opens the install URL. Either way it then finishes the hosting activity and resets
 * the shared PromoUiManager, so the same ad is not shown again until a new load.
 */
package com.meldelix.sdk.promotions.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.sdk.promotions.PromoRequest;

final class LaunchClickListener implements View.OnClickListener {

    final PrestitialView owner;
    String launchUrl, installUrl;

    LaunchClickListener(PrestitialView owner, String launchUrl, String installUrl) {
        this.owner=owner;
        this.installUrl = installUrl;
        this.launchUrl = launchUrl;
    }

    @Override
    public void onClick(View view) {

                // Defaults to the launch URL, so if the check below throws, the launch URL is
                // still opened.
                String urlLaunched = launchUrl;

                try {
                    if (PromoRequest.isUrlHandled(owner.getContext(), launchUrl)) {
                        urlLaunched = launchUrl;
                        final JSONObject data = PrestitialView.buildEventJson(owner.getContext(), owner.targetGameId, owner.trackId, "clicked");
                        PromoRequest.trackWithRetries(owner.getContext(), data, owner.gameId, owner.networkId, owner.userId, owner.clientId);
                    } else {
                        InstallTracker installTracker = InstallTracker.getInstance(owner.getContext());
                        installTracker.reportAdClick(String.valueOf(owner.gameId), owner.targetGameId, installUrl, "ums", null, null);
                        urlLaunched = installUrl;
                    }
                } catch (Throwable ex) {
                    // Tracking failures are only logged so the URL is still opened.
                    Log.w("PromoUIManager", "Problem getting track request ");
                }

                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Uri.parse does not validate its input, so a bad URL shows up as an exception
                    // from startActivity, which is caught and logged below.
                    final Uri uri = Uri.parse(urlLaunched);
                    intent.setData(uri);

                    owner.getContext().startActivity(intent);
                } catch (Throwable ex) {
                    Log.w("PromoUIManager", "Problem launching URL!");
                }

                owner.activity.finish();
                final PromoUiManager manager = PromoUiManager.getInstance(owner.getContext(), owner.userId, owner.networkId, owner.gameId, owner.clientId);
                manager.reset();

    }
}
