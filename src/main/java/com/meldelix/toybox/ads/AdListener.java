/*
 * Callbacks an AdView uses to report loading, a loaded ad, dismissal and failure.
 */
package com.meldelix.toybox.ads;

import java.util.Map;

public interface AdListener {

    void onAdLoading(Map<AdParam,Object> params);
    void onAdLoaded(Map<AdParam,Object> params);
    void onAdDismissed();
    void onAdFailed();

}
