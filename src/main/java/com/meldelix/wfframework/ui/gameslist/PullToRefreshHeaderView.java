/*
 * Builds its child views in code once the layout is inflated: a hidden indeterminate spinner and a
 * status line are appended to the body view. Callers then move the header by translation and
 * switch between the pull hint and the refreshing state. Both child views are null until inflation
 * finishes, so the setters check for that.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;

/**
 * The header that PullToRefreshListView slides down above the list: a spinner and a status line
 * inside the layout's pull_to_refresh_header_body.
 */
public class PullToRefreshHeaderView extends FrameLayout {

    private ProgressBar progress;
    private TextView statusText;

    public PullToRefreshHeaderView(Context context) {
        super(context);
    }

    public PullToRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the layout lacks a ViewGroup with the body id, the header itself receives the
        // children.
        View found = findViewById(ViewIds.pull_to_refresh_header_body);
        ViewGroup body = found instanceof ViewGroup ? (ViewGroup) found : this;
        // A LinearLayout body is forced horizontal so the spinner sits to the left of the text.
        if (body instanceof LinearLayout) {
            ((LinearLayout) body).setOrientation(LinearLayout.HORIZONTAL);
        }
        progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        body.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        statusText = new TextView(getContext());
        statusText.setText(StringIds.pull_to_refresh_pull);
        body.addView(statusText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Moves the header down by offset pixels from where its layout placed it.
     */
    public final void setOffset(int offset) {
        // Translation changes only where the view is drawn and does not request a new layout, so
        // repeated calls during a drag are cheap; an offset of 0 puts it back at its laid-out
        // place.
        setTranslationY(offset);
    }

    public final void setStatusText(int stringId) {
        // Before onFinishInflate runs there is no text view, and the call does nothing.
        if (statusText != null) {
            statusText.setText(stringId);
        }
    }

    /**
     * While refreshing the spinner turns and the line reads "refreshing"; otherwise the pull hint
     * shows.
     */
    public final void setRefreshing(boolean refreshing) {
        if (progress != null) {
            progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
        setStatusText(refreshing ? StringIds.refreshing : StringIds.pull_to_refresh_pull);
    }
}
