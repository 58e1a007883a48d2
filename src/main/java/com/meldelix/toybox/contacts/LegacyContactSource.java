/*
 * Contact source for SDK levels below 5, reading the older People provider. getContacts refills
 * the shared contacts cache under the inherited lock from a name-sorted query, keeping only rows
 * that have an id, a name and a primary email column, and returns a copy. getContact looks up one
 * person by id, takes the name and single number from that person's row, and collects addresses
 * from the contact-methods email table.
 */
package com.meldelix.toybox.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton implementation for retrieving the full contact list for SDK levels
 * below 5.
 */
public final class LegacyContactSource extends ContactSource {
    /**
     * Columns shared by both queries; getContacts reads the email column and getContact reads the
     * number.
     */
    private static final String[] PROJECTION = new String[] { People._ID, People.NAME, People.PRIMARY_EMAIL_ID,
            People.NUMBER };
    /**
     * Created eagerly, so the synchronized getter only returns it.
     */
    private static final LegacyContactSource instance = new LegacyContactSource();

    /**
     * Gets the stored instance of this singleton.
     * @return the instance.
     */
    public static synchronized LegacyContactSource getInstance() {
        return instance;
    }

    private LegacyContactSource() {
    };

    /**
     * Builds the full list of contacts for pre-SDK 5
     * @param contentResolver the cresolver to read from.
     * @return the contact list.
     */
    @Override
    public final List<Contact> getContacts(ContentResolver contentResolver) {
        // The lock stops two calls from clearing and refilling the shared list at the same time;
        // unlock is in finally, so an exception from the query still releases it.
        lock.lock();
        try {
            Cursor contactCursor = contentResolver.query(People.CONTENT_URI, PROJECTION, null, null, People.NAME
                    + " ASC");
            // An empty result skips the clear, so the returned copy still holds the previous
            // call's contacts.
            if (contactCursor.moveToFirst()) {
                contacts.clear();
                final int idCol = contactCursor.getColumnIndex(People._ID);
                final int nameCol = contactCursor.getColumnIndex(People.NAME);
                final int emailCol = contactCursor.getColumnIndex(People.PRIMARY_EMAIL_ID);
                do {
                    final String contactID = contactCursor.getString(idCol);
                    final String contactName = contactCursor.getString(nameCol);
                    final String contactEmail = contactCursor.getString(emailCol);

                    // A row missing any of the three values is skipped.
                    if (contactID != null && contactName != null && contactEmail != null) {
                        Contact contact = new Contact(contactID, contactName, contactEmail);
                        contacts.add(contact);
                    }
                } while (contactCursor.moveToNext());
            }
            contactCursor.close();
            // A fresh copy is returned, so callers can change it without touching the cached list.
            return new ArrayList<Contact>(contacts);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets a specific contact from Android's contact list.
     * @param contentResolver the cresolver to read from.
     * @param id the contact id to lookup
     * @return the found contact, or null if not found.
     */
    @Override
    public final Contact getContact(ContentResolver contentResolver, String id) {
        Contact result = null;
        // Appending the id to the people URI makes the query target that single row.
        Cursor namePhoneCursor = contentResolver.query(
                Uri.withAppendedPath(People.CONTENT_URI, id), PROJECTION,
                null, null, null);
        if (namePhoneCursor.moveToFirst()) {
            final int nameCol2 = namePhoneCursor.getColumnIndex(People.NAME);
            final int phoneCol = namePhoneCursor.getColumnIndex(People.NUMBER);
            final String contactName = namePhoneCursor.getString(nameCol2);
            final List<String> phones = new ArrayList<String>();

            String phone = namePhoneCursor.getString(phoneCol);

            // A person without a number gets an empty phone list rather than a null entry.
            if (phone != null) {
                phones.add(phone);
            }

            // Emails are matched on the person column bound to the id, and each row's DATA value
            // is added in cursor order.
            Cursor emails = contentResolver.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, null,
                    "person = ?", new String[] { id }, null);
            final List<String> contactEmails = new ArrayList<String>();
            while (emails.moveToNext()) {
                int eIndex = emails.getColumnIndex(Contacts.ContactMethods.DATA);

                final String email = emails.getString(eIndex);
                contactEmails.add(email);
            }
            emails.close();
            result = new Contact(id, contactName, contactEmails, phones);
        }
        // result is still null when the id matched no row.
        namePhoneCursor.close();
        return result;
    }
}
