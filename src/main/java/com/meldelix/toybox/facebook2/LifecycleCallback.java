package com.meldelix.toybox.facebook2;

/**
 * Common interface for reporting the lifecycle of a dialog.
 */
public interface LifecycleCallback extends DialogCallback {
    /**
     * Called when the dialog is ready.
     */
    void onReady();

    /**
     * Called when the dialog is dismissed.
     */
    void onDismiss();
}
