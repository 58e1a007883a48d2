/*
 * Shows the survey page inside a framed web view with a close button. It sends count events under
 * flows and nps_survey: "view" on the first page load, "complete" on any later load, and "close"
 * for the button. Reaching the complete step or tapping close shuts the screen through the host
 * callbacks when they are present.
 */
package com.meldelix.wfframework.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meldelix.toybox.analytics.EventBuilder;
import com.meldelix.toybox.analytics.EventType;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.NpsImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.ActivityHeader;

/**
 * Generic web view that shows the NPS survey
 */
public class NPSWebViewFragment extends GenericWebViewFragment {

    /**
     * Kept only in this instance and not saved, so a recreated fragment treats its next load as
     * the first view again.
     */
    private boolean viewedOnce = false;

    @Override
    protected final int getLayoutResId() {
        // This layout must contain the header, web view and close button ids that onCreateView
        // looks up, because those results are used without null checks.
        return LayoutIds.nps_web_view_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ActivityHeader header = (ActivityHeader) view.findViewById(ViewIds.activity_header);

        // Set up the header
        header.setRightPanelVisible(false);
        header.setProgressVisible(false);

        // Add the border images to the frame
        view.findViewById(ViewIds.web_view).setBackgroundResource(
                ResourceValues.getInstance().getValue(NpsImages.NPSWebViewFrame));

        ImageButton close = (ImageButton) view.findViewById(ViewIds.close_button);

        // The close event is sent before closing, so it is recorded even when no host callbacks
        // exist.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                new EventBuilder(EventType.Count).setKingdom("flows").setPhylum("nps_survey")
                        .setClassName("close").withTimestamp().send();

                if (getHostCallbacks() != null) {
                    getHostCallbacks().closeScreen();
                }
            }
        });

        return view;
    }

    @Override
    public final void onPageLoaded(long timing) {
        // The first load counts as a view of the survey; any later load
        // counts as a completed survey and closes the screen.
        EventBuilder event = new EventBuilder(EventType.Count)
                .setKingdom("flows")
                .setPhylum("nps_survey")
                .withTimestamp();
        if (viewedOnce) {
            event.setClassName("complete");
            if (getHostCallbacks() != null) {
                getHostCallbacks().closeScreen();
            }
        } else {
            viewedOnce = true;
            event.setClassName("view");
        }
        // Sent in both branches once the class name is set; in the complete case this happens
        // after the screen was asked to close.
        event.send();
    }
}
