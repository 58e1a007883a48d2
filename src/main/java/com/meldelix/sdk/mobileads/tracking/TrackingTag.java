package com.meldelix.sdk.mobileads.tracking;

/**
 * Empty interface declaring no members, so implementers take on no obligations.
 */
public interface TrackingTag {
}
