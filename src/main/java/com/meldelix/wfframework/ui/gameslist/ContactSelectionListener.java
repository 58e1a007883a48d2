/*
 * Callbacks for a contact search box: a submitted search term, a cancel, or a clear.
 */
package com.meldelix.wfframework.ui.gameslist;

public interface ContactSelectionListener {

	void onSearch(final String searchThisSearchTerm);

	void onCancel();

	void onClear();

}
