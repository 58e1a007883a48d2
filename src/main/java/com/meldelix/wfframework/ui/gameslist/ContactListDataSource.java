/*
 * Contract for a sectioned contact list: callers load raw data with setData, then query sections
 * by search term, contacts by position, headers, counts and names.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.contacts.Contact;

import java.util.Map;

public interface ContactListDataSource {

	void setData(Object obj);

	Map<String, ContactSection> getSections(String searchTerm);

	int getSectionIndex(String searchTerm);

	Contact dialogTag(int position);

	int getCount();

	int getSectionStart(int section);

	boolean isHeader(int position);

	boolean isLargeList();

	String getName(int position);

	String[] getNames();

}
