/*
 * Tablet host for the help screen. It sets its own layout and creates the root fragment for the
 * help container. It forwards the launcher's view dimensions to that fragment and finishes when
 * told it is done.
 */
package com.meldelix.wfframework.ui.common;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class HelpTabletActivity extends com.meldelix.wfframework.ui.base.RootActivity
        implements DismissListener {

    @Override
    protected final int getContainerId() {
        return ViewIds.help_tablet_container;
    }

    @Override
    protected final int getLayoutId() {
        return LayoutIds.help_tablet_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId supplies the layout, so the container named by getContainerId is in the view
        // tree before ensureRootFragment runs.
        setContentView(getLayoutId());
        this.ensureRootFragment();
    }

    @Override
    protected final DialogHostFragment createRootFragment() {
        // If the intent lacks the extra, dimensions is null. The fragment then passes null on, and
        // HelpTabletView skips positioning its images.
        int[] dimensions = this.getIntent().getIntArrayExtra(LaunchArgument.LaunchViewDimensions.name());
        Bundle args = new Bundle();
        args.putIntArray(LaunchArgument.LaunchViewDimensions.name(), dimensions);
        DialogHostFragment f = FragmentFactory.getInstance().createHelpTabletFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public final void onDone() {
        // HelpTabletFragment reaches this through its host, which it casts to DismissListener.
        finish();
    }

}
