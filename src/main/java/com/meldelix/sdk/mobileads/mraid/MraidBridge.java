/*
 * Calls into the page's JavaScript bridge object by loading javascript: URLs on the WebView; for
 * example fireReady loads javascript:window.mraidbridge.fireReadyEvent(). Null or blank function
 * names are ignored.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.webkit.WebView;

final class MraidBridge {
    
    private final WebView webView;

    public MraidBridge(WebView wv) {
        this.webView = wv;
    }

    final void invokeBridge(String function, String params) {
        if (function != null && function.trim().length() > 0) {
            String bridgeCommand = String.format("javascript:%s.%s(%s)", MraidConstants.BRIDGE_NAME, function,
                    (params == null) ? "" : params);
            webView.loadUrl(bridgeCommand);
        }
    }

    final void fireReady() {
        invokeBridge(MraidConstants.READY_EVENT, null);
    }

    final void fireChange(JsonSerializable state) {
        invokeBridge(MraidConstants.CHANGE_EVENT, state.toJson());
    }

}
