package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for new ribbon images.
 * 
 */
public enum NewRibbonImages implements ResourceKey {

	/**
	 * Left and right are separate keys with ordinals 0 and 1.
	 */
	NewRibbonImageLeft,
	NewRibbonImageRight;

}
