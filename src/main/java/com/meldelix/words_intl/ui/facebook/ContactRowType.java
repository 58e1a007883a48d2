/*
 * The three kinds of row in the contact list, each tied to the layout inflated for it.
 * ContactListAdapter reports their ordinals as view types and turns them back into constants with
 * fromViewType.
 */
package com.meldelix.words_intl.ui.facebook;

import com.meldelix.words_intl.R;

enum ContactRowType {
	Divider (R.layout.wffwk_contact_list_divider),
	Contact (R.layout.wffwk_contact_list_item),
	Empty (R.layout.wffwk_contact_list_no_contacts),
	;
	
	private int layoutRes;
	
	private ContactRowType(int layoutId) {
		layoutRes = layoutId;
	}
	
	public int getLayoutRes() {
		return layoutRes;
	}
	
	/**
	 * Matches by ordinal: Divider is 0, Contact 1 and Empty 2; any other number gives null.
	 */
	public static ContactRowType fromViewType(int viewType) {
		ContactRowType value = null;
		
		if (viewType == Divider.ordinal()) {
			value = Divider;
		} else if (viewType == Contact.ordinal()) {
			value = Contact;
		} else if (viewType == Empty.ordinal()) {
			value = Empty;
		}
		
		return value;
	}
}
