/*
 * A full-size layout that shows HTML in a JavaScript-enabled web view, with a close button and a
 * loading spinner that both start hidden above it. The web view client watches for a dismiss URL,
 * which notifies the listener and takes the overlay out of its parent. When a page finishes, the
 * spinner hides. The close button only hides the overlay. Callers load content with loadHtml on
 * the main thread and may call showCloseButton, showLoading and blockTouches to change the
 * overlay's behaviour.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.ResDrawableAdIcon;
import com.meldelix.sdk.mobileads.ResIdCloseButton;

@SuppressLint("SetJavaScriptEnabled")
public final class OverlayView extends RelativeLayout {
	
	private Context context;
	public WebView webView;
	protected final ImageButton closeButton;
	protected final ProgressBar loadingSpinner;
	
	/**
	 * It may stay null; every callback checks for that before calling.
	 */
	OverlayListener listener = null;
	public OverlayView(final Context context, final OverlayListener myListener) {
		super(context);
		this.context = context;
		listener = myListener;
		//Loads and displays the defined URL or HTML
		this.webView = new WebView(this.context);
		this.webView.getSettings().setSupportZoom(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);

		this.webView.getSettings().setJavaScriptEnabled(true);
		// The overlay's background colour is read from a colour resource, while the web view
		// itself stays black.
		this.setBackgroundColor(context.getResources().getColor(ResIdCloseButton.closeButtonId));
		this.webView.setBackgroundColor(Color.BLACK);

        // Intercept the dismiss URL.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView v, final String url) {
                // The dismiss URL removes the overlay.
                if (url.contains("mraidext://dismiss")) {
                    if (listener != null) {
                        listener.onOverlayHidden();
                    }

                    ((ViewGroup) OverlayView.this.getParent()).removeView(OverlayView.this);
                    return true; // shouldIgnore
                }
                return super.shouldOverrideUrlLoading(v, url);
            }

            @Override
            public final void onPageFinished(final WebView view, final String url) {
                // Hides the spinner after each page load, whether or not showLoading was called.
                loadingSpinner.setVisibility(View.GONE);
            }
        });

        // onOverlayShown fires during construction, before any content loads, and only for the
        // listener passed to the constructor; one set later with setListener never gets it.
        if (listener != null) {
            listener.onOverlayShown();
        }
        this.addView(this.webView);

        this.closeButton = new ImageButton(context);
        this.closeButton.setBackgroundResource(ResDrawableAdIcon.adIconId);
        this.closeButton.setVisibility(View.GONE);
        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(final View v) {
            	// Unlike the dismiss URL, this only hides the overlay and leaves it in its parent.
            	// It calls the listener only if one is set.
            	setVisibility(View.GONE);
            	if (listener != null) {
            		listener.onOverlayHidden();
            	}
            }
        });

        final LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.closeButton.setLayoutParams(buttonParams);

        this.loadingSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        final LayoutParams spinnerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(CENTER_IN_PARENT);
        this.loadingSpinner.setLayoutParams(spinnerParams);
        this.loadingSpinner.setVisibility(View.GONE);

        // Added after the web view so they stay on top of it.
        this.addView(this.closeButton);
        this.addView(this.loadingSpinner);
	}
	
	/**
	 * The string is loaded as HTML content with no base URL, not fetched as a web address.
	 */
	public final void loadHtml(final String url) {
		// The web view must be used from the main thread, so calls from other threads fail here
		// instead of inside WebView.
		if ( Looper.getMainLooper().getThread() != Thread.currentThread() ) {
			throw new IllegalStateException("Calling loadData on non-UI thread");
		}
		this.webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
	}
	
	public final void setListener(final OverlayListener myListener) {
		listener = myListener;
	}
    
	public final void showCloseButton() {
        this.closeButton.setVisibility(View.VISIBLE);
    }

    public final void showLoading() {
        this.loadingSpinner.setVisibility(View.VISIBLE);
    }
    
    /**
     * The listener consumes every touch that reaches the overlay itself. Children such as the web
     * view and the close button still take touches that land on them.
     */
    public final void blockTouches() {
    	setOnTouchListener(new OnTouchListener() {
    		@Override
    		public final boolean onTouch(final View v, final MotionEvent event) {
    			return true;
    		}
    	});
    }
}
