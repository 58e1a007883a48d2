package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for coin store images.
 * 
 */
public enum CoinStoreImages implements ResourceKey {

	/**
	 * values() returns these in declared order; reordering changes that sequence.
	 */
	CoinStoreCoinsImage,
	CoinStoreWindowBackground,
	CoinStoreWindowBanner,
	CoinStoreOkButton;

}
