/*
 * Launches the tool tip screen. It copies the tool tip extras from the starting Intent into a
 * Bundle and attaches that Bundle to the root fragment built by FragmentFactory. When the fragment
 * calls onDone, the activity finishes.
 */
package com.meldelix.wfframework.ui.common;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

public class ToolTipActivity extends RootActivity implements ToolTipListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tool_tip_activity);
        ensureRootFragment();
    }
    
    @Override
    protected final int getContainerId() {
        return ViewIds.fragment_container;
    }

    @Override
    protected final int getLayoutId() {
        return LayoutIds.tool_tip_activity;
    }

    @Override
    protected final DialogHostFragment createRootFragment() {
        // The same ToolTipArgument names serve as Intent extra keys and fragment argument keys, so
        // the fragment reads back exactly what the caller passed in.
        int[] dimensions = getIntent().getIntArrayExtra(ToolTipArgument.LaunchViewDimensions.name());
        String title = getIntent().getStringExtra(ToolTipArgument.ToolTipTitle.name());
        String description = getIntent().getStringExtra(ToolTipArgument.ToolTipDescription.name());
        // A missing orientation extra becomes 1, which ToolTipView treats as the upper-left arrow;
        // missing dimensions or texts pass through as null.
        int orientation = getIntent().getIntExtra(ToolTipArgument.ToolTipOrientation.name(), 1);
        Bundle args = new Bundle();
        args.putIntArray(ToolTipArgument.LaunchViewDimensions.name(), dimensions);
        args.putString(ToolTipArgument.ToolTipTitle.name(), title);
        args.putString(ToolTipArgument.ToolTipDescription.name(), description);
        args.putInt(ToolTipArgument.ToolTipOrientation.name(), orientation);
        DialogHostFragment fragment = FragmentFactory.getInstance().createToolTipFragment();
        // The arguments are attached before the fragment is returned, so they are already in place
        // when the fragment's onCreateView reads them.
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public final void onDone() {
        finish();
    }
}
