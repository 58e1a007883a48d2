package com.meldelix.sdk.mobileads;

/**
 * interface to receive response from Dapi when requesting new ads.
 */
interface AdEventListener
{
    /**
     * called when ads request failed
     */
    abstract void onFailure();

    /**
     * called when ads request succeeded.
     */
    abstract void onSuccess();
}
