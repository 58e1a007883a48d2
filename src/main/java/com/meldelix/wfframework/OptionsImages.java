package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for options images.
 * 
 */
public enum OptionsImages implements ResourceKey {

	/**
	 * values() yields these four keys in declared order.
	 */
	OptionsWindowBackground,
	OptionsWindowBanner,
	OptionsCellBackground,
	OptionsOkButton;

}
