/*
 * Told by AnonymousAuthHandler each time an anonymous session is ready, with its zid, whether it
 * was newly obtained or reused.
 */
package com.meldelix.sdk.mobileads.dapi;

import com.meldelix.core.util.SocialUtil.SNID;

public interface SessionListener
{
    public void onSessionReady(SNID snid, String zid);
}
