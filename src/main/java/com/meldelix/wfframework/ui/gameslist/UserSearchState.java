package com.meldelix.wfframework.ui.gameslist;

/**
 * State of a user search: searching, offline, or failed.
 */
public enum UserSearchState {

	// search for a user
	SearchUser,

	// no network
	NoNetwork,

	// error
	Error

}
