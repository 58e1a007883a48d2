/*
 * Discards every task its executor rejects: rejectedExecution returns without running, throwing or
 * reporting anything.
 */
package com.meldelix.toybox.facebook;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class ExecutorRejectionHandler implements RejectedExecutionHandler
{
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
    {
        // purposefully do nothing
    }
}
