/*
 * Reports a found user's Facebook id together with the search fragment, or a cancelled search, and
 * also registers dialogs.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface SearchUserListener extends DialogRegistrar {

	public void onUserFound(SearchUserFragment search, long fbId);

	void onSearchCancelled();

}
