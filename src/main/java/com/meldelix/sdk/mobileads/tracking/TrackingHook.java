/*
 * Empty interface that declares no methods or constants for implementers.
 */
package com.meldelix.sdk.mobileads.tracking;

public interface TrackingHook {
}
