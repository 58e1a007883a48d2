package com.meldelix.toybox.analytics;

/**
 * Base type for the configs passed to {@link AnalyticsManager#initialize}.
 */
public abstract class AnalyticsConfig {
}
