/*
 * Ad loading states that RentavikAdView and RentavikListener store and compare.
 */
package com.meldelix.sdk.mobileads.mraid;

public enum AdState
{
	Idle, Caching, Cached, Retrieving, Showing
}
