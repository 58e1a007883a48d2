package com.meldelix.toybox.facebook2;

import android.graphics.Bitmap;

/**
 * Listener interface for image loading events.
 */
public interface ImageLoadListener {
    /**
     * Called when a bitmap was loaded.
     * 
     * @param  id      The id of the asset.
     * @param  bitmap  The loaded image bitmap.
     */
    void onImageLoaded(long id, Bitmap bitmap);

    /**
     * Called when loading an image has started.
     * 
     * @param  id  The id of the asset.
     */
    void onImageStart(long id);
}
