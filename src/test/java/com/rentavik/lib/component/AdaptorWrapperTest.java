/*
 * Checks that an AdaptorWrapper around an adaptor made by AdaptorFactoryWrapper forwards
 * transactions and destroy to that adaptor. The wrapped network factory is initialized once,
 * lazily, on the first transaction, and a single shared list records factory and adaptor calls in
 * order. Creating the adaptor with an empty map adds no "factory init null" entry, so
 * initialization does not happen at creation time.
 */
package com.rentavik.lib.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.rentavik.lib.feature.networks.IAdaptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AdaptorWrapperTest {

    /** An adaptor that records what reaches it, as a network's adaptor would receive it. */
    static class RecordingAdaptor implements IRentavikAdaptor {
        /**
         * Shared with the factory below, so one list shows the order across both objects.
         */
        final List<String> calls;
        RecordingAdaptor(List<String> calls) { this.calls = calls; }
        public void startTransaction(Map<String, ?> context) { calls.add("adaptor start " + context.get("zone")); }
        public void endTransaction(TransactionCode code) { calls.add("adaptor end"); }
        public void destroy() { calls.add("adaptor destroy"); }
        public void pause() { }
        public void stop() { }
        public void resume() { }
        public View getNewAd() { return null; }
        public View precacheAd() { return null; }
        public void setAdaptorListener(IRentavikAdaptorListener listener) { }
        public String getNetworkName() { return "recording"; }
        public void startViewSession() { }
        public void endViewSession() { }
        /**
         * Only "precache" is reported as supported; every other feature name yields false.
         */
        public boolean supports(String feature) { return "precache".equals(feature); }
        public RentavikAdType getAdType() { return null; }
        public void precacheInterstitialAd() { }
        public void showPrecachedInterstitialAd() { }
    }

    @Test
    public void transactionsInitializeTheWrappedFactoryOnceAndReachTheAdaptor() {
        final List<String> calls = new ArrayList<String>();
        IAdaptorFactory network = new IAdaptorFactory() {
            public void initialize(Map<String, ?> context) { calls.add("factory init " + context.get("zone")); }
            public IRentavikAdaptor createAdaptor(Map<String, ?> context) { return new RecordingAdaptor(calls); }
            public void destroy() { calls.add("factory destroy"); }
        };
        AdaptorFactoryWrapper factory = new AdaptorFactoryWrapper(network);
        // If the empty context had initialized the factory, calls would start with "factory init
        // null", because Map.of().get("zone") is null.
        AdaptorWrapper adaptor = new AdaptorWrapper(factory.createAdaptor(Map.of()), factory);

        adaptor.startTransaction(Map.of("zone", "z1"));
        adaptor.startTransaction(Map.of("zone", "z2"));
        adaptor.destroy();

        // Initialization appears once with z1, not again for z2, and the factory's destroy is not
        // reached by the adaptor's destroy.
        assertEquals(List.of("factory init z1", "adaptor start z1", "adaptor start z2", "adaptor destroy"), calls);
        assertEquals("recording", adaptor.getNetworkName());
        assertNull(adaptor.getResponseHandler());
    }
}
