/*
 * Contact selection listener that also hears when the contacts are first loaded and when they are
 * refreshed.
 */
package com.meldelix.words_intl.ui.facebook;

import com.meldelix.wfframework.ui.facebook.ContactSelectionListener;

public interface FriendsListCallbacks extends ContactSelectionListener {

	public void onContactsLoaded();
	public void onContactsRefreshed();
	
}
