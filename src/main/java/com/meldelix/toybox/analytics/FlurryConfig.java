package com.meldelix.toybox.analytics;

/**
 * Configuration for Flurry analytics.
 */
public final class FlurryConfig extends AnalyticsConfig {
  /**
   * Copied into the manager by initialize; a later config of this type in the same call replaces
   * it.
   */
  public String apiKey;
}
