/*
 * Tablet contact list that builds its own ListView and ContactsListAdapter instead of extending
 * ContactListView. The fragment supplies a data source, which is handed to the adapter, and a
 * selection listener. refresh makes the adapter re-query, and a tap on a non-header row reports
 * that row's dialogTag to the listener.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.ui.gameslist.ContactClickListener;
import com.meldelix.wfframework.ui.gameslist.ContactListDataSource;
import com.meldelix.words_intl.R;

public class WordsContactListViewTablet extends RelativeLayout implements AdapterView.OnItemClickListener {
    
	private ContactClickListener selectionListener;
	private ContactListDataSource dataSource;
	private ContactsListAdapter adapter;
	
	public WordsContactListViewTablet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public WordsContactListViewTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WordsContactListViewTablet(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
        LayoutInflater mInflater = (LayoutInflater) LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.wffwk_contact_list, this);
        
        // The adapter exists from construction, so setDataSource and refresh can be called right
        // after inflation.
        adapter = new ContactsListAdapter();
        
        ListView listView = (ListView)findViewById(R.id.list_contacts);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);

        getRootView().setBackgroundColor(getResources().getColor(R.color.color_white));

    }

    public final void setSelectionListener(ContactClickListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * The same source answers both the adapter's row queries and the header and tag lookups in
	 * onItemClick.
	 */
	public final void setDataSource(ContactListDataSource dataSource) {
		this.dataSource = dataSource;
		adapter.setGamesAdapter(dataSource);
	}

	public final void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Taps are ignored until both the data source and the listener are set, and header rows
		// never report a click.
		if(dataSource != null) {
			if (selectionListener != null && !dataSource.isHeader(position)) {
				selectionListener.onContactClicked(dataSource.dialogTag(position));
			}			
		}
	}

}
