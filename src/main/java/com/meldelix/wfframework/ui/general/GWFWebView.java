package com.meldelix.wfframework.ui.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.SdkCompat;
import com.meldelix.wfframework.ViewIds;

import java.util.Map;

/**
 * Layout wrapping a WebView and a progress bar. The URL and headers come from the
 * WebContentProvider, and close and page-load events go to the WebViewListener.
 */
public class GWFWebView extends RelativeLayout {
	/*
	===========================================================================
	Member Variables.
	===========================================================================
	*/
	private WebContentProvider dataProvider;
	WebViewListener listener;

	/*
	===========================================================================
	View References.
	===========================================================================
	*/
	WebView webView = null;              /* Reference to the WebView. */
	ProgressBar progressBar = null;      /* Reference to a ProgressBar for page load operations. */

	/*
	===========================================================================
	private anonymous classes.
	===========================================================================
	*/

	/* WebViewClient implementation. */
	private final WebViewClient webViewClient = new WebViewClient() {

		/* Reference to the enclosing class instance. */
		private final GWFWebView owner = GWFWebView.this;

		/**
		 * Note: overridden to trap the close event and notify the listener,
		 * and to open safari-open links in the browser.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			Log.i("BaseWebActivity", "Loading url: " + url);

			/* Check if the url signifies a close event. */
			if (url.equals("app:close") || url.equals("webview-gamelist-close:uzObjectiveCFunction") || url.equals("webview-close:uzObjectiveCFunction")) {
				if (owner.listener != null){
					owner.listener.onCloseRequested(owner);
				}

				return true;

		    }else if(url.startsWith("safari-open")){
		    	final String browserUrl = "http" + url.substring("safari-open".length());
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
		    	owner.getContext().startActivity(browserIntent);
		    	return true;
			}

			/* No override, the WebView will handle as normal. */
			return false;
		}

		@Override
		public final void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);

			// The bar is shown in onPageStarted and hidden again here or in onReceivedError.
			owner.progressBar.setVisibility(View.GONE);
			if (owner.listener != null) {
				// The timestamp is wall-clock milliseconds taken when loading finishes, not when
				// it started.
				owner.listener.onPageLoaded(System.currentTimeMillis());
			}
			/* Scroll to top. */
			owner.webView.scrollTo(0,0);
		}

		@Override
		public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			owner.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			owner.progressBar.setVisibility(View.GONE);
		}
	};


	/*
	===========================================================================
	Constructors.
	===========================================================================
	*/

	/**
	 * Creates a new instance.
	 * @param context reference to the current context.
	 */
	public GWFWebView(final Context context) {
		super(context);

		initView();
	}

	/**
	 * Creates a new instance.
	 * @param context reference to the current context.
	 * @param attrs attributes assigned to the view.
	 */
	public GWFWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	/**
	 * Creates a new instance.
	 * @param context reference to the current context.
	 * @param attrs attributes assigned to the view.
	 * @param defStyle style info.
	 */
	public GWFWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	/**
	 * Shared by all constructors. A layout without the web_view id leaves webView null and
	 * unconfigured. The client must be set before any load so that close and safari-open URLs are
	 * intercepted.
	 */
	private void initView()	{
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(LayoutIds.gwf_web_view, this);

		progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);

		/* Finally ensure that the webView is configured properly. Looked up in the inflated layout:
		 * this view itself may carry the same id in its parent's layout. */
		webView = (WebView) getChildAt(0).findViewById(ViewIds.web_view);

		if(webView != null) {
			/* Set the client. */
			webView.setWebViewClient(this.webViewClient);

			/* Enable JavaScript. */
			webView.getSettings().setJavaScriptEnabled(true);

			/* Disable zoom. */
			webView.getSettings().setSupportZoom(false);
		}
	}

	/*
	===========================================================================
	Methods.
	===========================================================================
	*/

	public final void setDataProvider(final WebContentProvider dataProvider){
		this.dataProvider = dataProvider;
	}

	public final void setListener(final WebViewListener webViewListener){
		this.listener = webViewListener;
	}

	/**
	 * Method that can be called to load the WebView content.
	 */
	public final void loadContent() {
		// setDataProvider must have been called first. A null header map loads the URL without
		// headers.
		final Map<String,String> headers = dataProvider.getHeaders();
		if (headers != null) {
			final WebView view = webView;
			final String url = dataProvider.getUrl();
			// If webView is null while headers are present, nothing is loaded.
			if (view != null) {
				/* Headers are only passed where the platform supports them. */
				if (SdkCompat.supportsFroyo()) {
					view.loadUrl(url, headers);
				} else {
					view.loadUrl(url);
				}
			}
		} else {
			webView.loadUrl(dataProvider.getUrl());
		}
	}

	public final String getCurrentUrl(){
		return webView.getUrl();
	}

	/**
	 * If the WebView has history to go back to, go back and return true,
	 * else return false, allowing the Activity to go back.
	 * @return a boolean representing whether the WebView has handled the back press.
	 */
	public final boolean goBack() {
		boolean handled = false;
		// Returning false lets the caller fall through to its own back handling when there is no
		// history or no WebView.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}
		return handled;
	}
}
