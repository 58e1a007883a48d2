package com.meldelix.toybox.contacts;

import android.content.ContentResolver;
import android.content.Context;

import java.util.List;

/**
 * Singleton implementation for retrieving the full contact list.
 */
public final class ContactManager implements ContactListProvider {

    /**
     * Eager singleton created at class load.
     */
    private static ContactManager INSTANCE;

    static {
        INSTANCE = new ContactManager();
    }

    /**
     * Gets the stored instance of this singleton.
     * @return the instance.
     */
    public static ContactManager getInstance() {
        return INSTANCE;
    }

    // Not instantiable.
    private ContactManager() {
    }

    /**
     * Builds the full list of contacts.
     * @param ctx the android context to use.
     * @return the contact list.
     */
    @Override
    public final List<Contact> getContacts(Context ctx) {
        final ContentResolver contentResolver = ctx.getContentResolver();
        // Delegates to the source chosen by API level. Every call queries the provider again and
        // returns a fresh copy of the list.
        return ContactSource.getInstance().getContacts(contentResolver);
    }
}
