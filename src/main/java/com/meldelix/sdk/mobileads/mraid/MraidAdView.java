/*
 * Interstitial MRAID ad view: it adds its WebView, wires MraidWebViewClient and an MraidBridge for
 * calls into the page, and reports lifecycle to an AdEventListener host. If the campaign sets a
 * load timeout, CloseCountdown closes the view after that many seconds unless close or dismiss
 * cancels it. Visibility changes are pushed to the page as viewable-state change events. The close
 * button shows only when close is enabled and the ad uses custom close or is expanded.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.app.Activity;
import android.view.View;

import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.AdType;

public class MraidAdView extends CloseableAdView {
    private static final String TAG2 = MraidAdView.class.getSimpleName();

    boolean expanded = false;
    private boolean customClose = false;
    int countdown = 0;
    /**
     * True from each loadData until the next page finish, so MraidWebViewClient reports load and
     * starts the close delay once per load.
     */
    boolean pendingLoad = true;
    final MraidBridge bridge;
    final AdEventListener host;
    private CloseCountdown closeCountdown;

    public MraidAdView(Activity context, AdPlacement adData, AdEventListener host) {
        super(context, adData);

        // adData and its campaign must be non-null here; a positive timeout cancels any pending
        // close-delay tick and starts a one-second countdown instead.
        if (adData.getCampaign().getLoadTimeout() > 0) {
            handler.removeCallbacks(closeTask);
            countdown = adData.getCampaign().getLoadTimeout();
            closeCountdown = new CloseCountdown(this);
            handler.post(closeCountdown);
        }

        if (adData.getCampaign().getAdType() == AdType.Incentivized) {
            setState(new ViewStateListener(this));
        }
        this.host = host;
        webView.setWebViewClient(new MraidWebViewClient(this));
        this.bridge = new MraidBridge(webView);
        addView(webView);
    }

    @Override
    public final void loadData(String baseUrl, String htmlData) {
        pendingLoad = true;
        super.loadData(baseUrl, htmlData);
    }

    public final MraidBridge getBridge() {
        return bridge;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        switch (visibility) {
            case View.VISIBLE:
                bridge.fireChange(ViewableState.VISIBLE);
                break;
            case View.GONE:
            case View.INVISIBLE:
                bridge.fireChange(ViewableState.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Fills the whole view with the WebView and pins the close button to a 50-pixel square at
        // the top-right.
        webView.layout(0, 0, getWidth(), getHeight());
        if (closeButton != null) {
            closeButton.layout(this.getWidth() - 50, 0, this.getWidth(), 50);
        }
    }

    @Override
    protected final void close() {
        if (closeCountdown != null) {
            handler.removeCallbacks(closeCountdown);
        }
        notifyHost();
        // Once an incentivized overlay has marked the ad completed, the host is still notified but
        // onClosed is not sent.
        if (!completed) {
            super.close();
        }
    }

    public final void setCloseEnabled(boolean enabled) {
        this.closeEnabled = enabled;
    }

    @Override
    public final boolean isCloseEnabled() {
        // Same as closeEnabled && (customClose || expanded).
        if (this.closeEnabled && (customClose || (!customClose && expanded))) {
            return true;
        }
        return false;
    }

    public final void setCustomClose(boolean enabled) {
        this.customClose = enabled;
    }

    @Override
    public final boolean isBackAllowed() {
        // Back is blocked while the ad is expanded.
        return !expanded;
    }

    @Override
    public final void dismiss() {
        if (closeCountdown != null) {
            handler.removeCallbacks(closeCountdown);
        }
        // The host hears only the first dismiss; BaseAdView.dismiss then sets finished.
        if (!finished.get()) {
            notifyHost();
        }
        super.dismiss();
    }

    final void notifyHost() {
        host.onEventWithFlag(this, false);
    }

    @Override
    public final boolean isInterstitial() {
        return true;
    }

}
