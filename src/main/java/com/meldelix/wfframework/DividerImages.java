package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for divider images.
 * 
 */

public enum DividerImages implements ResourceKey {
    /**
     * Single constant; usable wherever a ResourceKey is required.
     */
    DividerBackground
}
