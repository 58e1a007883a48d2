package com.meldelix.toybox.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Class to interface with LruCache, making it easier to set and retrieve
 * Bitmaps by a "long" fileId.
 */
public final class BitmapCache {
    private LruCache<String, Bitmap> cache;

    /**
     * Creates and sets up the cache with the specified cache size.
     * 
     * @param maxSizeMb -- maximum number of bitmaps in the cache.
     */
    public BitmapCache(int maxSizeMb) {
        // No sizeOf override here, so LruCache counts every entry as 1 and the limit is a number
        // of bitmaps, not megabytes.
        cache = new LruCache<String, Bitmap>(maxSizeMb);
    }

    /**
     * Creates and sets up the cache.
     * <p> 
     * Use the default cache size calculation where the bitmap cache size
     * is 1/8 of the maximum available memory, measured in kilobytes.
     */
    public BitmapCache() {
        // Units are kilobytes: a 64 MB heap gives 65536 KB / 8 = 8192 KB of cache.
        final int defaultMaxSizeMb = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        // sizeOf must use the same unit as maxSize. Integer division makes a bitmap under 1 KB
        // count as 0.
        cache = new LruCache<String, Bitmap>(defaultMaxSizeMb) {
            @Override
            protected final int sizeOf(final String key, final Bitmap value) {
                // The cache size will be measured in kilobytes rather than number of items.
                return (value.getByteCount() / 1024);
    	    }
        };
    }

    /**
     * Grabs a Bitmap from the cache. If the Bitmap is not already in the cache hash, null is returned.
     * 
     * @param fileId -- file identifier used to lookup the Bitmap in the cache.
     * @return the Bitmap instance that has been cached, or null.
     */
    public final Bitmap getBitmap(final long fileId) {
        // Every method turns the long id into its decimal string, so the same key is produced for
        // get, put and remove.
        return cache.get(Long.toString(fileId));
    }

    /**
     * Adds a Bitmap into the cache. 
     * 
     * @param fileId -- file identifier used to add the Bitmap into the cache.
     * @param bitmap -- Bitmap instance to be cached.
     */
    public final void putBitmap(final long fileId, final Bitmap bitmap) {
        cache.put(Long.toString(fileId), bitmap);
    }

    /**
     * Removes a Bitmap from the cache.
     * 
     * @param fileId -- file identifier used to remove the Bitmap from the cache.
     */
    public final void removeBitmap(final long fileId) {
        cache.remove(Long.toString(fileId));
    }

    /**
     * Clears the cache completely.
     */
    public final void clear() {
        cache.evictAll();
    }
}
