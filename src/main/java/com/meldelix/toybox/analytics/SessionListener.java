/*
 * Called by DefaultAnalyticsManager when a session truly starts, not when a pending end is
 * cancelled.
 */
package com.meldelix.toybox.analytics;

public interface SessionListener {

  public void onSessionStart();

}
