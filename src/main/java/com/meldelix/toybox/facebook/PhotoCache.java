package com.meldelix.toybox.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldelix.toybox.ResourceIds;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapCache;
import com.meldelix.toybox.utils.BitmapDiskCache;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PhotoCache
{
    private Bitmap placeholder;
    private BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(10, true);
    /**
     * Zero core threads and a bounded queue mean tasks run on one thread until ten are queued.
     * Only then do extra threads start, up to ten, and idle ones exit after 60 seconds. Beyond
     * that, the rejection handler drops the task.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 10, 60, TimeUnit.SECONDS, taskQueue,
        new ImageRejectionHandler());

    /**
     * This object is also the lock that PhotoDownloadTask holds while saving or clearing a photo.
     */
    BitmapCache memoryCache = new BitmapCache(12);

    /**
     * @param context - activity context
     * @param photoId - photo ID
     * @param clear - if set, the photo is cleared from cache/disk first
     * @param disableFetching - if set, only cached results are returned
     * @param ret - listener to handle image load
     * @param user - current user; a download only starts when the user has photos
     */
    public final Bitmap loadPhoto(final Context context, final long photoId, boolean clear, boolean disableFetching,
        ImageLoadListener ret, UserInfo user)
    {
        // Delete, evict and lookup share the lock that download tasks hold while saving, so a save
        // cannot land between the clear and the lookup.
        synchronized (memoryCache)
        {
            if (clear)
            {
                BitmapDiskCache.delete(context, photoId, "FBImages");
                evictPhoto(photoId);
            }

            Bitmap cached = loadCachedPhoto(context, photoId);
            if (cached != null)
            {
                // image is cached, return it
                return cached;
            }
        }

        // fetch only if fetching is not disabled, the user is not null and the user has photos
        if (disableFetching || user == null || !user.hasPhotos())
        {
            return getPlaceholderBitmap(context);
        }

        // otherwise, it's not cached: download it in the background and show the placeholder.
        PhotoDownloadTask task = new PhotoDownloadTask(this, context, photoId, ret);
        synchronized (executor)
        {
            // If the queue is full and ten threads are busy, the task is dropped silently and ret
            // is never called.
            executor.execute(task);
        }
        // The caller shows the placeholder now; the real bitmap arrives later through ret.
        return getPlaceholderBitmap(context);
    }

    /**
     * Clears memory only, so disk copies come back on the next lookup. Only queued tasks are
     * dropped; running ones still finish and refill the cache. Lock order is memoryCache, then
     * executor.
     */
    public final void clearCache()
    {
        synchronized (memoryCache)
        {
            memoryCache.clear();

            synchronized (executor)
            {
                executor.getQueue().clear();
            }
        }
    }

    /**
     * Memory first, then disk; a disk hit is copied into memory. Returns null when neither has
     * pid.
     */
    final Bitmap loadCachedPhoto(Context c, long pid)
    {
        Bitmap bm;
        synchronized (memoryCache)
        {
            bm = memoryCache.getBitmap(pid);
            if (bm == null)
            {
                bm = BitmapDiskCache.load(c, pid, "FBImages");
                if (bm != null)
                {
                    memoryCache.putBitmap(pid, bm);
                }
            }
        }
        return bm;
    }

    void evictPhoto(long pid)
    {
        synchronized (memoryCache)
        {
            memoryCache.removeBitmap(pid);
        }
    }

    /**
     * Decoded once, and the same Bitmap is returned to every caller.
     */
    private synchronized Bitmap getPlaceholderBitmap(Context context)
    {
        if (placeholder == null)
        {
            placeholder = BitmapFactory.decodeResource(context.getResources(), ResourceIds.defaultPhoto);
        }
        return placeholder;
    }
}
