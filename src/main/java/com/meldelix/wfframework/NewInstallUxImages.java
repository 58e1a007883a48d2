package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for new install UX images.
 * 
 *
 */
public enum NewInstallUxImages implements ResourceKey {

	/**
	 * Ordinals follow this listing; inserting a constant shifts every later ordinal.
	 */
	NewInstallUXBackgroundFrame,
	NewInstallUXArrow,
	NewInstallUXDivider,
	NewInstallUXIconRandom,
	NewInstallUXIconSearch,
	NewInstallUXRandomMatchButton,
	NewInstallUXSearchButton;

}
