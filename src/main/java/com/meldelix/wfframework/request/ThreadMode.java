package com.meldelix.wfframework.request;

/**
 * Indicates the threading behavior desired for an operation.
 */
public enum ThreadMode {

    /*
     * Executes on the current thread.
     */
    CurrentThread,

    /*
     * Executes on a background thread.
     */
    BackgroundThread,

    /*
     * Executes on a background thread, with the callback delivered to the UI thread.
     */
    BackgroundThreadCallbackToUI
}
