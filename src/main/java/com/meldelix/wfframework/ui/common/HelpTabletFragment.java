/*
 * Feeds HelpTabletView with the help URL and the launcher's view dimensions, and receives the
 * view's close and page-load callbacks. onCreateView binds this fragment to the view as both
 * content source and listener. onResume then reloads the web content, and onStart records the time
 * that the page-load analytics measure against. Done and close events go to the host activity,
 * which must implement DismissListener or the cast throws ClassCastException.
 */
package com.meldelix.wfframework.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class HelpTabletFragment extends DialogHostFragment
        implements ToolTipContentSource, WebCallback {

    private int[] launchDimensions;
    private HelpTabletView tabletView;
    private long startTime = 0l;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.help_tablet_fragment, container, false);

        if (getArguments() != null) {
            launchDimensions = getArguments().getIntArray(LaunchArgument.LaunchViewDimensions.name());
        }

        tabletView = (HelpTabletView) view.findViewById(ViewIds.help_tablet_view);
        // If the inflated layout has no help view, the host is told to finish right away.
        if (tabletView == null) {
            DismissListener host = (DismissListener) super.getHost();
            if (host != null) {
                host.onDone();
            }
        } else {
            // setContent reads getDimensions immediately, so launchDimensions must be assigned
            // first, as it is above.
            tabletView.setContent(this);
            tabletView.setListener(this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceLocator.getAnalytics().countEvent("flows", "help", null, null, null, "1", null);
        startTime = System.currentTimeMillis();
    }

    @Override
    public final String getTitle() {
        // The help URL is returned as the title because HelpTabletView.getUrl loads whatever
        // getTitle returns.
        return WFApplication.getInstance().getHelpUrl();
    }

    @Override
    public final void onDone() {
        DismissListener host = (DismissListener) super.getHost();
        if (host != null) {
            host.onDone();
        }
    }

    @Override
    public final boolean handleBackPress() {
        // Back is consumed when goBack() on the web view returns true; otherwise the base
        // handling runs.
        return (tabletView != null && tabletView.isWebViewReady()) || super.handleBackPress();
    }

    @Override
    public final int[] getDimensions() {
        return launchDimensions;
    }

    @Override
    public void onResume() {
        super.onResume();
        tabletView.refresh();
    }

    @Override
    public final void onTimeChanged(long time) {
        // time is forwarded by HelpTabletView.onPageLoaded and sent in whole seconds, so a
        // difference of 4999 becomes "4".
        ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "load_help_page", "time_to_respond", null,
                null, String.valueOf((time - startTime) / 1000), null);
    }
}
