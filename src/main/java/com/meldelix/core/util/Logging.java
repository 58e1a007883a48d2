/*
 * A single enum instance queues log entries onto a lazily started background HandlerThread, and
 * also provides a shared timestamp formatter and a staleness check for one file in the cache
 * directory. Every method is synchronized on that instance, so the lazily created fields are set
 * once and shared safely. log queues work only while Log.CONTEXT is set, and the queued
 * LogRunnable runs on the background thread.
 */
package com.meldelix.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

enum Logging {
    INSTANCE;

    private static String LOG_TAG = Logging.class.getSimpleName();
    private static String LOG_THREAD_NAME = "ZLogHandler";
    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;

    private File mConsoleFile;
    private SimpleDateFormat mDateFormat;

    // === Methods ===
    final synchronized boolean fileIsStale(Context context, String urlFileName) {
        if (mConsoleFile == null) {
            mConsoleFile = new File(context.getCacheDir(), urlFileName);
        }
        // Stale when older than one day or larger than 64 KB.
        return mConsoleFile.exists()
                && (System.currentTimeMillis() - mConsoleFile.lastModified() > 86400000L || mConsoleFile.length() > 65536L);
    }

    /**
     * The single SimpleDateFormat is shared and is not thread-safe, which is why access is
     * synchronized. Output follows month-day hour:minute:second.millis in US locale.
     */
    final synchronized String formatDate(Date date) {
        if (mDateFormat == null) {
            mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        }
        return mDateFormat.format(date);
    }

    public final synchronized void log(String level, String tag, String filePath) {
        if (Log.CONTEXT != null) {
            // The thread and handler are created once, on the first call that finds Log.CONTEXT
            // set; later calls reuse them.
            if (mBackgroundHandler == null && mBackgroundThread == null) {
                try {
                    mBackgroundThread = new HandlerThread(LOG_THREAD_NAME);
                    mBackgroundThread.start();
                    mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
                } catch (IllegalThreadStateException e) {
                    android.util.Log.e(LOG_TAG, e.getMessage());
                }
            }

            if (mBackgroundHandler != null) {
                String loggableSource = level;
                // A one-letter level is padded with two spaces and upper-cased, so "w" becomes "W
                // ".
                if (level.length() == 1) {
                    loggableSource = level + "  ";
                }

                String loggableLevel = loggableSource.toUpperCase();
                mBackgroundHandler.post(new LogRunnable(loggableLevel, tag, filePath));
            }
        }
    }
}
