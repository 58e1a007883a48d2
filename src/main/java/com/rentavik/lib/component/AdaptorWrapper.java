/*
 * Decorates an adaptor so that the factory that produced it is initialized with the transaction
 * context before the adaptor starts its transaction. Every other adaptor call is passed straight
 * to the wrapped adaptor with no extra logic. The wrapper also implements the click tracker
 * interface and hands back the wrapped adaptor's response handler when the adaptor provides one.
 */
package com.rentavik.lib.component;

import android.view.View;

import com.rentavik.lib.feature.networks.IAdaptorFactory;

import java.util.Map;

/**
 * Wrapper around the adaptor
 */
class AdaptorWrapper implements IRentavikAdaptor, IClickTracker {

    /** Target adaptor */
    private final IRentavikAdaptor mAdaptor;
    
    /** Adaptor factory */
    private final IAdaptorFactory mFactory;

    /**
     * Constructor
     *
     * @param adaptor The adaptor to be wrapped
     * @param factory The adaptor factory
     */
    AdaptorWrapper(IRentavikAdaptor adaptor, IAdaptorFactory factory) {
        mAdaptor = adaptor;
        // The factory is kept only so startTransaction can initialize it; destroy is not forwarded
        // to it.
        mFactory = factory;
    }

    @Override
    public void startTransaction(Map<String, ?> context) {
        // initialize the factory
        mFactory.initialize(context);

        // The factory initialize call runs first on every transaction start, so the adaptor always
        // begins after its factory has received the same context; whether a repeated
        // initialization is skipped depends on the factory passed in.
        mAdaptor.startTransaction(context);
    }

    @Override
    public void destroy() {
        mAdaptor.destroy();
    }

    @Override
    public void pause() {
        mAdaptor.pause();
    }

    @Override
    public void stop() {
        mAdaptor.stop();
    }

    @Override
    public void resume() {
        mAdaptor.resume();
    }

    @Override
    public View getNewAd() {
        return mAdaptor.getNewAd();
    }

    @Override
    public View precacheAd() {
        return mAdaptor.precacheAd();
    }

    @Override
    public void setAdaptorListener(IRentavikAdaptorListener listener) {
        mAdaptor.setAdaptorListener(listener);
    }

    @Override
    public String getNetworkName() {
        return mAdaptor.getNetworkName();
    }

    @Override
    public void startViewSession() {
        mAdaptor.startViewSession();
    }

    @Override
    public void endViewSession() {
        mAdaptor.endViewSession();
    }

    @Override
    public boolean supports(String feature) {
        return mAdaptor.supports(feature);
    }

    @Override
    public RentavikAdType getAdType() {
        return mAdaptor.getAdType();
    }

    @Override
    public void precacheInterstitialAd() {
        mAdaptor.precacheInterstitialAd();
    }

    @Override
    public void showPrecachedInterstitialAd() {
        mAdaptor.showPrecachedInterstitialAd();
    }

    @Override
    public void endTransaction(final TransactionCode code) {
    	mAdaptor.endTransaction(code);
	}

	@Override
	public ITrackClickResponseHandler getResponseHandler() {
		// Returns null when the wrapped adaptor is not a click tracker, so callers must handle a
		// missing handler.
		return mAdaptor instanceof IClickTracker ? ((IClickTracker) mAdaptor).getResponseHandler() : null;
	}
}
