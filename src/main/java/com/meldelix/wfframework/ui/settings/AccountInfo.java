/*
 * Read-only contract exposing an account's email, password, username and notifications flag.
 */
package com.meldelix.wfframework.ui.settings;

public interface AccountInfo {

	String getEmail();
	String getPassword();
	String getUsername();
	boolean isNotificationsEnabled();

}
