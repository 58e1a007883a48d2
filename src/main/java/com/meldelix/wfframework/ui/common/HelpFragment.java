/*
 * Loads the help page URL from the application object, sending no extra headers. It sends
 * analytics when the flow opens and when the page finishes loading.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.BaseFragment;

import java.util.Map;

/**
 * Just loads the help screen from server
 */
public class HelpFragment extends BaseFragment {

    private long startTime = 0l;

    @Override
    public void onStart() {
        super.onStart();
        ServiceLocator.getAnalytics().countEvent("flows", "help", null, null, null, "1", null);
        // onPageLoaded measures from this moment; before onStart runs, startTime is 0.
        startTime = System.currentTimeMillis();
    }

    @Override
    public final String getUrl() {
        return WFApplication.getInstance().getHelpUrl();
    }

    @Override
    public final Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public final void onPageLoaded(long time) {
        // Integer division drops the remainder, so a difference of 2500 is sent as "2".
        ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "load_help_page", "time_to_respond", null,
                null, String.valueOf((time - startTime) / 1000), null);
    }
}
