/*
 * Writes one log line to the cache-directory file when run, reading Log.CONTEXT at run time rather
 * than at creation.
 */
package com.meldelix.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Appends one line to the log file; run on Logging's background thread. A stale file is
 * started afresh.
 */
final class LogRunnable implements Runnable {
    private final String mLevel;
    private final String mTag;
    private final String mMessage;
    /**
     * Taken at construction, so the line shows when it was logged, not when the background thread
     * wrote it.
     */
    private final Date mDate = new Date();

    LogRunnable(String level, String tag, String message) {
        mLevel = level;
        mTag = tag;
        mMessage = message;
    }

    @Override
    public void run() {
        Context context = Log.CONTEXT;
        // File logging switched off after queuing: the line is dropped.
        if (context == null) {
            return;
        }
        File file = new File(context.getCacheDir(), Log.FILE_NAME);
        // When Logging reports the file stale it is deleted, and the append below creates a new
        // one.
        if (Logging.INSTANCE.fileIsStale(context, Log.FILE_NAME)) {
            file.delete();
        }
        // Opened in append mode; try-with-resources closes the writer after each line.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(Logging.INSTANCE.formatDate(mDate) + " " + mLevel + " " + mTag + ": " + mMessage + "\n");
        } catch (IOException e) {
            android.util.Log.e("LogRunnable", "cannot write log file: " + e.getMessage());
        }
    }
}
