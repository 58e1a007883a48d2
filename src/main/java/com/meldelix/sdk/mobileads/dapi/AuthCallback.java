/*
 * Receives the outcome of an anonymous auth; when the cached flag is true, performAuth starts a
 * new auth even if a session is stored.
 */
package com.meldelix.sdk.mobileads.dapi;

import com.meldelix.core.util.SocialUtil.SNID;

public abstract class AuthCallback
{

    private boolean cached;

    public AuthCallback(final boolean cached)
    {
        this.cached = cached;
    }

    public final boolean isCached()
    {
        return this.cached;
    }

    public abstract void onError(Error error);

    public abstract void onSuccess(SNID socialNetworkId);
}
