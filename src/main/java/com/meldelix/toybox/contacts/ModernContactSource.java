/*
 * Contact source for SDK 5 and above, reading the ContactsContract tables. getContacts rebuilds
 * the shared contacts cache under the inherited lock using only id and display name, so listed
 * contacts have empty phone and email lists, and it returns a copy. getContact fills in the
 * details for one id: it reads the display name, then runs separate phone and email queries
 * filtered by that contact id, skips null values, and builds a full Contact. The contact list
 * screen uses the first method to fill its list and the second to resolve a tapped entry.
 */
package com.meldelix.toybox.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton implementation for retrieving the full contact list for Eclair and
 * above.
 */
public class ModernContactSource extends ContactSource {

    /**
     * Only id and display name are fetched here; phone numbers and emails come from their own
     * tables in getContact.
     */
    private static final String[] PROJECTION = new String[] { ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME };

    /**
     * Created eagerly, so the synchronized getter only returns it.
     */
    private static final ModernContactSource instance = new ModernContactSource();

    /**
     * Gets the stored instance of this singleton.
     * @return the instance.
     */
    public static synchronized ModernContactSource getInstance() {
        return instance;
    }

    // Not publicly instantiable.
    protected ModernContactSource() {
    }

    /**
     * Builds the full list of contacts.
     * @param contentResolver the cresolver to read from.
     * @return the contact list.
     */
    @Override
    public List<Contact> getContacts(ContentResolver contentResolver) {
        // The lock keeps clearing and refilling the shared list from interleaving across calls;
        // finally releases it even if the query throws.
        lock.lock();
        try {
            // No sort order is passed, so the list follows the provider's default order, unlike
            // the name-sorted legacy query.
            final Cursor contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                    PROJECTION, null, null, null);

            // An empty result leaves the previous cache in place, and its copy is returned.
            if (contactCursor.moveToFirst()) {
                contacts.clear();

                final int idCol = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                final int nameCol = contactCursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                do {
                    final String contactID = contactCursor.getString(idCol);
                    final String contactName = contactCursor.getString(nameCol);

                    // Rows without an id or name are skipped; the two-argument Contact constructor
                    // gives empty email and phone lists.
                    if (contactID != null && contactName != null) {
                        final Contact contact = new Contact(contactID, contactName);
                        contacts.add(contact);
                    }
                } while (contactCursor.moveToNext());
            }
            contactCursor.close();

            // Returning a copy keeps callers from changing the cached list.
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
        // The id is bound as a selection argument instead of being concatenated into the where
        // clause.
        final Cursor namePhoneCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                PROJECTION, ContactsContract.Contacts._ID + " = ?", new String[] { id }, null);

        if (namePhoneCursor.moveToFirst()) {
            final String contactName = namePhoneCursor.getString(namePhoneCursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            final Cursor phones = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
                    new String[] { id }, null);
            final List<String> contactPhones = new ArrayList<String>();

            // A null cursor counts as no phones instead of failing; the email query below is
            // handled the same way.
            if (phones != null) {
                if (phones.moveToFirst()) {
                    final int numberCol = phones.getColumnIndex(Phone.NUMBER);
                    do {
                        final String phone = phones.getString(numberCol);
                        if (phone != null) {
                            contactPhones.add(phone);
                        }
                    } while (phones.moveToNext());
                }

                // Closed inside the null check, so only a cursor that was opened gets closed.
                phones.close();
            }

            final Cursor emails = contentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?",
                    new String[] { id }, null);
            final List<String> contactEmails = new ArrayList<String>();

            if (emails != null) {
                if (emails.moveToFirst()) {
                    final int dataCol = emails.getColumnIndex(Email.DATA);
                    do {
                        final String email = emails.getString(dataCol);
                        if (email != null) {
                            contactEmails.add(email);
                        }
                    } while (emails.moveToNext());
                }

                emails.close();
            }

            // Both lists may be empty but are never null here.
            result = new Contact(id, contactName, contactEmails, contactPhones);
        }

        namePhoneCursor.close();
        // null when no contact row matched the id.
        return result;
    }
}
