/*
 * Phone contact list fragment: inflates the shared contact list layout, makes this fragment both
 * the data source and the selection listener of its ContactListView, wires the header back button
 * and fills the list at once.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meldelix.wfframework.ui.gameslist.ContactClickListener;
import com.meldelix.wfframework.ui.gameslist.ContactListDataSource;
import com.meldelix.wfframework.ui.gameslist.ContactListFragment;
import com.meldelix.wfframework.ui.gameslist.ContactListView;
import com.meldelix.words_intl.R;

public class WordsContactListFragmentPhone extends ContactListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wffwk_contact_list_fragment, null);
	
		ContactListView contactListView = (ContactListView) view.findViewById(R.id.contact_list_view);
		// These casts require the base ContactListFragment to implement both interfaces, or a
		// ClassCastException is thrown here.
		contactListView.setDataSource((ContactListDataSource) this);
		contactListView.setSelectionListener((ContactClickListener) this);
		
		ImageButton backButton = (ImageButton) contactListView.findViewById(R.id.contactlist_header_button_back);
    	backButton.setOnClickListener(
    			new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Back is handled only by the base class's runPendingTransactions with
						// false.
						runPendingTransactions(false);
					}
    		});
		
		contactListView.refresh();
		return view;
	}	
	
	@Override
	public final boolean isLargeList() {
		// Reports a large list no matter how many contacts exist.
		return true;
	}

}
