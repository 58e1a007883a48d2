/*
 * Callback interface through which a loaded icon bitmap is passed back to the caller that asked
 * for it.
 */
package com.meldelix.wfframework.model;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapLoaded(Bitmap bm);
}
