package com.rentavik.lib.component;

import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * Wrapper around adaptor factory
 */
class AdaptorFactoryWrapper implements IAdaptorFactory {

    /** Logging interface */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /** Log tag */
    private static final String TAG = AdaptorFactoryWrapper.class.getSimpleName();

    /** The factory to wrap */
    private final IAdaptorFactory mFactory;

    /** Set to <code>true</code> if this factory has been initialized */
    private boolean mInitialized;

    /**
     * Constructor
     *
     * @param factory The adaptor factory to wrap
     */
    AdaptorFactoryWrapper(IAdaptorFactory factory) {
        mFactory = factory;
    }

    /**
     * Initializes factory with context passed
     *
     * @param context The context to initialize factory with
     */
    @Override
    public void initialize(Map<String, ?> context) {
        // Only the first call reaches the wrapped factory, and later contexts are ignored. The
        // flag is set after initialize returns, so an initialize that throws is tried again on the
        // next call.
        if (!mInitialized) {
            LOG.logDebug(TAG, "Initializing {0}", mFactory.toString());

            mFactory.initialize(context);
            mInitialized = true;
        }
    }

    /**
     * createAdaptor and destroy pass straight through without reading or resetting the flag, so
     * initialize after destroy is still skipped.
     */
    @Override
    public IRentavikAdaptor createAdaptor(Map<String, ?> context) {
        return mFactory.createAdaptor(context);
    }

    @Override
    public void destroy() {
        mFactory.destroy();
    }
}
