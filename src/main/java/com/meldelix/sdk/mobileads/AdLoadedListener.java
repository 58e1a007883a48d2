package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.RewardClaim;

/**
 * onAdLoaded callback for when an ad is loaded
 */
public interface AdLoadedListener
{
    /**
     * onAdLoaded callback method invoked with the information of the loaded ad.
     */
    public void onAdLoaded(RewardClaim rewardClaim);
}
