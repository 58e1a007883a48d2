package com.meldelix.sdk.mobileads;

/**
 * Contains a pair of resource ids used by the ads views.
 * 
 */
public final class ResIdPair {

    /**
     * The first id of the pair, given as a fixed literal.
     */
    public static final int firstId = 2131427365;
    
    public static final int secondId = 2131427364;
}
