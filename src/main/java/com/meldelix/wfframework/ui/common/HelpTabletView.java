/*
 * Wraps the help web view and two decorative images, and acts as the web view's listener and URL
 * provider. Its owner sets a content source, whose getTitle becomes the page URL and whose
 * dimensions place the images. The owner also sets a WebCallback that receives dismiss requests
 * and page-load timings. A tap on the layout and a close request from the web view both end in the
 * callback's onDone.
 */
package com.meldelix.wfframework.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.NavigationImages;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.GWFWebView;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.general.WebContentProvider;
import com.meldelix.wfframework.ui.general.WebViewListener;

import java.util.Map;

public class HelpTabletView extends RelativeLayout implements WebContentProvider, WebViewListener {

    private ToolTipContentSource content;
    /**
     * Null until setListener is called, and every use checks for null, so events before then are
     * dropped.
     */
    WebCallback listener;
    private GWFWebView webView;
    ImageView helpImage;
    ImageView arrowImage;

    public HelpTabletView(Context context) {
        super(context);
        initViews();
    }

    public HelpTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HelpTabletView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(LayoutIds.help_tablet_view, this);
        webView = (GWFWebView) findViewById(ViewIds.web_view);
        webView.setListener(this);
        webView.setDataProvider(this);
        helpImage = (ImageView) findViewById(ViewIds.help_image);
        arrowImage = (ImageView) findViewById(ViewIds.help_arrow);

        // A tap anywhere on this layout asks the listener to dismiss the screen.
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onDone();
                }                
            }
        });

        UiHelper.setImageFromResource(getContext(), helpImage, NavigationImages.Help);
        UiHelper.setImageFromResource(getContext(), arrowImage, NavigationImages.HelpArrow);
        UiHelper.setBackgroundFromResource(getContext(), webView, NavigationImages.HelpBackground);
    }

    public final void setContent(ToolTipContentSource content) {
        this.content = content;

        if (this.content != null) {
            final int[] dimensions = this.content.getDimensions();
            if (dimensions != null) {
                // Posting defers the work past the current message, giving layout a chance to
                // measure the images before getHeight is read. The array needs at least four
                // entries.
                post(new Runnable() {

                    @Override
                    public final void run() {
                        // 3 = Bottom, 1 = Top
                        int parentHeight = (dimensions[3] - dimensions[1]) >> 1;
                        int imageHeight = helpImage != null ? helpImage.getHeight() >> 1 : 0;
                        int arrowHeight = arrowImage != null ? arrowImage.getHeight() >> 1 : 0;

                        // Each image is centred vertically on the launching view. With top 100,
                        // bottom 300 and an image 40 high, 100 - 20 + 100 puts its top at 180, so
                        // it spans 180 to 220 around the midpoint 200.
                        helpImage.setY(parentHeight - imageHeight + dimensions[1]);
                        arrowImage.setY(parentHeight - arrowHeight + dimensions[1]);
                    }

                });
            }
        }
    }

    public final void setListener(WebCallback webListener) {
        this.listener = webListener;
    }

    @Override
    public final void onCloseRequested(GWFWebView gwFWebView) {
        if (listener != null) {
            listener.onDone();
        }

    }

    @Override
    public final String getUrl() {
        // Without a content source there is no URL to load.
        return content != null ? content.getTitle() : null;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return content != null ? null : null;
    }

    public final boolean isWebViewReady() {
        // True only when the web view exists and goBack() reports that it went back.
        return webView != null && webView.goBack();
    }

    public final void refresh() {
        webView.loadContent();
    }

    @Override
    public final void onPageLoaded(long timing) {
        // Forwards the page-load timing unchanged, for example to
        // HelpTabletFragment.onTimeChanged.
        if (listener != null) {
            listener.onTimeChanged(timing);
        }
    }
}
