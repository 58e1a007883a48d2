/*
 * Ad view whose WebView uses RedirectWebViewClient to count redirect clicks.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdPlacement;

public class RedirectAdView extends BaseAdView {
	
	private static final String TAG = RedirectAdView.class.getSimpleName();

	public RedirectAdView(Context context, AdPlacement adData) {
		super(context, adData);

		webView.setWebViewClient(new RedirectWebViewClient(this));
		this.addView(webView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
	                        int bottom) {
		// super.onLayout is skipped; the WebView simply fills the view.
		webView.layout(0, 0, getWidth(), getHeight());
	}
}
