/*
 * A singleton contact source that loads every phone data row into Contact objects while holding
 * the inherited lock. It then scans e-mail, postal, SIP, IM and organization rows to collect the
 * ids of invitable contacts. isInvitable answers from that set, so it reflects only what
 * getContacts has already loaded. The phone query alone decides which contacts are returned. The
 * other data only marks ids as invitable, and e-mails are also kept per contact id. Callers get a
 * new list rather than the inherited contacts list.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.meldelix.toybox.contacts.Contact;
import com.meldelix.toybox.contacts.ModernContactSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the device's phone contacts and records which contacts also have an e-mail address,
 * postal address, IM or organization data.
 */
public final class SmsContactRepository extends ModernContactSource {

    private static final String PROJECTION[] = new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
        };
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final SmsContactRepository INSTANCE2 = new SmsContactRepository();

    /**
     * Maps contact id to e-mail address; a later address for the same contact replaces an earlier
     * one.
     */
    private Map<String, String> contactEmails = new HashMap<String, String>();
    /**
     * Holds the ids of contacts with an e-mail or any non-null postal, SIP, IM or organization
     * value. Ids are only ever added, inside getContacts.
     */
    private Set<String> invitableIds = new HashSet<String>();

    public static synchronized SmsContactRepository getInstance() {
        return INSTANCE2;
    }

    protected SmsContactRepository() {
        super();
    }

    @Override
    public List<Contact> getContacts(ContentResolver resolver) {
        // The inherited lock serializes concurrent getContacts calls, so one load at a time
        // rebuilds the shared contacts list.
        lock.lock();
        try {
            // Every phone data row is read, so a contact with several numbers yields one Contact
            // per number.
            Cursor matches =
                resolver.query(Phone.CONTENT_URI, null, null, null, null);
            try {

            // contacts is cleared only when at least one phone row exists; an empty result leaves
            // the previous list in place.
            if (matches.moveToFirst()) {
                // this will get the contacts and their mobile numbers
                contacts.clear();

                int idIndex = matches.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                int nameIndex = matches.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);

                int mobileNumberIndex =matches.getColumnIndex(Phone.NUMBER);

                do {
                    String id = matches.getString(idIndex);
                    String name = matches.getString(nameIndex);
                    String mobileNumber = matches.getString(mobileNumberIndex);

                    // Rows without a contact id or name are skipped. A row with no number still
                    // yields a Contact, with an empty phone list.
                    if (id != null && name != null) {
                        List<String> phones = new ArrayList<String>(1);
                        if (mobileNumber != null) {
                            phones.add(mobileNumber);
                        }
                        contacts.add(new Contact(id, name, null, phones));
                    }
                } while (matches.moveToNext());
            }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws.
                matches.close();
            }

            // Fetch the e-mail addresses
            Cursor cursor = resolver.query(Email.CONTENT_URI,null, null, null, null);
            try {
            // An e-mail row marks its contact invitable even when that contact had no phone row.
            if (cursor.moveToFirst()) {
                int contactIdIndex =
                        cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                int emailIndex =
                        cursor.getColumnIndex(Email.DATA);
                do {
                    String contactId = cursor.getString(contactIdIndex);
                    String emailId = cursor.getString(emailIndex);

                    if (emailId != null) {
                        contactEmails.put(contactId, emailId);
                        invitableIds.add(contactId);
                    }
                } while (cursor.moveToNext());
            }
            } finally {
                cursor.close();
            }

            // Fetch postal address, IM and organization data.
            // Map which contains mime-types to columns
            Map<String, String[]> mimeTypeToColumnName =
                    new HashMap<String, String[]>();

            // Each entry lists the columns whose non-null value makes a contact invitable for that
            // data kind.
            mimeTypeToColumnName.put(StructuredPostal.CONTENT_ITEM_TYPE, new String[] {
                StructuredPostal.POBOX, StructuredPostal.STREET, StructuredPostal.CITY,
                StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY,
                StructuredPostal.TYPE});

            mimeTypeToColumnName.put(SipAddress.CONTENT_ITEM_TYPE, new String[] {
                SipAddress.SIP_ADDRESS });

            mimeTypeToColumnName.put(Im.CONTENT_ITEM_TYPE, new String[] {
                        Im.DATA });

            mimeTypeToColumnName.put(Organization.CONTENT_ITEM_TYPE, new String[] {
                        Organization.COMPANY, Organization.TITLE });

            Set<String> mimeTypeSet = mimeTypeToColumnName.keySet();
            for(String mimeType: mimeTypeSet){
                // Runs one query per data kind, filtered by MIMETYPE with a bound argument.
                cursor = resolver.query(Data.CONTENT_URI,null,
                        ContactsContract.Data.MIMETYPE + " = ?",
                        new String[] { mimeType }, null);

                try {
                if (cursor.moveToFirst()){
                    do{
                        String[] columnsForMimeType = mimeTypeToColumnName.get(mimeType);
                        // For example, an organization row with COMPANY set and TITLE null adds
                        // its contact id once; the set absorbs repeats from other columns or rows.
                        for(String columnName : columnsForMimeType){
                            int columnId = cursor.getColumnIndex(columnName);
                            String value = cursor.getString(columnId);
                            if(value != null){
                                String contactId =
                                        cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                                invitableIds.add(contactId);
                            }
                        }
                    }while(cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }
            }
            // Returns a new list, so callers do not hold the inherited contacts list itself.
            return new ArrayList<Contact>(contacts);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The answer depends on getContacts having filled invitableIds. A contact with only a phone
     * number and no other data reads as not invitable.
     */
    public boolean isInvitable(Contact c) {
        return (invitableIds.contains(c.getId()));
    }
}
