package com.meldelix.sdk.mobileads;

/**
 * A class to hold the resource id to the ad icon.
 *
 */
public final class ResDrawableAdIcon 
{
    /**
     * Field resource id of the ad icon.
     */
    public static final int adIconId = 2130837737;
}
