/*
 * Checks the listener calls an ad view makes while it loads. The load helper builds a view for a
 * config with the given zone and records each callback as text, in the order the callbacks came.
 */
package com.meldelix.toybox.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meldelix.toybox.ads.rentavik.RentavikAdConfig;
import com.meldelix.toybox.ads.ui.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdFactoryTest {

    private static List<String> load(String zoneId) {
        final List<String> calls = new ArrayList<String>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView view = AdFactory.getInstance().createAdView(activity, new RentavikAdConfig("pub-1", zoneId), new AdListener() {
            public void onAdLoading(Map<AdParam, Object> params) { calls.add("loading " + params.get(AdParam.AdProvider)); }
            public void onAdLoaded(Map<AdParam, Object> params) { calls.add("loaded " + params.get(AdParam.AdType)); }
            public void onAdDismissed() { calls.add("dismissed"); }
            public void onAdFailed() { calls.add("failed"); }
        });
        // The main looper is idled so that callbacks posted to it run before the recorded list is
        // returned.
        view.load();
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void bannerLoadsAndCallsTheListener() {
        // With a zone, the expected calls are loading, carrying the provider named by the config,
        // then loaded with type Banner; no dismissed call is expected.
        assertEquals(List.of("loading rentavik", "loaded Banner"), load("zone-9"));
    }

    @Test
    public void bannerWithoutZoneReportsFailure() {
        // A null zone still reports loading first, then a failure instead of a loaded call.
        assertEquals(List.of("loading rentavik", "failed"), load(null));
    }
}
