/*
 * Silently drops rejected tasks, so a saturated PhotoCache download pool never throws out of
 * loadPhoto.
 */
package com.meldelix.toybox.facebook;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class ImageRejectionHandler implements RejectedExecutionHandler
{
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
    {
        // do nothing on rejection
    }
}
