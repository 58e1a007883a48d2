/*
 * Fragment that shows one tool tip. It reads dimensions, title, description and orientation from
 * its arguments into fields, then serves them back as the ToolTipModel that ToolTipView binds to.
 * A tap on the view, or a layout that lacks the tool tip view, ends the flow through the host's
 * ToolTipListener.onDone. The host is cast to ToolTipListener, so it must implement that
 * interface.
 */
package com.meldelix.wfframework.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class ToolTipFragment extends DialogHostFragment implements ToolTipModel, ToolTipClickListener {
    private ToolTipView view;
    private  int[] dimensions;
    private  String title;
    private  String description;
    private  int orientation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.tool_tip_fragment, container, false);
        // Without arguments the fields keep their defaults: null arrays and strings, and
        // orientation 0, which ToolTipView draws as the lower-right arrow.
        if (getArguments() != null) {
            dimensions = getArguments().getIntArray(ToolTipArgument.LaunchViewDimensions.name());
            title = getArguments().getString(ToolTipArgument.ToolTipTitle.name());
            description = getArguments().getString(ToolTipArgument.ToolTipDescription.name());
            orientation = getArguments().getInt(ToolTipArgument.ToolTipOrientation.name());
        }
        this.view = (ToolTipView) root.findViewById(ViewIds.tool_tip_view);
        // If the layout has no tool tip view there is nothing to show, so the host is told to
        // finish at once.
        if (this.view == null) {
            if ((ToolTipListener) super.getHost() != null) {
                ((ToolTipListener) super.getHost()).onDone();
            }
        } else {
            // bind reads the fields through the ToolTipModel getters, so they must be filled in
            // above before this call.
            this.view.bind(this);
            this.view.setListener(this);
        }
        
        return root;
    }

    @Override
    public final void onClick() {
        if ((ToolTipListener) super.getHost() != null) {
            ((ToolTipListener) super.getHost()).onDone();
        }
    }

    @Override
    public final int[] getDimensions() {
        return dimensions;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final int getOrientation() {
        return this.orientation;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view field may be null here when the layout lacked the tool tip view.
        BitmapUtils.recycleViews(this.view);
    }
}
