/*
 * Counts the activities between onStart and onStop through a single shared instance that attach
 * registers with the application, and calls the application's background hook when the count drops
 * to zero. Only the start and stop callbacks do anything.
 */
package com.meldelix.words_intl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meldelix.wfframework.WFApplication;

/**
 * Follows the app's activities and tells the application when its last visible activity stops,
 * that is when the app goes to the background.
 */
final class AppStateMonitor
    implements Application.ActivityLifecycleCallbacks
{
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    private WFApplication app;
    private int startedActivities;

    static AppStateMonitor getInstance()
    {
        return INSTANCE;
    }

    final void attach(WFApplication application)
    {
        app = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onActivityStarted(Activity activity)
    {
        startedActivities++;
    }

    @Override
    public final void onActivityStopped(Activity activity)
    {
        startedActivities--;
        // Moving between two activities does not reach zero because the next one starts before the
        // previous one stops; the count is reset rather than left negative if a stop arrives
        // without a counted start.
        if (startedActivities <= 0)
        {
            startedActivities = 0;
            app.onAppBackgrounded();
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public final void onActivityResumed(Activity activity)
    {
    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
    }
}
