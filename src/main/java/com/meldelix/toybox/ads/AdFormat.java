/*
 * Kind of ad reported to listeners under AdParam.AdType in load callbacks.
 */
package com.meldelix.toybox.ads;

public enum AdFormat {

    Interstitial,
    Banner

}
