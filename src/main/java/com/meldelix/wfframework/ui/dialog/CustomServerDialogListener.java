package com.meldelix.wfframework.ui.dialog;

import com.meldelix.wfframework.model.PromoAction;

/**
 * Implemented by the activity that shows the dialog.
 */
public interface CustomServerDialogListener {
	/**Called with the chosen action, or with null when the dialog is cancelled.*/
	public void onServerOptionSelected(WFCustomServerDialogFragment dialog, PromoAction action);
}
