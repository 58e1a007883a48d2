/*
 * Overlay shown/hidden callbacks with empty defaults, so subclasses override only what they need.
 */
package com.meldelix.sdk.mobileads.mraid;

public class OverlayListener {
	public void onOverlayShown() { }
	public void onOverlayHidden() { }
}
