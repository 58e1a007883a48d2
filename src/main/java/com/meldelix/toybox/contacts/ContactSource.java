package com.meldelix.toybox.contacts;

import android.content.ContentResolver;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton implementation for retrieving the full contact list.
 */
public abstract class ContactSource {
    /**
     * Chosen once by API level on first use and cached for the process.
     */
    private static ContactSource INSTANCE;

    static {
        INSTANCE = null;
    }

    /**
     * Shared cache guarded by lock. getContacts implementations rebuild it under the lock and
     * return copies.
     */
    protected List<Contact> contacts = new ArrayList<Contact>();
    protected Lock lock = new ReentrantLock();

    /**
     * Gets the stored instance of this singleton.
     * @return the instance.
     */
    public static synchronized ContactSource getInstance() {
        // Create the instance if necessary.
        if (INSTANCE == null) {
            // Build.VERSION.SDK is the API level as text. Below 5 the legacy People provider is
            // used, otherwise ContactsContract.
            int iVers = Integer.parseInt(Build.VERSION.SDK);
            if (iVers < 5) { // SDK levels below 5 use the legacy contacts provider.

                INSTANCE = LegacyContactSource.getInstance();
            } else {
                INSTANCE = ModernContactSource.getInstance();
            }
        }
        return INSTANCE;
    }

    protected ContactSource() {
    }

    /**
     * Builds the full list of contacts.
     * @param contentResolver the cresolver to read from.
     * @return the contact list.
     */
    public abstract List<Contact> getContacts(ContentResolver contentResolver);

    /**
     * Gets a specific contact from Android's contact list.
     * @param contentResolver the cresolver to read from.
     * @param id the contact id to lookup
     * @return the found contact, or null if not found.
     */
    public abstract Contact getContact(ContentResolver contentResolver, String id);
}
