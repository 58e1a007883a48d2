package com.meldelix.toybox.features;

import android.content.Context;

import java.util.List;

/**
 * Feature manager client interface.
 */
public interface FeatureManager {
    /**
     * @see  FeatureManagerImpl#load
     */
    void load(Context context, List<String> continuousFeatures);
    
    /**
     * @see  FeatureManagerImpl#addListener
     */
    void addListener(FeatureListener listener);

    /**
     * @see  FeatureManagerImpl#update
     */
    void update(List<String> values);
    
    /**
     * @see FeatureManagerImpl#isEnabled
     */
    boolean isEnabled(String featureKey);
}
