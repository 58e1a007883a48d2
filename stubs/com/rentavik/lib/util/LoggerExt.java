/*
 * Stand-in for the Rentavik ad SDK's logger (com.rentavik.lib.util.LoggerExt). Written from its
 * callers: a shared instance, a process-wide level (android.util.Log levels, 7 = assert only)
 * and debug lines whose arguments fill {0}, {1}... in the message.
 */
package com.rentavik.lib.util;

import android.util.Log;

import java.text.MessageFormat;

public final class LoggerExt {
    private static final LoggerExt INSTANCE = new LoggerExt();
    private static volatile int logLevel = Log.INFO;

    private LoggerExt() {
    }

    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void logDebug(String tag, String message, Object... args) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, MessageFormat.format(message, args));
        }
    }
}
