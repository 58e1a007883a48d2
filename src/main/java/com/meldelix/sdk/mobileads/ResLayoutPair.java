package com.meldelix.sdk.mobileads;

/** Contains the ads layout ids. */
public final class ResLayoutPair 
{
    /** First ad layout */
    public static final int firstLayoutId = 2130903057;

    /** Second ad layout, used by {@link ZMobileAdActivity} */
    public static final int secondLayoutId = 2130903062;
}
