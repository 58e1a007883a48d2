/*
 * Shows the terms-of-service page in a WebView above a dated caption and an accept button. The
 * progress bar shows until the WebViewClient reports either a finished page or an error, and both
 * cases reveal the page and the button. An error also calls TermsListener.onLoadFailed. A click on
 * the button calls onAccepted. The owner must call setDateProvider, and normally setListener,
 * before loadContent, which fills the caption and starts loading the URL.
 */
package com.meldelix.wfframework.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TermsOfServiceView extends RelativeLayout {
    private TextView dateText;
    WebView webView;
    Button acceptButton;
    ProgressBar progressBar;
    
    private DateProvider callback;
    TermsListener listener;
    
    /**
     * Both callbacks reveal the page and the accept button and hide the progress bar, so after an
     * error the user can still accept whatever the page managed to display.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            // The listener is optional: with none set, an error only changes visibility.
            if (listener != null) {
                listener.onLoadFailed();
            }
        }
    };
    
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // Clicks before setListener has been called are silently dropped.
            if (listener != null) {
                listener.onAccepted();
            }
        }
    };

    public TermsOfServiceView(Context context) {
        super(context);
        init();
    }

    public TermsOfServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TermsOfServiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout is inflated into this view itself, so the findViewById lookups below search
        // its children.
        LayoutInflater.from(this.getContext()).inflate(LayoutIds.terms_of_service_view, this);
        this.dateText = (TextView) this.findViewById(ViewIds.terms_date_text);
        this.webView = (WebView) this.findViewById(ViewIds.terms_web_view); 
        this.webView.setBackgroundColor(Color.WHITE);
        this.webView.setWebViewClient(webViewClient);
        this.acceptButton = (Button) this.findViewById(ViewIds.terms_ok_button);
        this.acceptButton.setOnClickListener(clickListener);
        this.progressBar = (ProgressBar) this.findViewById(ViewIds.terms_progress_bar);
        // Initial state is a progress bar only; the page and the button stay GONE until the client
        // callbacks above run.
        this.progressBar.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);
        this.acceptButton.setVisibility(View.GONE);
        
        UiHelper.setBackgroundFromResource(this.getContext(), findViewById(ViewIds.terms_ok_button), (ResourceKey) AppImages.OkButton);
    }
    
    public final void setDateProvider(final DateProvider callback) {
        this.callback = callback;
    }
    
    public final void setListener(final TermsListener listener) {
        this.listener = listener;
    }
    
    public final void loadContent() {
        // The callback is dereferenced without a null check, so setDateProvider must come first or
        // this throws NullPointerException.
        final Date date = this.callback.getDate();
        if (date != null) {
            // The pattern gives the full month name, a two-digit day and a four-digit year, using
            // the device's default locale.
            final SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
            this.dateText.setText(this.getContext().getString(StringIds.terms_of_service_date, formatter.format(date)));
        } else {
            // A null date still fills the string resource, with an empty string in the date slot.
            this.dateText.setText(this.getContext().getString(StringIds.terms_of_service_date, ""));
        }
        // The terms URL comes from the application singleton; loading is asynchronous and ends in
        // one of the WebViewClient callbacks.
        final String url = WFApplication.getInstance().getTermsOfServiceUrl();
        this.webView.loadUrl(url);
    }
}
