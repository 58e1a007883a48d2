/*
 * Web client for MraidAdView that turns page navigations into native commands. On the first page
 * finish after each loadData it tells the host and starts the close-delay countdown. mraid-scheme
 * URLs handle close, expand, open and custom close; extension-scheme URLs handle start, credit and
 * finish; after either, the bridge is told the native call completed. Other URLs fall back to
 * default WebView handling.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.sdk.mobileads.model.TrackingEvent;

final class MraidWebViewClient extends WebViewClient {
    
    final MraidAdView owner;

    MraidWebViewClient(MraidAdView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (owner.pendingLoad) {
            owner.host.onEvent(owner);
            owner.pendingLoad = false;
            // Starts the close-delay ticks once per load; with closeDelay 0 the button is updated
            // immediately.
            owner.runCloseTask();
        }
        owner.requestLayout();
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both handled schemes return true so the WebView never navigates to them; unknown hosts
        // within them are ignored but still acknowledged.
        boolean overrideLoading = true;
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        final String query = uri.getQuery();

        
        if (MraidConstants.MRAID_SCHEME.equals(uri.getScheme())) {
            

            if (MraidConstants.CLOSE.equals(host)) {
                owner.notifyHost();
                // Only notifies the host and collapses; this branch neither calls close nor
                // changes visibility.
                owner.expanded = false;
            } else if (MraidConstants.EXPAND.equals(host)) {
                applyCustomClose(uri);
                String dataurl = uri.getQueryParameter(MraidConstants.WEBVIEW_DATA_QUERY_PARAM);

                owner.expanded = true;
                // A non-empty url parameter goes to the host; otherwise the host is only told
                // expand started.
                if (dataurl != null && dataurl.length() > 0) {
                    owner.host.onEventWithData(owner, dataurl);
                } else {
                    owner.host.onEventStarted(owner);
                }
            } else if (MraidConstants.OPEN.equals(host)) {
                String urltoopen = uri.getQueryParameter(MraidConstants.WEBVIEW_DATA_QUERY_PARAM);
                owner.host.onMessage(urltoopen);
                // Only the first open reports a Click, and listener must be set; later opens just
                // raise clickCount.
                if (owner.clickCount <= 0) {
                    owner.listener.onAdEvent(owner, TrackingEvent.Click);
                }
                owner.clickCount++;
            } else if (MraidConstants.USECUSTOMCLOSE.equals(host)) {
                applyCustomClose(uri);
            }

            owner.bridge.invokeBridge(MraidConstants.NATIVECALL_COMPLETE, null);
        } else if (MraidConstants.MOBILEADS_EXT_SCHEME.equals(uri.getScheme())) {
            if (MraidConstants.START.equals(host)) {
                owner.host.onEventDone(owner);
            } else if (MraidConstants.CREDIT.equals(host)) {
                String payload = uri.getQueryParameter(MraidConstants.CREDIT_PAYLOAD_QUERY_PARAM);
                String signature = uri.getQueryParameter(MraidConstants.CREDIT_SIGNATURE_QUERY_PARAM);
                owner.host.onEventWithTwoData(payload, signature, owner);
            } else if (MraidConstants.FINISH.equals(host)) {
                owner.host.onEventSkipped(owner);
            }

            owner.bridge.invokeBridge(MraidConstants.NATIVECALL_COMPLETE, null);
        } else {
            overrideLoading = super.shouldOverrideUrlLoading(view, url);
        }

        return overrideLoading;
    }

    private void applyCustomClose(Uri uri) {
        // A missing parameter or any value other than true, ignoring case, parses as false.
        boolean customClose = Boolean.parseBoolean(uri.getQueryParameter(MraidConstants.SHOULD_USE_CUSTOM_CLOSE));
        owner.host.onEventWithState(customClose, owner);
    }

}
