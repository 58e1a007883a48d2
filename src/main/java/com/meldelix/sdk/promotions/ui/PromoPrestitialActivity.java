/*
 * Hosts the prestitial full screen: it reads the ids that PromoUiManager.showPrestitial put in the
 * launching intent, builds a PrestitialView that takes its ad content from the manager singleton,
 * and centers it in a plain layout.
 */
package com.meldelix.sdk.promotions.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Simple PromotionsActivity that wraps the PrestitialView.
 */
public class PromoPrestitialActivity extends Activity
{
    private PrestitialView prestitialView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, which comes later here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // getExtras returns null for an intent without extras, so the activity relies on being
        // started through showPrestitial.
        Bundle b = getIntent().getExtras();
        String userId = b.getString("snUserId");
        long sourceGameId = b.getLong("sourceGameId");
        int networkId = b.getInt("snNetworkId");
        int clientId = b.getInt("clientId");

        prestitialView = new PrestitialView(this, userId, networkId, sourceGameId, clientId, this);

        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setGravity(Gravity.CENTER);
        layout.addView(prestitialView);
        setContentView(layout);
        setRequestedOrientation(getResources().getConfiguration().orientation);

    }
}
