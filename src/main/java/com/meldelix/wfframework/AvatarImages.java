package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for avatar images.
 * 
 */
public enum AvatarImages implements ResourceKey {

	/**
	 * Each constant is a ResourceKey; valueOf resolves one from its exact name.
	 */
	AvatarsWindowBackground,
	AvatarsWindowBanner,
	AvatarSelectionIndicator,
	AvatarsOkButton;

}
