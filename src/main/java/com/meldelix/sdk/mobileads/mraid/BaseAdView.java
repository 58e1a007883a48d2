/*
 * Base container for an HTML ad: it owns a black, non-scrolling, JavaScript-enabled WebView, loads
 * HTML into it on the UI thread, and forwards visibility and impression events to an
 * AdViewListener. MraidChromeClient shares state with it through package fields: it sets
 * pageLoaded and installs or removes customView and customViewCallback, which dismiss and
 * isVideoPlaying read. dismiss tears down once, guarded by the finished flag. Subclasses attach a
 * WebViewClient and add the WebView to the layout themselves.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.model.TrackingEvent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SetJavaScriptEnabled lint warning is suppressed because the constructor enables JavaScript
 * on the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseAdView extends RelativeLayout {
    private static final String TAG = BaseAdView.class.getSimpleName();

    protected AdViewListener listener;
    protected Context context;
    protected String baseUrl;
    protected String htmlData;
    /**
     * Set by the first trackImpression, so impressions raised by visibility changes are reported
     * once per view.
     */
    protected boolean impressionSent = false;
    protected AdPlacement adData = null;

    protected WebView webView;
    /**
     * Atomic, so the teardown in dismiss runs only once however many times it is called.
     */
    protected AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Counted by the web clients; only the first click is reported as a Click tracking event.
     */
    protected int clickCount = 0;
    /**
     * Set by MraidChromeClient once loading progress reaches 100.
     */
    protected boolean pageLoaded = false;

    /**
     * Full-screen view and its callback installed by MraidChromeClient.onShowCustomView; both are
     * null when none is shown.
     */
    View customView = null;
    WebChromeClient.CustomViewCallback customViewCallback = null;

    public BaseAdView(Context context, final AdPlacement adData) {
        super(context);
        this.context = context;
        this.adData = adData;

        webView = new WebView(context);
        webView.setWebChromeClient(new MraidChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // MoveTouchListener consumes move gestures so the ad content cannot be scrolled or
        // dragged.
        webView.setOnTouchListener(new MoveTouchListener(this));
        webView.setBackgroundColor(0xFF000000);
        this.setBackgroundColor(0xFF000000);
    }

    public final void setListener(AdViewListener value) {
        this.listener = value;
    }

    public final AdViewListener getListener() {
        return listener;
    }

    public void loadData(String baseUrl, String htmlData) {
        // Must run on the main thread; any other thread gets IllegalStateException, and the URL
        // and HTML are not stored.
        if ((Looper.getMainLooper().getThread() == Thread.currentThread())) {
            this.baseUrl = baseUrl;
            this.htmlData = htmlData;
            if (webView != null) {
                webView.loadDataWithBaseURL(this.baseUrl, this.htmlData, "text/html", "UTF-8", null);
            }
        } else {
            throw new IllegalStateException("Calling loadData on non-UI thread");
        }
    }

    public void onScreenOff() {
    }

    public void onReset() {
    }

    public void onScreenUnlock() {
    }

    public final AdPlacement getAdData() {
        return this.adData;
    }

    public void dismiss() {
        // getAndSet lets only the first call hide the view and release the custom view; later
        // calls do nothing.
        if (!finished.getAndSet(true)) {
            setVisibility(View.GONE);
            if (customView != null) {
                removeView(customView);
                customView = null;
            }
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            if (webView != null) {
                // onPause is invoked reflectively and any exception is swallowed, so this step
                // cannot make dismiss throw.
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onPause", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a change to VISIBLE is handled, and nothing is reported when no listener is set.
        if (listener != null) {
            switch (visibility) {
                case View.VISIBLE:
                    trackImpression();
                    listener.onVisible(this);
                    break;
            }
        }
    }

    protected void trackImpression() {
        // Callers must have a listener set; onWindowVisibilityChanged checks this before calling.
        if (!this.impressionSent) {
            listener.onAdEvent(this, TrackingEvent.Impression);
            impressionSent = true;
        }
    }

    public boolean isBackAllowed() {
        return true;
    }

    public boolean isVideoPlaying() {
        // True only while the custom view is a FrameLayout whose focused child is a VideoView.
        final boolean playing = customView != null && customView instanceof FrameLayout &&
                ((FrameLayout) customView).getFocusedChild() instanceof VideoView;
        return playing;
    }

    public boolean isInterstitial() {
        return false;
    }

    public final boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Replaces the ad data unless the new value is null, then reports visible and an impression on
     * every call, without consulting or setting impressionSent.
     */
    public void updateAdData(final AdPlacement newAdData) {
        if (newAdData != null) {
            this.adData = newAdData;
        }
        if (listener != null) {
            listener.onVisible(this);
        }
        if (listener != null) {
            listener.onAdEvent(this, TrackingEvent.Impression);
        }
    }

    public final boolean isDismissed() {
        return finished.get();
    }
}
