package com.meldelix.toybox.base;

import android.app.Application;

import com.meldelix.toybox.ServiceLocator;

/**
 * Base of the game's Application (wfframework WFApplication), the application-wide counterpart
 * of BaseActivity.
 */
public abstract class BaseApplication extends Application {

    /**
     * Sets up crash reporting, then the activity lifecycle callbacks, before the game's own start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initCrashReporter();
        registerLifecycleCallbacks();
    }

    /**
     * The game's Application installs its crash reporter here.
     */
    protected void initCrashReporter() {
    }

    /**
     * The game's Application registers its activity lifecycle callbacks here.
     */
    protected void registerLifecycleCallbacks() {
    }

    /**
     * Records the device demographics with analytics.
     */
    public void logDemographics() {
        ServiceLocator.getAnalytics().trackDemographic();
    }
}
