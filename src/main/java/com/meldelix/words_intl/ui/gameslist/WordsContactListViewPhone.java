/*
 * Phone contact list view that changes only the header, drawing the title text in the bold default
 * style through UiHelper.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.gameslist.ContactListView;
import com.meldelix.words_intl.R;

public class WordsContactListViewPhone extends ContactListView {

	public WordsContactListViewPhone(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WordsContactListViewPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordsContactListViewPhone(Context context) {
		super(context);
	}
	
	/**
	 * Requires a txt_contactlist_title TextView among this view's children.
	 */
	@Override
	protected final void styleHeader() {
		TextView textView = (TextView) findViewById(R.id.txt_contactlist_title);
    	UiHelper.applyStyle(textView, TextStyle.DefaultBold);
	}

}
