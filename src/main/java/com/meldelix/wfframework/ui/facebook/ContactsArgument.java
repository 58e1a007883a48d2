package com.meldelix.wfframework.ui.facebook;

/**
 * Enumeration of arguments passed to the subscreens on the contacts
 * view, which determine the layout shown.
 */
public enum ContactsArgument {
    ShowInvite,
    /**
     * FacebookContactsActivity sets ShowRight to true when it is launched with the ShowInvite
     * extra.
     */
    ShowRight
}
