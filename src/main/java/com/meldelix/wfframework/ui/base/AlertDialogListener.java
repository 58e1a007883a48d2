package com.meldelix.wfframework.ui.base;

/**
 * Provides a contract for receiving alert dialog callbacks.
 */
public interface AlertDialogListener {
	
	/**
	 * Method called once the user has clicked the positive button for the dialog event.
	 * @param dialogId the dialog identifier
	 */
	void onPositiveClick(int dialogId);
	
	/**
	 * Method called once the user has clicked the negative button for the dialog event.
	 * @param dialogId the dialog identifier
	 */
	void onNegativeClick(int dialogId);
}
