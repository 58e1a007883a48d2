/*
 * Supplies the user at a position and the total row count.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.model.User;

public interface LapsedUserDataSource {

	User dialogTag(int position);

	int getCount();

}
