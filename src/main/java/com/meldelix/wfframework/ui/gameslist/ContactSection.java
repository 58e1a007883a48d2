/*
 * Groups a list of contacts under an integer section id and keeps the fragment it belongs to.
 * Ordering, equality and hash code all depend only on the id. Two sections with the same id but
 * different contacts therefore compare and hash as equal, and sorting a collection of sections
 * orders them by ascending id.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.contacts.Contact;

import java.util.List;

public final class ContactSection implements Comparable {

	final ContactListFragment fragment;

	private int id;
	private List<Contact> contacts;

	public final int compareTo(Object obj) {
		return compareId((ContactSection) obj);
	}

	@SuppressWarnings("rawtypes")
	public ContactSection(final ContactListFragment fragment, int ident, List contacts) {
		this.fragment = fragment;

		id = ident;
		this.contacts = contacts;
	}

	public final int getId() {
		return id;
	}

	public final List<Contact> getContacts() {
		return contacts;
	}

	public final String toString() {
		return String.format("<Header:%d, %s>", id, contacts);
	}

	private int compareId(ContactSection other)
	{
		return Integer.valueOf(id).compareTo(other.id);
	}

	@Override
	public int hashCode()
	{
		// The constant 37 * 23 plus the id keeps the hash consistent with equals, which compares
		// only ids.
		return 37 * 23 + id;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean same = false;

		if (obj instanceof ContactSection) {
			if (obj == this) {
				same = true;
			} else {
				ContactSection other = (ContactSection) obj;

				same = this.compareId(other) == 0;
			}
		}

		return same;
	}
}
