package com.meldelix.toybox.features;

/**
 * Basic interface to listen for updates to feature lists.
 */
public interface FeatureListener {
    /**
     * Called when a feature list has been changed.
     */
    void onFeaturesChanged();
}
