package com.meldelix.wfframework.ui.facebook;

import com.meldelix.toybox.facebook.FacebookFriend;

/**
 * Touching an already selected contact reports onContactDeselected, so one listener sees both
 * sides of the toggle.
 */
public interface ContactSelectionListener
{

    /**
     * Called when a list item is touched
     */
    public void onContactSelected(FacebookFriend friend);

    /**
     * Called every time a contact that was already selected is selected.
     */
    public void onContactDeselected(FacebookFriend friend);

    /**
     * Called to clear the selection.
     */
    public void onSelectionCleared();
}
