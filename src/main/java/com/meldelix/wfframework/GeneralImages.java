package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for general specific images.
 * 
 *
 */
public enum GeneralImages implements ResourceKey {
	/**
	 * Sole constant; it still counts wherever a ResourceKey is accepted.
	 */
	GeneralButtonBackground
}
