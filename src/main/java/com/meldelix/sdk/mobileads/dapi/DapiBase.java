package com.meldelix.sdk.mobileads.dapi;

import android.content.Context;
import android.content.res.Configuration;

import com.meldelix.sdk.mobileads.TargetingValue;

import java.util.List;
import java.util.Map;

/**
 * Base for services that make the ad-related DAPI calls.
 */
public abstract class DapiBase
{
    private static final String TAG = DapiBase.class.getSimpleName();

    /**
     * Public and writable; isEnabled only reads it.
     */
    public boolean enabled = true;

    /**
     * Returns the screen size class as a decimal string, e.g. SCREENLAYOUT_SIZE_NORMAL gives "2".
     * Returns "-1" if the configuration cannot be read.
     */
    protected static String getScreenLayout(final Context context)
    {
        int layoutBits = -1;
        try
        {
            final int screenLayout = context.getResources()
                    .getConfiguration().screenLayout;
            // The mask drops the other layout flags, such as the long-screen and layout-direction
            // bits, and keeps only the size.
            layoutBits = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        }
        catch (final Exception e)
        {
            // fall back to -1
        }

        return Integer.toString(layoutBits);
    }

    protected final boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Do the adEngine.fetchAds call. Callback gives JSON with ads.
     *
     * @param requestId
     *            id sent along with the request
     * @param adSlotNames
     *            slot names
     * @param callback
     *            invoked upon completion
     */
    public abstract void fetchAds(String requestId, List<String> adSlotNames, DapiCallback callback);

    /**
     * Do the adEngine.selectAds call.
     *
     * @param requestId
     *            id sent along with the request
     * @param adSlotNames
     *            slot names
     * @param customTargeting
     *            map of keys to already formatted targeting values
     * @param callback
     *            gets invoked upon completion
     */
    public abstract void selectAds(String requestId, List<String> adSlotNames,
            Map<String, TargetingValue> customTargeting, DapiCallback callback);

    /**
     * Log a count event.
     *
     * @param countParams
     *            parameters of the event
     * @param callback
     *            gets invoked upon completion
     */
    public abstract void logCount(Map<String, String> countParams, final DapiCallback callback);

    /**
     * Log a user association.
     *
     * @param associateParams
     *            parameters of the association
     * @param callback
     *            gets invoked upon completion
     */
    public abstract void logAssociate(final Map<String, String> associateParams,
            final DapiCallback callback);
}
