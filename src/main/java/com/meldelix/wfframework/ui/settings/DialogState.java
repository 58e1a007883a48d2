/*
 * Enumerates six dialog states, from loading and saving through logging out to error.
 */
package com.meldelix.wfframework.ui.settings;

public enum DialogState {
	Loading,
	Progress,
	Saving,
	LoggingOut,
	SaveOrClose,
	Error
}
