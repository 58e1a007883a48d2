/*
 * A DAPIClient for one SNID whose app id is set at construction; ClientResolveCallback creates one
 * per SNID and keeps it in the service's clients map.
 */
package com.meldelix.sdk.mobileads.dapi;

import android.content.Context;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.util.SocialUtil.SNID;

/** DAPIClient bound to the service that created it. */
final class SnidDapiClient extends DAPIClient
{
    final DapiService owner;

    public SnidDapiClient(final DapiService owner, final Context context, final String appId,
            final SNID snid)
    {
        super(context, snid);
        setAppId(appId);
        this.owner = owner;
    }
}
