package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for menu button images.
 * 
 */
public enum MenuButtonImages implements ResourceKey {

	// Menu button
    MenuButtonBackground,
    MenuButtonIcon,

    // Start Button
    StartButtonBackground,
    StartButtonIcon,

    // Games button
    GamesButtonBackground,
    GamesButtonIcon,

    /**
     * MenuBadge has no Background/Icon pair, unlike the three groups above.
     */
    MenuBadge
}
