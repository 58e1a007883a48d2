/*
 * Takes the SNID produced by auth and looks up the DAPIClient stored for it in the owner's clients
 * map. On first use it creates a SnidDapiClient with the configured app id and stores it. The
 * client is then handed to the next callback, and a null SNID or an error goes to that callback's
 * onError instead.
 */
package com.meldelix.sdk.mobileads.dapi;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.mobileads.utils.AdConfig;

/** With a resolved SNID, find an available DAPIClient and make the actual DAPI call */
final class ClientResolveCallback extends ResultCallback<SNID>
{
    final DapiService owner;
    final ResultCallback<DAPIClient> callback;

    /**
     * @param callback
     *            receives client or error
     */
    ClientResolveCallback(final DapiService owner, final ResultCallback<DAPIClient> callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onResult(final SNID snid)
    {
        if (snid == null)
        {
            this.onError(new Error("social network id is invalid (null)"));
        }
        else
        {
            DAPIClient client;
            // Lookup and insert happen under one lock on the map, so callers on different threads
            // resolving the same SNID end up sharing a single client.
            synchronized (this.owner.clients)
            {
                if (this.owner.clients.get(snid) != null)
                {
                    client = this.owner.clients.get(snid);
                }
                else
                {
                    client = new SnidDapiClient(this.owner, this.owner.context, AdConfig.getInstance()
                            .getAppId(), snid);
                    this.owner.clients.put(snid, client);
                }
            }

            // Called outside the lock, so the DAPI call does not hold the map while it is sent.
            this.callback.onResult(client);
        }
    }

    @Override
    public final void onError(final Error error)
    {
        this.callback.onError(error);
    }
}
