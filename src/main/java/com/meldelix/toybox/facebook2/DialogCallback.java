package com.meldelix.toybox.facebook2;

/**
 * Common interface for reporting the status of generic dialogs.
 */
public interface DialogCallback {
	/**
	 * Called when the dialog was successful.
	 */
    void onSuccess();

    /**
     * Called if the dialog failed.
     */
    void onFailure();
}
