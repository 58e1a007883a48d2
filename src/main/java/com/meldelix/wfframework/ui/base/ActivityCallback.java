package com.meldelix.wfframework.ui.base;

/**
 * Provides a general set of callback methods activities can override.
 */
public interface ActivityCallback extends DialogRegistrar {
	
	/**
	 * Closes the app screen.
	 */
	void closeScreen();
}
