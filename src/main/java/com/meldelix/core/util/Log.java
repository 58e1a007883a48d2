package com.meldelix.core.util;

import android.content.Context;

import java.io.File;

/**
 * Logging to logcat and, once init has been given a context with file logging on, to a log file
 * in the cache directory (written by Logging on its own thread).
 */
public final class Log {
    /** The file the log lines are appended to, in the cache directory. */
    static final String FILE_NAME = "zlog.txt";

    /** The context file logging writes with; null while file logging is off. */
    public static Context CONTEXT = null;

    private static Context sAppContext = null;

    private Log() {
    }

    public static void init(Context context, boolean logToFile) {
        sAppContext = context;
        CONTEXT = logToFile ? context : null;
    }

    /** The absolute path of the log file. */
    public static String pathToFile() {
        return new File(sAppContext.getCacheDir(), FILE_NAME).getAbsolutePath();
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
        Logging.INSTANCE.log("v", tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(tag, String.valueOf(msg), tr);
        Logging.INSTANCE.log("v", tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
        Logging.INSTANCE.log("d", tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, String.valueOf(msg), tr);
        Logging.INSTANCE.log("d", tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
        Logging.INSTANCE.log("i", tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, String.valueOf(msg), tr);
        Logging.INSTANCE.log("i", tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
        Logging.INSTANCE.log("w", tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, String.valueOf(msg), tr);
        Logging.INSTANCE.log("w", tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
        Logging.INSTANCE.log("e", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
        Logging.INSTANCE.log("e", tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }
}
