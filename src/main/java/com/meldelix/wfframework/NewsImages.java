package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for news images.
 * 
 */
public enum NewsImages implements ResourceKey {

    /**
     * Comparing keys with == is reliable since each constant is unique.
     */
    NewsTabBackground,
	NewsTickerBackground,
	NewsBadgeImage;
}
