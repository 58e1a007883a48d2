/*
 * Stand-in for the Rentavik ad SDK's view listener (com.rentavik.lib.ui.IRentavikAdListener).
 * Written from its implementers, toybox ads/ui/RentavikAdView and sdk mraid/RentavikListener: the
 * sixteen callbacks they declare.
 */
package com.rentavik.lib.ui;

public interface IRentavikAdListener {
    void viewDidChangeSize(AdSize newSize, AdSize oldSize);

    void onShow();

    void onHide();

    void onExpand(boolean willDisplayModal);

    void onCollapse();

    void startRequestToServer();

    void requestThrottled(int delayMillis);

    void finishRequestToServer();

    void failedToLoad(String adNetworkName);

    void failedToDisplayAds();

    void didPrecacheAd(String adNetworkName);

    void didLoad(String adNetworkName, boolean isInterstitial);

    void attemptingToLoad(String adNetworkName);

    void adNetworkWasClicked(String adNetworkName);

    void adNetworkPresentFullScreen(String adNetworkName);

    void adNetworkDismissFullScreen(String adNetworkName);
}
