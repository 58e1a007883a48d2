/*
 * Tablet variant of the contact list fragment: it uses the same layout and wiring as the phone
 * one, but the list view must be a WordsContactListViewTablet and there is no back button.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.ui.gameslist.ContactClickListener;
import com.meldelix.wfframework.ui.gameslist.ContactListDataSource;
import com.meldelix.wfframework.ui.gameslist.ContactListFragment;
import com.meldelix.words_intl.R;

public class WordsContactListFragmentTablet extends ContactListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wffwk_contact_list_fragment, null);
	
		// The cast throws if contact_list_view in this configuration's layout is some other class.
		WordsContactListViewTablet contactListView = (WordsContactListViewTablet) view.findViewById(R.id.contact_list_view);
		contactListView.setDataSource((ContactListDataSource) this);
		contactListView.setSelectionListener((ContactClickListener) this);
		
		contactListView.refresh();
		return view;
	}	
}
