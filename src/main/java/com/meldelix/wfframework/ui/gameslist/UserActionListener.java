/*
 * Reports a selected user's Facebook id, completion and clearing, and registers dialogs.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface UserActionListener extends DialogRegistrar {

	void onUserSelected(final long fbId);

	void onDone();

	void clear();

}
