/*
 * Both constants name the same store variant, used as the default and as the fallback.
 */
package com.meldelix.words_intl;

import com.meldelix.wfframework.StoreVariant;

public interface StoreConfig
{
    public static final StoreVariant defaultStore = StoreVariant.GooglePlayStoreFreeInternational;
    public static final StoreVariant fallbackStore = StoreVariant.GooglePlayStoreFreeInternational;

}
