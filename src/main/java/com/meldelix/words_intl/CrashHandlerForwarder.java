/*
 * Forwards each uncaught exception and its thread to the CrashReporter given at construction;
 * calls on one forwarder run one at a time.
 */
package com.meldelix.words_intl;

final class CrashHandlerForwarder
    implements java.lang.Thread.UncaughtExceptionHandler
{

    @Override
    public final synchronized void uncaughtException(Thread thread, Throwable throwable)
    {
        reporter.handleUncaughtException(thread, throwable);
    }

    final CrashReporter reporter;

    CrashHandlerForwarder(CrashReporter crashreporter)
    {
        reporter = crashreporter;
    }
}
