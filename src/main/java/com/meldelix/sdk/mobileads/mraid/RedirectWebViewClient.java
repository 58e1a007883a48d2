/*
 * Web client for RedirectAdView that intercepts URLs starting with the ad scheme and lets every
 * other URL load normally. The first redirect action reports a Click to the listener; later ones
 * only raise clickCount.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.sdk.mobileads.model.TrackingEvent;

final class RedirectWebViewClient extends WebViewClient {
	
	final RedirectAdView owner;

	RedirectWebViewClient(RedirectAdView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
	                                  String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean overrideLoading = false;
		// A prefix check, so any URL beginning with this text is swallowed, even when its host is
		// not redirect.
		if (url != null && url.startsWith(MraidConstants.MOBILEADS_SCHEME)) {
			final Uri uri = Uri.parse(url);
			final String host = uri.getHost();
			if (MraidAction.REDIRECT.matches(host)) {
				if (owner.clickCount <= 0) {
					owner.listener.onAdEvent(owner, TrackingEvent.Click);
				}
				owner.clickCount++;
			}
			overrideLoading = true;
		}
		return overrideLoading;
	}

}
