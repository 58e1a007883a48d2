package com.meldelix.wfframework.ui.facebook;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * setLoading2 drives the next button's enabled state while friends load; showContacts and
 * hideContacts receive the fragment involved.
 */
public interface FacebookContactsCallback extends DialogRegistrar
{

    /**
     * Implement to handle when a click is made on a friend.
     */
    public void showContacts(FacebookContactsFragment fragment);

    /**
     * Used to show when the facebook friends list is loading. This is used to enable/disable the next button
     */
    public void setLoading2(boolean loading);

    /**
     * Called when the next button is pressed and contacts are selected
     */
    public void hideContacts(FacebookContactsFragment fragment);
}
