package com.meldelix.toybox.analytics;

/**
 * Configuration for ZTrack analytics.
 */
public final class ZTrackConfig extends AnalyticsConfig {
  /**
   * Requests go to this URL plus "/stats/batch"; gameId and clientId are added to every event.
   */
  public String baseUrl;
  public int gameId;
  public int clientId;
}
