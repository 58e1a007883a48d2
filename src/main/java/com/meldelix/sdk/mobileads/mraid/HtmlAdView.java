/*
 * Shows an HTML ad in a centred web view on a black background and turns in-page navigation into
 * ad events. The web view client intercepts each URL that starts with "zmobileads", reports a
 * click the first time a redirect action arrives, and blocks the load. When the first page
 * finishes, it runs the close task once. A page load error closes the ad.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.TrackingEvent;

public class HtmlAdView extends CloseableAdView {
	private static final String TAG5 = HtmlAdView.class.getSimpleName();

	public HtmlAdView(final Context context, final AdPlacement adPlacement) {
		super(context, adPlacement);

		// intercept zmobileads links and track redirects as clicks
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Only this scheme is intercepted; other URLs return false, so the web view loads
				// them itself.
				if (url != null && url.startsWith("zmobileads")) {
					final Uri uri = Uri.parse(url);
					final String action = uri.getHost();

					if (MraidAction.REDIRECT.matches(action)) {
						// Only the first redirect reports a Click; later ones just raise the
						// count.
						if (clickCount <= 0) {
							listener.onAdEvent(HtmlAdView.this, TrackingEvent.Click);
						}
			        	clickCount++;
					}
					// Returning true stops the web view from navigating to any zmobileads URL,
					// redirect or not.
					return true;
				}
				
				return false;
			}

			// This flag lives on this client instance, so onPageFinished calls runCloseTask once
			// even if more pages, such as frames, finish later.
			private boolean closeTaskStarted;

			@Override
			public final void onPageFinished(final WebView view, final String url) {
				if (!closeTaskStarted) {
					closeTaskStarted = true;
					runCloseTask();
				}
			}

			@Override
			public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				close();
			}
		});

		this.setBackgroundColor(Color.BLACK);

		// WRAP_CONTENT with CENTER_IN_PARENT keeps the web view at its content size in the middle,
		// with black around it.
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setLayoutParams(layoutParams);
		this.addView(webView);
	}
}
