package com.meldelix.wfframework.ui.dialog;

/**
 * Implemented by the activity; returnCode is the dialog's dialogId.
 */
public interface AlertDialogListener{

	/**Callback function that is called when user presses cancel button.
	 * @param dialog Dialog that was dismissed.
	 */
	public void onCancelClicked(WFAlertDialogFragment dialog, int returnCode);

	/**Callback function that is called when user presses ok button.
	 * @param dialog Dialog that was dismissed.
	 */
	
	public void onOkClicked(WFAlertDialogFragment dialog, int returnCode);

}
