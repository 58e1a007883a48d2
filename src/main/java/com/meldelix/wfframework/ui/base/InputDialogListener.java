package com.meldelix.wfframework.ui.base;

/**
 * Provides a contract for receiving input dialog callbacks.
 */
public interface InputDialogListener {
	
	/**
	 * Method called once the user has submitted the input from the dialog.
	 * @param dialogId the dialog identifier
	 * @param text input text
	 */
	void onInputConfirmed(int dialogId, String text);
	
	/**
	 * Method called once the user has clicked the positive button for the dialog event.
	 * @param dialogId the dialog identifier
	 */
	void onPositiveClick(int dialogId);
}
