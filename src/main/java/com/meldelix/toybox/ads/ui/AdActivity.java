/*
 * Fullscreen host activity that reads an AdConfig from the intent extra "AdConfig". It builds a
 * view with the interstitial placement through AdFactory, with precaching off, and loads it. The
 * view reports back through this activity's AdListener methods, which post delayed messages to the
 * handler. The handler toggles the close button, the ad and the progress bar, and sets
 * showPending; a pending show makes the next onResume finish the activity. A 5-second timeout
 * message reveals the close button even if no load is reported.
 */
package com.meldelix.toybox.ads.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.meldelix.toybox.LayoutIds;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.ViewIds;
import com.meldelix.toybox.ads.AdConfig;
import com.meldelix.toybox.ads.AdFactory;
import com.meldelix.toybox.ads.AdFormat;
import com.meldelix.toybox.ads.AdListener;
import com.meldelix.toybox.ads.AdParam;
import com.meldelix.toybox.base.BaseActivity;
import com.meldelix.toybox.perf.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends BaseActivity implements AdListener {

    private static final String TAG = AdActivity.class.getSimpleName();
    
    /**
     * showPending is set by a load message and makes the next onResume call finishAd; loading is
     * true from onAdLoading until a load message arrives.
     */
    boolean showPending, loading;
    private String provider;
    private AdView adView;
    private ProgressBar progressBar;
    private Button closeButton;
    /**
     * Mirrors close-button visibility through setCloseVisible, so back works exactly when the
     * button is shown.
     */
    private boolean backEnabled;
    
    /**
     * Bound to the looper of the thread that constructs the activity, so every message and view
     * change runs on that thread.
     */
    public final Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                // load timeout: reveal the close button and the ad, hide the progress bar
                case 602:
                    setCloseVisible(false);
                    setAdVisible(false);
                    setProgressVisible(true);
                    break;
                // interstitial loaded: close on the next resume
                case 604:
                    loading = false;
                    showPending = true;
                    break;
                // banner loaded
                case 605:
                    loading = false;
                    showPending = true;
                    setCloseVisible(false);
                    setProgressVisible(true);
                    setAdVisible(false);
            }
        }
    };
    
    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            finishAd();
        }
    };
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.adLayout);

        this.showPending = false;
        
        final AdConfig adConfig = this.getIntent().getParcelableExtra("AdConfig");
        
        // false turns precaching off; the factory still forces the interstitial placement.
        this.adView = AdFactory.getInstance().createAdView(this, adConfig, this, false);
        // null means the config's network has no view, so the activity closes before touching any
        // views.
        if (this.adView == null) {
            this.finish();
            return;
        }
        ((ViewGroup)this.findViewById(ViewIds.adContainer)).addView(this.adView);
        // The initial state has the ad and close button hidden and the progress bar shown, because
        // the helpers take inverted flags.
        this.setAdVisible(true);
        
        this.closeButton = (Button)this.findViewById(ViewIds.closeButton);
        this.closeButton.setOnClickListener(this.closeListener);
        this.setCloseVisible(true);
        
        this.progressBar = (ProgressBar)this.findViewById(ViewIds.progressBar);
        this.setProgressVisible(false);
        
        // If nothing else arrives within 5000 ms, message 602 lets the user leave; onDestroy drops
        // it if it is still queued.
        this.handler.sendEmptyMessageDelayed(602, 5000L);
        
        this.adView.load();
    }

    @Override
    public void onDestroy() {
        // Dropping queued messages keeps the handler from changing views after the activity is
        // destroyed.
        this.handler.removeCallbacksAndMessages(null);
        ((ViewGroup)this.findViewById(ViewIds.adContainer)).removeView(this.adView);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.adView.resume();
        // Once a load has been reported, the first resume after it closes the activity.
        if (this.showPending) {
            this.finishAd();
        }
    }
    
    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    final void finishAd() {
        final Map<String,String> adMetadata = new HashMap<String,String>();
        adMetadata.put("Provider", this.provider);
        ServiceLocator.getAnalytics();
        
        finish();
    }
    
    // passing true hides the view
    private void setAdVisible(boolean visible) {
        this.adView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
    
    // passing true hides the button and disables back
    private void setCloseVisible(boolean visible) {
        this.backEnabled = !visible;
        this.closeButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
    
    // passing true hides the view
    final void setProgressVisible(boolean visible) {
        this.progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public final void onAdLoaded(final Map<AdParam, Object> adMetadata) {
        ServiceLocator.getStorage().dispatchKeyValue(this, AnalyticsEvent.AD_LOAD_RESULT, "adLoaded", "adLoaded");
        
        final String adProvider = (String) adMetadata.get(AdParam.AdProvider);
        final AdFormat adFormat = (AdFormat) adMetadata.get(AdParam.AdType);

        // A map missing either key posts no message, so only the timeout can reveal the close
        // button.
        if (adProvider != null && adFormat != null) {
            // For example, AdType Interstitial posts 604, which only sets flags, while Banner
            // posts 605, which also reveals the ad and close button and hides the progress bar.
            // Both are delayed by 100 ms.
            final int message = (adFormat == AdFormat.Interstitial) ? 604 : 605;
            handler.sendEmptyMessageDelayed(message, 100L);
        }
    }

    @Override
    public final void onAdDismissed() {
    }

    @Override
    public final void onAdFailed() {
        // No views change here; the close button appears only through a load or timeout message.
        ServiceLocator.getStorage().dispatchEvent(this, AnalyticsEvent.AD_LOAD_RESULT);
    }

    @Override
    public final void onAdLoading(final Map<AdParam, Object> adMetadata) {
        ServiceLocator.getStorage().dispatchEvent(this, AnalyticsEvent.AD_LOADING);
        
        // Read back by finishAd.
        this.provider = (String) adMetadata.get(AdParam.AdProvider);
        this.loading = true;
    }

}
