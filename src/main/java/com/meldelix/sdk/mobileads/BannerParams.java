package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.AdPlacement;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Passed as the obj of rotation-add message 4. The activity is held weakly.
 */
final class BannerParams
{
    WeakReference<Activity> activityRef;
    ResultCallback<AdPlacement> callback;
    int slotIndex;
    String adUnitId;
    Map<String,TargetingValue> targeting;
    boolean loaded;

    /**
     * Marks the params as those of a scheduled rotation: createBanner then reuses a shown
     * Rentavik view with the same publisher and zone, and the banner is not tracked as a first.
     */
    void register()
    {
        loaded = true;
    }
}
