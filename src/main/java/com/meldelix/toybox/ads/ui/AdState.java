/*
 * Request stages that RentavikAdView records as its SDK callbacks arrive.
 */
package com.meldelix.toybox.ads.ui;

public enum AdState {

    Idle,Caching,Cached,Retrieving,Showing

}
