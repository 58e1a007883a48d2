/*
 * Custom header bar that inflates its layout into itself and caches the progress bar, action
 * button, logo and title children. Background and logo drawables come from the ResourceValues
 * lookup in UiHelper, falling back to the given ColorIds entries. After construction, callers
 * toggle panel and progress visibility and attach a click listener to the action button.
 */
package com.meldelix.wfframework.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.ColorIds;
import com.meldelix.wfframework.HeaderResource;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;

public class ActivityHeader extends RelativeLayout {

    private ProgressBar progressBar;
    private ImageButton actionButton;
    private ImageView logoView;
    private TextView titleView;

    public ActivityHeader (Context context) {
        super(context);

        initViews(context);
    }

    public ActivityHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActivityHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Called from initViews during construction, so an override runs before the subclass's own
     * fields are initialised and must not depend on them.
     */
    public int getLayoutId() { return LayoutIds.activity_header; }

    protected void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutId(), this);

        // Lets this header take its pressed and other drawable states from its parent rather than
        // its own.
        setDuplicateParentStateEnabled(true);

        // Each lookup yields null if the inflated layout lacks the id, and the setters below then
        // throw a NullPointerException.
        progressBar = (ProgressBar)findViewById(ViewIds.progress_bar);
        actionButton = (ImageButton)findViewById(ViewIds.action_button);
        logoView = (ImageView)findViewById(ViewIds.header_logo);
        titleView = (TextView)findViewById(ViewIds.header_title);

        UiHelper.setBackgroundFromResource(getContext(), this, ViewIds.header_background, HeaderResource.ActivityHeaderBarBackground, ColorIds.header_background);
        UiHelper.setImageFromResource(getContext(), this, ViewIds.header_logo, HeaderResource.ActivityHeaderBarLogo, ColorIds.header_logo);
    }

    /* Both panels are shown or hidden together. */
    public final void setRightPanelVisible(boolean visible) {
        // Both panels are looked up on every call rather than cached, and both ids must exist in
        // the layout or this throws.
        View rightPanel = findViewById(ViewIds.header_right_panel);
        rightPanel.setVisibility(visible ? View.VISIBLE : View.GONE);

        View leftPanel = findViewById(ViewIds.header_left_panel);
        leftPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setButtonClickListener(View.OnClickListener onClickListener) {
        actionButton.setOnClickListener(onClickListener);
    }

}
