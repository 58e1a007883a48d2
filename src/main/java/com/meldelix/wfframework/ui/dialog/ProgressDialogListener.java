package com.meldelix.wfframework.ui.dialog;

/**
 * Implemented by the activity; a dialog not created cancelable never calls it.
 */
public interface ProgressDialogListener {
	/**Callback function that is called when a cancelable progress dialog is cancelled.*/
	public void onProgressCancelled(int tag);
}
