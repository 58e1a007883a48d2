package com.meldelix.sdk.mobileads;

/**
 * Holder class of the mobile ads resource stubs.
 *
 */
public final class ResourceStubs {
}
