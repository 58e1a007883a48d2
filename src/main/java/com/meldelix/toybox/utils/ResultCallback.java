package com.meldelix.toybox.utils;

import android.os.Bundle;

/** Receives the results that a DetachableResultReceiver is sent. */
public interface ResultCallback {
    void onReceiveResult(int resultCode, Bundle resultData);
}
