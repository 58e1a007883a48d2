package com.meldelix.wfframework.ui.general;

/**
 * Close requests come from the close URLs in GWFWebView. The timestamp is
 * System.currentTimeMillis.
 */
public interface WebViewListener {

	/**
	 * Method notifies the listener that it should be closed.
	 * Activity implementations should close, and Fragment
	 * implementations should hide themselves or their content
	 * view.
	 */
	void onCloseRequested(GWFWebView webview);

	/**
	 * Method is called whenever a url has finished loading.
	 * @param timestamp value representing when the page was loaded.
	 */
	void onPageLoaded(long timestamp);
}
