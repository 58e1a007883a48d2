/*
 * Receives one string of text input through onInput.
 */
package com.meldelix.wfframework.ui.gameslist;

public interface TextInputListener {

	void onInput(final String input);

}
