package com.meldelix.wfframework.ui.gameslist;

/**
 * Same states as UserSearchState, as a separate type for contact searches.
 */
public enum ContactSearchState {

	// search for a user
	SearchUser,

	// no network
	NoNetwork,

	// error
	Error

}
