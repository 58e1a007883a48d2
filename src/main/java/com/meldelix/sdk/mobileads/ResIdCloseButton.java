package com.meldelix.sdk.mobileads;

/**
 * A class to hold the resource id of the close button.
 * 
 */
public final class ResIdCloseButton 
{
    /**
     * Field resource id of the close button
     */
    public static final int closeButtonId = 2131230720;
}
