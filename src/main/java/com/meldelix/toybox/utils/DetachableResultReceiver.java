package com.meldelix.toybox.utils;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * ResultReceiver subclass that holds an optional callback.
 * Received results are forwarded to the callback when one is held.
 */
public class DetachableResultReceiver extends ResultReceiver {
    private static final String TAG = DetachableResultReceiver.class.getSimpleName();

    private ResultCallback callback;

    /**
     * Passing a null Handler makes ResultReceiver run onReceiveResult directly on whichever thread
     * calls send().
     */
    protected DetachableResultReceiver() {
        super(null);
    }

    /** Attaches the callback that receives the results; null detaches it. */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback != null) {
            callback.onReceiveResult(resultCode, resultData);
        }
    }
}
