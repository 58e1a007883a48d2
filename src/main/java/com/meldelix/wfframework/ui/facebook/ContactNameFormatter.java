package com.meldelix.wfframework.ui.facebook;

import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.wfframework.model.User;

import java.util.Comparator;

/**
 * Sections are titled by getSectionTitle and ordered by getSectionComparator. Contacts within one
 * section are ordered by comparing their getSortKey strings with getSortComparator.
 */
public interface ContactNameFormatter
{
    /**
     * Implement to provide the header that is shown in the list for the contact position
     */
    public String getSectionTitle(FacebookFriend contact, User user, boolean showOnlyLoggedInUserName);

    /**
     * Implement to provide the comparator for 2 headers. Primarily used to order the headers
     */
    public Comparator<String> getSectionComparator();

    /**
     * Used to determine if a facebook contact goes in a section
     */
    public boolean isSectionMember(FacebookFriend contact, User user);

    /**
     * implement to provide the sort key for a user. The sort key is used to order the contact within the section
     */
    public String getSortKey(FacebookFriend contact, User user, boolean showOnlyLoggedInUserName);

    /**
     * Implement to order the contacts within a section
     */
    public Comparator<String> getSortComparator();


    /**
     * Implement to determine if a contact should be visible or not.
     */
    public boolean isVisible(FacebookFriend contact, User user);
}
