package com.meldelix.wfframework.ui.dialog;

public interface InputDialogListener {

	/**Callback function that is called when the input dialog is cancelled.
	 * @param dialogTag Id of the dialog.
	 */
	public void dialogTag(int dialogTag);

	/**
	 * With a confirmation field, value joins both entries with getNewline().
	 */
	public void onInputSubmitted(int dialogTag, String value);

}
