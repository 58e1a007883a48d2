/*
 * Contract for building an AdView from a config, with an overload that takes an extra interstitial
 * flag.
 */
package com.meldelix.toybox.ads;

import android.content.Context;

import com.meldelix.toybox.ads.ui.AdView;

public interface AdViewFactory {

    AdView createAdView(Context context, AdConfig config, AdListener listener);
    AdView createAdView(final Context context, final AdConfig config, final AdListener listener, boolean isInterstitial);
    
}
