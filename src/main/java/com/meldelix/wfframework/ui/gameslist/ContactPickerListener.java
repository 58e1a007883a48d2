/*
 * Receives a picker's fragment, loading state and picked email addresses with message text, and
 * registers dialogs through DialogRegistrar.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface ContactPickerListener extends DialogRegistrar {

	void setFragment(ContactListFragment fragment);

	void onContactsPicked(String[] emailAddresses, String body, String subject, String phrase);

	void setLoading(boolean isLoading);

}
