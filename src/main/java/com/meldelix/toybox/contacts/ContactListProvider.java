package com.meldelix.toybox.contacts;

import android.content.Context;

import java.util.List;

/**
 * Interface for defining a service that retrieves contacts.
 */
public interface ContactListProvider {

    /**
     * Retrieves a list of {@link Contact}s.
     * @param ctx The current context.
     * @return The list.
     */
    List<Contact> getContacts(Context ctx);
}
