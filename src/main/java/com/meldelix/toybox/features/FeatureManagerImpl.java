package com.meldelix.toybox.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Client for applications to query enabled features.  Feature caches are kept between sessions.
 */
public final class FeatureManagerImpl implements FeatureManager {
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static FeatureManager instance = new FeatureManagerImpl();
    private List<String> extraFeatures = null;
    private List<String> removedFeatures = null;
    private Set<FeatureListener> listeners = null;
    private List<String> features = null;
    private SharedPreferences prefs = null;
    /**
     * Stays false until load() runs, so isEnabled() answers false for every key before then.
     */
    private boolean loaded = false;
    private boolean needsSync = true;

    /**
     * Gets a singleton instance to this manager.
     * 
     * @return  The feature manager client.
     */
    public static FeatureManager getInstance() {
        return instance;
    }

    /**
     * Loads the cached features and a list of continuously enabled features.  Continuous features
     * are enabled in addition to the cached values.  The features are stored in a private
     * preferences file.
     * 
     * @param  context            The package context for loading features.
     * @param  continuousFeatures  The list of features to be enabled.
     */
    @Override
    public final synchronized void load(Context context, List<String> continuousFeatures) {
        prefs = context.getSharedPreferences("ZMFeatures", Context.MODE_PRIVATE);

        extraFeatures = continuousFeatures;
        removedFeatures = null;

        try {
            // The cache is one string with a newline after each feature, as written by
            // saveToCache().
            String list = prefs.getString("features", "");
            features.clear();
            Collections.addAll(features, list.split("\\n"));

            // Continuous features are appended after the cached ones, so they are enabled even
            // when the cache lacks them.
            if (extraFeatures != null) {
                features.addAll(extraFeatures);
            }
            if (removedFeatures != null) {
                features.removeAll(removedFeatures);
            }
        } catch (Exception ex) {
            // A failure is logged and loading still completes with whatever list was built so far.
            Log.e("ZMFeatureManager", "loadFeaturesFromCache exception: " + ex);
        }

        loaded = true;
        needsSync = true;
    }

    /**
     * Updates the list of features.  If the feature list is changed, it is cached and listeners
     * will be notified.
     * 
     * @param  values  The latest feature list.
     */
    @Override
    public final synchronized void update(List<String> values) {
        // A change is detected if the sizes differ or the union of both lists is larger than the
        // current list. Example: current [a, b] and new [a, c] give a union {a, b, c} of 3 against
        // 2, so the lists count as changed.
        boolean s = values.size() != features.size();
        if (!s) {
            Set<String> c = new HashSet<String>();
            for (String feature : values) {
                c.add(feature);
            }
            for (String feature : features) {
                c.add(feature);
            }

            s = c.size() != features.size();
        }

        if (s) {
            Set<String> old = new HashSet<String>();
            old.addAll(features);

            // The new list replaces the old one wholesale, and continuous features are added again
            // on top.
            features.clear();
            features.addAll(values);

            if (extraFeatures != null) {
                features.addAll(extraFeatures);
            }
            if (removedFeatures != null) {
                features.removeAll(removedFeatures);
            }

            // The list and the cache are both updated before any listener runs.
            saveToCache();

            // Each listener is called once per added feature and once per removed feature.
            // Example: going from [a, b] to [b, c] calls each listener twice.
            for (String feature : features) {
                if (!old.contains(feature)) {
                    for (FeatureListener listener : listeners) {
                        listener.onFeaturesChanged();
                    }
                }
            }

            for (String feature : old) {
                if (!features.contains(feature)) {
                    for (FeatureListener listener : listeners) {
                        listener.onFeaturesChanged();
                    }
                }
            }
        }

        needsSync = false;
    }

    /**
     * Default constructor.
     */
    private FeatureManagerImpl() {
        loaded = false;
        features = new ArrayList<String>();
        listeners = new HashSet<FeatureListener>();
    }

    /**
     * Returns whether a feature is enabled.  Always false before the features have been loaded.
     *
     * @param  featureKey  A single feature name.
     */
    @Override
    public final synchronized boolean isEnabled(String featureKey) {
        if (!loaded) {
            return false;
        }

        return features.contains(featureKey);
    }

    /**
     * Adds a listener for feature changes.
     *
     * @param  listener  The listener instance.
     */
    @Override
    public final synchronized void addListener(FeatureListener listener) {
        listeners.add(listener);
    }

    /**
     * Writes the list of features to the SharedPreferences file for caching.
     */
    private void saveToCache() {
        try {
            // Each feature ends with a newline, and split() in load() drops the trailing empty
            // piece, so "a\nb\n" reads back as [a, b].
            StringBuilder list = new StringBuilder();
            for (String feature : features) {
                list.append(feature).append("\n");
            }

            // Failures, including prefs not yet set by load(), are logged and the cache is left
            // unchanged.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("features", list.toString());
            editor.commit();
        } catch (Exception ex) {
            Log.e("ZMFeatureManager", "saveFeaturesToCache exception: " + ex);
        }
    }
}
