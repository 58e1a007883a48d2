/*
 * Singleton that turns an AdConfig into a concrete AdView by switching on the config's network.
 * Both overloads change the placement on the caller's config object before building the view, so
 * the caller sees that change. Only the Rentavik network has a branch, so any other network value
 * yields null.
 */
package com.meldelix.toybox.ads;

import android.content.Context;

import com.meldelix.toybox.ads.rentavik.RentavikAdConfig;
import com.meldelix.toybox.ads.ui.AdView;
import com.meldelix.toybox.ads.ui.RentavikAdView;

public final class AdFactory implements AdViewFactory {

    private static final AdFactory INSTANCE = new AdFactory();

    public static AdFactory getInstance() {
        return INSTANCE;
    }
    
    private AdFactory() {
        
    }

    @Override
    public final AdView createAdView(final Context context, final AdConfig config, final AdListener listener) {
        // Stays null for networks without a case, such as Meldelix, so callers must check the
        // result.
        com.meldelix.toybox.ads.ui.AdView returnValue = null;
        switch (config.getNetwork()) {
            // Banner path: placement "banner" leaves the RentavikAdView inactive, the session life
            // is applied to the embedded view, and precaching is off.
            case Rentavik:
                ((RentavikAdConfig) config).setPlacement("banner");
                ((RentavikAdConfig) config).setSessionLife(30);
                returnValue = new RentavikAdView(context, (RentavikAdConfig) config, listener, false);
                break;
        }
        return returnValue;
    }
    

    @Override
    public final AdView createAdView(final Context context, final AdConfig config, final AdListener listener, boolean isInterstitial) {
        com.meldelix.toybox.ads.ui.AdView returnValue = null;
        switch (config.getNetwork()) {
            // This always sets the interstitial placement, whatever isInterstitial is.
            // RentavikAdView picks its active mode from the placement, and isInterstitial only
            // controls precaching.
            case Rentavik:
                ((RentavikAdConfig) config).setPlacement("activityinterstitial");
                returnValue = new RentavikAdView(context, (RentavikAdConfig) config, listener, isInterstitial);
                break;
        }
        return returnValue;
    }

}
