/*
 * Stores, looks up and checks for bitmaps under long keys.
 */
package com.meldelix.wfframework.ui.common;

import android.graphics.Bitmap;

public interface BitmapCache {
    public void put(long key, Bitmap bitmap);

    public Bitmap get(long key);

    public boolean contains(long key);
}
