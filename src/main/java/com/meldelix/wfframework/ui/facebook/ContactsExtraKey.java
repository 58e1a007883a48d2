package com.meldelix.wfframework.ui.facebook;

/**
 * Collection of extra keys that the FacebookContactsActivity expects to
 * receive when it launches.
 */
public enum ContactsExtraKey {

    /**
     * The activity checks only whether this key, as name(), is present. Renaming the constant
     * changes the extra key string.
     */
    ShowInvite
}
