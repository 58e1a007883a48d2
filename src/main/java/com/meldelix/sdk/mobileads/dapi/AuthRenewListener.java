/*
 * Turns the asynchronous AnonymousAuth result into a blocking one. The handler thread calls
 * awaitResult, which waits on a one-count latch. onSuccess or onError records the outcome,
 * forwards it to the optional AuthCallback and releases the latch.
 */
package com.meldelix.sdk.mobileads.dapi;

import com.meldelix.core.anon.AnonymousAuth.AnonymousAuthListener;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.concurrent.CountDownLatch;

/** Implementation of the latch to renew anonymous authentication */
final class AuthRenewListener implements AnonymousAuthListener
{
    final AnonymousAuthHandler owner;
    private AuthCallback callback;
    private CountDownLatch latch;
    /**
     * Written on the thread that delivers the result and read after await returns; the latch's
     * countDown and await order the write before the read.
     */
    private boolean success;

    public AuthRenewListener(final AnonymousAuthHandler owner, final AuthCallback callback)
    {
        this.owner = owner;
        this.callback = callback;
        this.latch = new CountDownLatch(1);
        this.success = false;
    }

    /** Wait for a successful or error result */
    public final boolean awaitResult()
    {
        try
        {
            // There is no timeout, so the wait lasts until one of the two callbacks runs.
            this.latch.await();
        }
        catch (final InterruptedException e)
        {
            // interrupted: return the result as it stands
        }
        // After an interrupt this returns false unless onSuccess had already set the flag.
        return this.success;
    }

    @Override
    public final void onSuccess(final String token)
    {
        this.success = true;
        try
        {
            if (this.callback != null)
            {
                this.callback.onSuccess(SNID.Anonymous);
            }
        }
        finally
        {
            // Counting down in finally releases the waiting handler thread even if the user
            // callback throws.
            this.latch.countDown();
        }
    }

    @Override
    public final void onError(final int code, final String message)
    {
        this.success = false;
        try
        {
            if (this.callback != null)
            {
                this.callback.onError(new Error(String.format(
                        "Anonymous Auth failed to renew token. Error (%d) %s", code, message)));
            }
        }
        finally
        {
            this.latch.countDown();
        }
    }

}
