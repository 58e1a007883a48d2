/*
 * Sets up a bounded executor with up to ten threads, idle threads ending after 60 seconds, and ten
 * queued tasks. Anything beyond that is silently discarded by ExecutorRejectionHandler.
 */
package com.meldelix.toybox.facebook;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PhotoTaskPool
{
    private BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(10);
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 10, 60, TimeUnit.SECONDS, taskQueue,
        new ExecutorRejectionHandler());
}
