/*
 * Stand-in for the Rentavik ad SDK's adaptor type (com.rentavik.lib.component.IRentavikAdaptor).
 * Written from its implementer, AdaptorWrapper in this package: the sixteen methods it forwards.
 */
package com.rentavik.lib.component;

import android.view.View;

import java.util.Map;

public interface IRentavikAdaptor {
    void startTransaction(Map<String, ?> context);

    void endTransaction(TransactionCode code);

    void destroy();

    void pause();

    void stop();

    void resume();

    View getNewAd();

    View precacheAd();

    void setAdaptorListener(IRentavikAdaptorListener listener);

    String getNetworkName();

    void startViewSession();

    void endViewSession();

    boolean supports(String feature);

    RentavikAdType getAdType();

    void precacheInterstitialAd();

    void showPrecachedInterstitialAd();
}
