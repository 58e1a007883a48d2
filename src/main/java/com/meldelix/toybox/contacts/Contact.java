package com.meldelix.toybox.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelix.toybox.utils.HashUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents contact data.
 */
public class Contact implements Parcelable, Comparable {
    /**
     * Equality, hashing and ordering use only the name, case-insensitively. id, emails and phones
     * never affect them, so "Ann" and "ANN" are equal.
     */
    private String id; // for future lookup
    private String name;
    private List<String> emails;
    private List<String> phones;

    @Override
    public int compareTo(Object arg0) {
        // Raw Comparable: comparing with a non-Contact throws ClassCastException.
        return compareName((Contact) arg0);
    }

    /**
     * Constructs a contact with empty email and phone lists.
     * @param id
     * @param name
     */
    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
        this.emails = new ArrayList<String>(0);
        this.phones = new ArrayList<String>(0);
    }

    /**
     * Constructs a contact with a name / email pair.
     * @param contactId the internal contact id
     * @param contactName the name of the contact
     * @param email a single contact email
     */
    public Contact(String contactId, String contactName, String email) {
        id = contactId;
        name = contactName;
        emails = new ArrayList<String>();
        emails.add(email);
        phones = new ArrayList<String>(0);
    }

    /**
     * Fully specified constructor.
     * @param contactId the internal contact id
     * @param contactName the name of the contact
     * @param emailsArg a list of contact emails
     * @param phonesArg a list of contact phones
     */
    public Contact(String contactId, String contactName, List<String> emailsArg, List<String> phonesArg) {
        id = contactId;
        name = contactName;
        // Non-null lists are kept by reference, so later changes by the caller show through this
        // contact.
        if (emailsArg != null) {
            this.emails = emailsArg;
        } else {
            this.emails = new ArrayList<String>(0);
        }
        if (phonesArg != null) {
            this.phones = phonesArg;
        } else {
            this.phones = new ArrayList<String>(0);
        }
    }

    /**
     * Gets the internal contact id.
     * @return the id
     */
    public final String getId() {
        return id;
    }

    /**
     * Gets the contact name.
     * @return the name.
     */
    public final String getName() {
        return name;
    }

    /**
     * Gets the list of phones.
     * @return the list of phones.
     */
    public final List<String> getPhones() {
        return phones;
    }

    /**
     * Gets the list of emails.
     * @return the list of emails.
     */
    public final List<String> getEmails() {
        return emails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Supports parcelability write.
     * @param dest parcel to write to.
     * @param flags ignored
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, name, emails, phones) must match the read order in the Parcel
        // constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeStringList(emails);
        dest.writeStringList(phones);
    }

    /**
     * Supports parcelability read.
     * @param in parcel to read from
     */
    private Contact(Parcel in) {
        id = in.readString();
        name = in.readString();
        emails = new ArrayList<String>();
        // readStringList fills the list passed in, so the list must exist first.
        in.readStringList(emails);
        phones = new ArrayList<String>();
        in.readStringList(phones);
    }

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * Gets the string representation of this entity (i.e. the name).
     * @return the name.
     */
    @Override
    public String toString() {
        return name;
    }

    private int compareName(Contact o) {
        // Both names must be non-null, or this throws NullPointerException.
        return name.compareToIgnoreCase(o.name);
    }

    /**
     * Computes a hash for a Contact based on its name.
     * @return the hash value associated with the name.
     */
    @Override
    public int hashCode() {
        // The name is lowercased so that names differing only in case hash alike, which keeps
        // hashCode consistent with the case-insensitive equals.
        return HashUtil.hash(23, this.name.toLowerCase());
    }

    /**
     * Determines if two Contact objects are equal.
     * @param o the object to compare against.
     * @return True if o is a Contact and o's name compares equivalently to
     *         this.name.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof Contact) {
            if (o == this) {
                equal = true;
            } else {
                Contact c = (Contact) o;
                if (this.compareName(c) == 0) {
                    equal = true;
                }
            }
        }
        return equal;
    }
}
