/*
 * Chrome client that marks page load completion, suppresses console output and hosts full-screen
 * custom views such as HTML5 video inside the owning BaseAdView. It writes the owner's pageLoaded,
 * customView and customViewCallback fields, which BaseAdView.dismiss and isVideoPlaying also use.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.meldelix.sdk.mobileads.model.AdType;

final class MraidChromeClient extends WebChromeClient {
	
	final BaseAdView owner;

	MraidChromeClient(BaseAdView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onConsoleMessage(String message, int lineNumber,
	                                   String sourceID) {
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	@TargetApi(8)
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Returning true marks every console message as handled, so default logging is skipped.
		return true;
	}

	/**
	 * Returns an invisible placeholder so no loading indicator appears while video buffers.
	 */
	@Override
	public final View getVideoLoadingProgressView() {
		View v = new View(owner.context);
		v.setBackgroundColor(Color.TRANSPARENT);
		v.setVisibility(View.GONE);
		return v;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// At 100 percent the page counts as loaded; incentivized campaigns get no onLoaded here,
		// while other or missing ad data do.
		if (newProgress >= 100) {
			owner.pageLoaded = true;
			if (owner.listener != null) {
				if ((owner.getAdData() == null) || (owner.getAdData()
				                                    .getCampaign() == null) ||
				    (owner.getAdData().getCampaign().getAdType() != AdType.Incentivized)) {
					owner.listener.onLoaded(owner);
				}
			}
			owner.requestLayout();
		}
	}

	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one custom view at a time: a second request is refused by telling its callback to
		// hide at once.
		if (owner.customView != null) {
			if (callback != null) {
				callback.onCustomViewHidden();
			}
		} else {
			// The WebView is hidden while the centered custom view takes its place.
			owner.webView.setVisibility(View.GONE);
			owner.customView = view;
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			                                                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			view.setLayoutParams(params);
			if (view instanceof FrameLayout) {
				FrameLayout layout = (FrameLayout) view;
				if (layout.getFocusedChild() instanceof VideoView) {
					VideoView videoView = (VideoView) layout.getFocusedChild();
					// The video is made unclickable and its media controls are removed.
					videoView.setClickable(false);
					videoView.setMediaController(null);
				}
			}
			owner.addView(owner.customView);
			owner.customViewCallback = callback;
		}
	}

	@Override
	public final void onHideCustomView() {
		// Reverses onShowCustomView: removes the view, notifies its callback once and shows the
		// WebView again; does nothing when none is shown.
		if (owner.customView != null) {
			owner.customView.setVisibility(View.GONE);
			owner.removeView(owner.customView);
			owner.customView = null;
			if (owner.customViewCallback != null) {
				owner.customViewCallback.onCustomViewHidden();
				owner.customViewCallback = null;
			}
			owner.webView.setVisibility(View.VISIBLE);
		}
	}

}
