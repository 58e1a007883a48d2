package com.meldelix.wfframework.ui.base;

import com.meldelix.wfframework.ui.dialog.CustomServerDialogListener;

/**
 * Provides a contract for registering dialog callbacks.
 */
public interface DialogRegistrar {

	/**
	 * Registers an alert dialog callback.
	 * @param callback callback
	 * @param dialogId dialog identifier
	 */
	void registerAlertListener(AlertDialogListener callback, int dialogId);
	
	/**
	 * Registers an input dialog callback.
	 * @param callback callback
	 * @param dialogId dialog identifier
	 */
	void registerInputListener(InputDialogListener callback, int dialogId);
	
	/**
	 * Registers a progress dialog callback.
	 * @param callback callback
	 * @param dialogId dialog identifier
	 */
	void registerProgressListener(ProgressDialogListener callback, int dialogId);
	
	/**
	 * Registers a custom server dialog callback.
	 * @param callback callback
	 * @param dialogId dialog identifier
	 */
	void registerCustomServerListener(CustomServerDialogListener callback, int dialogId);
}
