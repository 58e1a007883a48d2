/*
 * Stand-in for the Rentavik ad SDK's ad view (com.rentavik.lib.ui.RentavikView). Not the SDK and
 * no network: written from its callers (toybox ads/ui/RentavikAdView, sdk mraid/RentavikAdView),
 * members as they call them. A request "loads" a placeholder ad when the view has both a
 * publisher id and a zone id, and fails otherwise; the listener hears the outcome on the main
 * thread after the call returns. A view with no parent counts as a fullscreen (interstitial) ad:
 * it is shown in RentavikFullscreenActivity, whose close is reported as adNetworkDismissFullScreen.
 */
package com.rentavik.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;

public class RentavikView extends FrameLayout {
    private static final String NETWORK = "rentavik";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String publisherId;
    private String zoneId;
    private String viewId;
    private IRentavikAdListener listener;
    private int defaultSessionLife;
    private String pubTargetingParams;
    private String crParams;
    private boolean cached;
    private boolean destroyed;

    public RentavikView(Context context) {
        super(context);
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setRentavikViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setRentavikAdListener(IRentavikAdListener listener) {
        this.listener = listener;
    }

    public void setDefaultSessionLife(int seconds) {
        this.defaultSessionLife = seconds;
    }

    public void setPubTargetingParams(String params) {
        this.pubTargetingParams = params;
    }

    public void setCrParms(String params) {
        this.crParams = params;
    }

    public void sendRequestForAd() {
        request(true);
    }

    /** The timeout does not matter here: the answer comes at once. */
    public void sendRequestForAd(int timeoutMillis) {
        request(true);
    }

    /** Loads an ad without showing it; the next request shows it. */
    public void precacheAd() {
        request(false);
    }

    public boolean isCachedAdExpired() {
        return !cached;
    }

    public void onShowActivity() {
    }

    public void onHideActivity() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    private void request(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                listener.startRequestToServer();
                listener.attemptingToLoad(NETWORK);
                boolean filled = publisherId != null && publisherId.length() > 0 && zoneId != null && zoneId.length() > 0;
                listener.finishRequestToServer();
                if (!filled) {
                    cached = false;
                    listener.failedToLoad(NETWORK);
                    listener.failedToDisplayAds();
                } else if (show) {
                    cached = false;
                    showPlaceholder();
                    boolean fullscreen = getParent() == null;
                    listener.didLoad(NETWORK, fullscreen);
                    if (fullscreen) {
                        RentavikFullscreenActivity.show(RentavikView.this, listener, NETWORK);
                    }
                } else {
                    cached = true;
                    listener.didPrecacheAd(NETWORK);
                }
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad (" + zoneId + ")");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setMinHeight(50);
        addView(placeholder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
