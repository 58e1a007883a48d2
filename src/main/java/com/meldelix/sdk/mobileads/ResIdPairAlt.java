package com.meldelix.sdk.mobileads;

/** 
 * Contains an alternative pair of resource ids used by the ads views.
 * */
public final class ResIdPairAlt 
{
    /** First alternative id */
    public static final int firstAltId = 2131296256;

    /** Second alternative id */
    public static final int secondAltId = 2131296257;

}
