package com.meldelix.wfframework.ui.facebook;

/**
 * Failure carries a message intended to be shown to the user.
 */
public interface FacebookAuthListener
{
    /**
     * Call when auth is successful
     */
    public void onAuthSuccess();

    /**
     * Call when auth fails.
     */
    public void onAuthFailed(String displayMessage);
}
