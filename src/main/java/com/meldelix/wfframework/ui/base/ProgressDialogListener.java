package com.meldelix.wfframework.ui.base;

/**
 * Provides a contract for receiving progress dialog callbacks.
 */
public interface ProgressDialogListener {

	/**
     * Method called for a progress dialog event.
     * @param dialogId the dialog identifier
     */
    void onPositiveClick(int dialogId);
}
