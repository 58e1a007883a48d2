/*
 * Keeps the name view, the second text view and the icon of one contact row, so getView fills a
 * reused row without searching its children again. Both text views get the regular text style
 * once, when the holder is created; the adapter sets their text and the icon bitmap on every
 * getView call.
 */
package com.meldelix.words_intl.ui.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

final class ContactViewHolder {
	final ContactListAdapter adapter;
	TextView nameText;
	TextView emailText;
	ImageView iconImage;
	
	public ContactViewHolder(ContactListAdapter owner, View wrapper) {
		super();
		adapter = owner;
		// With a null view all three view fields stay null and no style is applied.
		if (wrapper != null) {
			nameText = (TextView)wrapper.findViewById(R.id.text_contact_list_item_name);
			emailText = (TextView)wrapper.findViewById(R.id.text_contact_list_item_email);
			iconImage = (ImageView)wrapper.findViewById(R.id.img_contact_list_item_icon);
			UiHelper.applyStyle(nameText, TextStyle.DefaultRegular);
			UiHelper.applyStyle(emailText, TextStyle.DefaultRegular);
		}
	}

}
