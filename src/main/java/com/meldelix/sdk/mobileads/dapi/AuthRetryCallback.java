/*
 * Adapts an auth outcome to a ResultCallback of SNID: success passes the network id on and an
 * error passes the Error. shouldAuthCache becomes the cached flag that makes performAuth force a
 * new auth.
 */
package com.meldelix.sdk.mobileads.dapi;

import com.meldelix.core.util.SocialUtil.SNID;

/** Per-SNID callback for attempting to auth. */
final class AuthRetryCallback extends AuthCallback
{
    final DapiService owner;
    final ResultCallback<SNID> callback;

    /**
     * @param callback
     *            gets retried snid or error
     */
    AuthRetryCallback(final DapiService owner, final boolean shouldAuthCache,
            final ResultCallback<SNID> callback)
    {
        super(shouldAuthCache);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onError(Error error)
    {
        this.callback.onError(error);
    }

    @Override
    public final void onSuccess(final SNID socialNetworkId)
    {
        this.callback.onResult(socialNetworkId);
    }
}
