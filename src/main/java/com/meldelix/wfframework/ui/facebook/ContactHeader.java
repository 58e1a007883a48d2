/*
 * Wraps a list of friends as one header object; the list is stored as given, not copied, and
 * toString prints its size followed by the list itself.
 */
package com.meldelix.wfframework.ui.facebook;

import com.meldelix.toybox.facebook.FacebookFriend;

import java.util.List;

/**
 * Convenience class to offer a simple header object
 */
final class ContactHeader
{

    private List<FacebookFriend> contacts;

    public ContactHeader(List<FacebookFriend> contacts)
    {
        this.contacts = contacts;
    }

    public final List<FacebookFriend> getContacts()
    {
        return this.contacts;
    }

    @Override
    public final String toString()
    {
        return String.format("<Header: %d, %s>", this.contacts.size(), this.contacts);
    }
}
