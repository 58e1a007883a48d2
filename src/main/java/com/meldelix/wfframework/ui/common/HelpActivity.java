/*
 * Hosts the help screen from FragmentFactory and reports to analytics how long the screen stayed
 * in the foreground.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class HelpActivity extends com.meldelix.wfframework.ui.base.BaseActivity {
    private long startTime;

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause reports only the span since the latest onResume: resumed at 10000 and paused
        // at 13500 adds 3500.
        ServiceLocator.getAnalytics().addDuration("time_in_help_screen", System.currentTimeMillis() - startTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected final DialogHostFragment createRootFragment() {
        return FragmentFactory.getInstance().createHelpFragment();
    }
}
