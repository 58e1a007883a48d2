/*
 * Finishes avatar loads that complete after a row was first drawn. For each loaded image it
 * switches to the main thread and lays the registry's avatar frame over it. It then stores the
 * framed result in the adapter's bitmap cache under the same id and redraws the list, so the
 * adapter's getView finds the framed picture in the cache.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.words_intl.ComponentLocator;

final class AdapterImageListener implements ImageLoadListener {

  final FindSomeoneAdapter adapter;

  AdapterImageListener(FindSomeoneAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onImageStart(long id) {
  }

  @Override
  public final void onImageLoaded(final long id, final Bitmap image) {
    // The watermark and the adapter refresh have to run on the UI thread, so the work is posted to
    // the main looper rather than done on the loading thread.
    Handler refresher = new Handler(Looper.getMainLooper());
    refresher.post(new Runnable() {
      @Override
      public final void run() {
        final Bitmap framedBitmap = ComponentLocator.getRegistry().loadAvatar(id);
        // With no frame for this id, nothing is cached or redrawn.
        if (framedBitmap != null) {
          Bitmap composedBitmap = image;
          try {
            composedBitmap = BitmapUtils.addWatermark(image, framedBitmap);
          } catch (OutOfMemoryError e) {
            adapter.bitmapCache.clear();
            ServiceLocator.getNetworking().refresh();
            try {
              composedBitmap = BitmapUtils.addWatermark(image, framedBitmap);
            } catch (OutOfMemoryError oom2) {
              composedBitmap = image;
            }
          }
          // Only a framed result is cached, so after a failed watermark the next getView requests
          // the photo again.
          if (composedBitmap != image) {
            adapter.bitmapCache.putBitmap(id, composedBitmap);
          }
          framedBitmap.recycle();
          adapter.notifyDataSetChanged();
        }
      }
    });
  }
}
