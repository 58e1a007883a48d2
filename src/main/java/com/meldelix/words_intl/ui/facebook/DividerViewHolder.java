/*
 * Keeps the title view of one section divider row. The divider background and the bold title style
 * are applied once, when the holder is built for a newly created row, so reused rows keep them.
 */
package com.meldelix.words_intl.ui.facebook;

import android.view.View;
import android.widget.TextView;

import com.meldelix.wfframework.DividerImages;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

final class DividerViewHolder {
	final ContactListAdapter adapter;
	View wrapper;
	TextView titleText;
	
	public DividerViewHolder(ContactListAdapter owner, View wrap) {
		super();
		adapter = owner;
		// With a null view both view fields stay null and no background or style is set.
		if (wrap != null) {
			wrapper = wrap.findViewById(R.id.id_contact_list_divider_wrapper);
			titleText = (TextView)wrap.findViewById(R.id.text_contact_list_divider_title);
			UiHelper.setBackgroundFromResource(wrap.getContext(), wrapper, DividerImages.DividerBackground);
			UiHelper.applyStyle(titleText, TextStyle.DefaultBold);
		}
	}

}
