/*
 * Downloads one profile photo on a pool thread, queued by PhotoCache.loadPhoto, and reports the
 * result to an ImageLoadListener. run first checks the owner's memory and disk cache, then fetches
 * the Graph picture URL and decodes it. An OutOfMemoryError, or an image over the size limits,
 * leads to a same-size retry or a step down through smaller picture types. On success the bitmap
 * is saved to disk and memory and onImageLoaded is called; on failure any cached copy is removed
 * and onImageStart is called. Cache writes and evictions lock the owner's memoryCache, the same
 * monitor PhotoCache uses.
 */
package com.meldelix.toybox.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapDiskCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

final class PhotoDownloadTask implements Runnable
{
    private final Context context;
    private final long photoId;
    private final ImageLoadListener listener;
    /**
     * Supplies loadCachedPhoto, evictPhoto and the memoryCache monitor that every cache write in
     * run holds.
     */
    final PhotoCache owner;

    /**
     * li is called from run with no null check on each reported outcome.
     */
    public PhotoDownloadTask(PhotoCache owner, Context c, long pid, ImageLoadListener li)
    {
        this.owner = owner;
        context = c;
        photoId = pid;
        listener = li;
    }

    /**
     * NewApi is suppressed because Bitmap.getByteCount is only reached behind the SDK_INT >= 12
     * check.
     */
    @SuppressLint("NewApi")
    public final void run()
    {
        // loadPhoto does not dedupe, so another task for the same id may already have stored the
        // photo since this one was queued.
        Bitmap bm = owner.loadCachedPhoto(context, photoId);
        if (bm != null)
        {
            listener.onImageLoaded(photoId, bm);
            return; // cached already, don't redownload
        }

        // The size word "large" in the query is what the step-down loop later replaces.
        String url = String.format(Locale.US, "%s/%d/%s?%s", "http://graph.facebook.com/", photoId, "picture", "type=large");
        HttpClient hc = new DefaultHttpClient();
        // The 30 second connect and read timeouts are set here.
        HttpConnectionParams.setConnectionTimeout(hc.getParams(), 30 * 1000);
        HttpConnectionParams.setSoTimeout(hc.getParams(), 30 * 1000);
        HttpUriRequest get = new HttpGet(ServiceHost.resolve(url));

        // Declared outside the try blocks so each retry can close the previous stream and finally
        // can close the last one.
        InputStream ins = null;

        try
        {
            try
            {
                // Network failures here skip all retries and go straight to the outer IOException
                // cleanup.
                HttpResponse resp = hc.execute(get);
                HttpEntity entity = resp.getEntity();
                ins = entity.getContent();

                // The cache is checked again after the response arrives, so a photo finished by
                // another task in the meantime is not decoded twice; finally still closes the
                // stream and shuts down the client.
                bm = owner.loadCachedPhoto(context, photoId);
                if (bm != null)
                {
                    // cached in the meantime
                    listener.onImageLoaded(photoId, bm);
                    return;
                }

                Options opt = new Options();
                bm = BitmapFactory.decodeStream(ins, null, opt);

                if (bm != null)
                {
                    // The limit is 75000 pixels: 300x250 passes, while 300x251, which is 75300,
                    // fails. The "BYPASS" message marks an oversized image rather than a real
                    // memory failure.
                    if (opt.outWidth * opt.outHeight > 75000)
                    {
                        throw new OutOfMemoryError("BYPASS");
                    }

                    // 300000 bytes equals the 75000-pixel limit at 4 bytes per pixel.
                    if (Build.VERSION.SDK_INT >= 12)
                    {
                        if (bm.getByteCount() > 300000)
                        {
                            throw new OutOfMemoryError("BYPASS");
                        }
                    }
                }
            }
            catch (OutOfMemoryError e)
            {
                try
                {
                    // an oversized image skips the retry and goes straight to the smaller sizes
                    String message = e.getMessage();
                    if (message != null && message.equals("BYPASS"))
                    {
                        // A fresh OutOfMemoryError thrown inside this catch lands in the e2
                        // handler, skipping the cache clear and the same-size retry.
                        throw new OutOfMemoryError();
                    }

                    // After a genuine OutOfMemoryError, the in-memory bitmaps are dropped to free
                    // heap before the retry.
                    synchronized (owner.memoryCache)
                    {
                        // cache is now iffy, get rid of it.
                        owner.memoryCache.clear();
                    }

                    // close the stream, reopen and try to load again
                    try
                    {
                        if (ins != null)
                        {
                            ins.close();
                        }
                    }
                    catch (IOException e1) {}

                    // The first retry re-executes the same HttpGet, still at the large size.
                    HttpResponse resp = hc.execute(get);
                    HttpEntity entity = resp.getEntity();
                    ins = entity.getContent();
                    bm = owner.loadCachedPhoto(context, photoId);
                    if (bm != null)
                    {
                        listener.onImageLoaded(photoId, bm);
                        return;
                    }

                    Options opt = new Options();
                    bm = BitmapFactory.decodeStream(ins, null, opt);

                    if (bm != null)
                    {
                        if (opt.outWidth * opt.outHeight > 75000)
                        {
                            // From here, plain OutOfMemoryErrors send any oversized result to the
                            // step-down loop.
                            throw new OutOfMemoryError();
                        }

                        if (Build.VERSION.SDK_INT >= 12)
                        {
                            if (bm.getByteCount() > 300000)
                            {
                                throw new OutOfMemoryError();
                            }
                        }
                    }
                }
                catch (OutOfMemoryError e2)
                {
                    // still out of memory, cycle down resolutions
                    final String sizes[] = new String[] { "large", "normal", "small", "square" };
                    // Each pass rewrites the previous size to the next one: large to normal,
                    // normal to small, then small to square. That makes at most three extra
                    // requests.
                    for (int i = 1; i < sizes.length; ++i)
                    {
                        try
                        {
                            if (ins != null)
                            {
                                ins.close();
                            }
                        }
                        catch (IOException e3) {}

                        // load up at lower level
                        url = url.replace(sizes[i - 1], sizes[i]);
                        // Each size needs a new request object because the URL has changed.
                        get = new HttpGet(ServiceHost.resolve(url));
                        HttpResponse resp = hc.execute(get);
                        HttpEntity entity = resp.getEntity();
                        ins = entity.getContent();
                        bm = owner.loadCachedPhoto(context, photoId);
                        if (bm == null)
                        {
                            try
                            {
                                Options opt = new Options();
                                bm = BitmapFactory.decodeStream(ins, null, opt);

                                if (bm != null)
                                {
                                    if (opt.outWidth * opt.outHeight > 75000)
                                    {
                                        throw new OutOfMemoryError();
                                    }

                                    if (Build.VERSION.SDK_INT >= 12)
                                    {
                                        if (bm.getByteCount() > 300000)
                                        {
                                            throw new OutOfMemoryError();
                                        }
                                    }
                                }

                                // Reached on an acceptable bitmap and also when decoding returns
                                // null, so a null decode ends the loop and takes the failure path.
                                break;
                            }
                            catch (OutOfMemoryError e4)
                            {
                                // try the next smaller size
                            }
                        }
                        else
                        {
                            listener.onImageLoaded(photoId, bm);
                            return;
                        }
                    }
                }
            }

            // A null bitmap here means no attempt produced a decodable image.
            boolean fail = (bm == null);
            if (!fail)
            {
                //save to cache
                synchronized (owner.memoryCache)
                {
                    // The disk save and the memory put happen under one lock, so loadCachedPhoto
                    // never runs between them.
                    BitmapDiskCache.save(context, bm, photoId, "FBImages");
                    owner.memoryCache.putBitmap(photoId, bm);
                }
                listener.onImageLoaded(photoId, bm);
            }
            if (fail)  // lets bail here...
            {
                synchronized (owner.memoryCache)
                {
                    // Removing both copies means a later loadPhoto with fetching enabled finds
                    // nothing cached and queues a fresh download.
                    BitmapDiskCache.delete(context, photoId, "FBImages");
                    owner.evictPhoto(photoId);
                }
                listener.onImageStart(photoId);
            }
        }
        catch (ClientProtocolException e)
        {
            // Protocol, I/O and other exceptions all get the same cleanup and onImageStart
            // callback as a null decode.
            synchronized (owner.memoryCache)
            {
                BitmapDiskCache.delete(context, photoId, "FBImages");
                owner.evictPhoto(photoId);
            }
            listener.onImageStart(photoId);
        }
        catch (IOException e)
        {
            synchronized (owner.memoryCache)
            {
                BitmapDiskCache.delete(context, photoId, "FBImages");
                owner.evictPhoto(photoId);
            }
            listener.onImageStart(photoId);
        }
        catch (Exception e)
        {
            synchronized (owner.memoryCache)
            {
                BitmapDiskCache.delete(context, photoId, "FBImages");
                owner.evictPhoto(photoId);
            }
            listener.onImageStart(photoId);
        }
        finally
        {
            try
            {
                if (ins != null)
                {
                    ins.close();
                }
            }
            catch (IOException e) {}
            // This runs on every exit, including the early cache-hit returns, so each task's
            // client releases its connections.
            hc.getConnectionManager().shutdown();
        }
    }
}
