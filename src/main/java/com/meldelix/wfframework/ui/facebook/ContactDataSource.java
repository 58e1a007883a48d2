package com.meldelix.wfframework.ui.facebook;

import com.meldelix.toybox.facebook.FacebookFriend;

/**
 * Positions cover section header rows and contact rows in one sequence. A position is either a
 * header or a contact, as isSectionHeader reports, and every lookup takes the
 * showOnlyLoggedInUserName flag.
 */
public interface ContactDataSource
{

    /**
     * Returns the facebook friend for a given position.
     */
    public FacebookFriend getContactAt(int position, boolean showOnlyLoggedInUserName);

    /**
     * Returns the section header title for a given position.
     */
    public String getTitleAt(int position, boolean showOnlyLoggedInUserName);

    /**
     * For a given position, returns true if the position represents a section header
     */
    public boolean isSectionHeader(int position, boolean showOnlyLoggedInUserName);

    /**
     * Returns the formatted contact id
     */
    public String formatContactId(long contactId, boolean showOnlyLoggedInUserName);

    /**
     * Returns the number of items in this cursor. Includes the size of all headers as well as all listed contact items
     */
    public int runPendingTransactions(boolean showOnlyLoggedInUsername);

    /**
     * Returns the section header title that should be at the top of the fragment
     */
    public String getTitle(boolean showOnlyLoggedInUserName);

    /**
     * Returns true if there are section headers to render. Used to choose between the inflated view or not
     */
    public boolean hasItems(boolean showOnlyLoggedInUserName);

    /**
     * Returns true if the contact should be selectable or not
     */
    public boolean isSelectable(FacebookFriend contact);
}
