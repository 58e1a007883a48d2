/*
 * Stand-in for the Rentavik ad SDK's fullscreen ad screen
 * (com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity). Written from
 * its callers, which register decorators by name (toybox RentavikAdView: "rentavikImage", the
 * RentavikDecorator whose close button finishes this screen), and from the listener callbacks an
 * interstitial's owner hears. The stand-in RentavikView opens it for a loaded interstitial; the
 * ad is shown wrapped by the "rentavikImage" decorator, and the screen's end is reported to the
 * view's listener as adNetworkDismissFullScreen.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.ui.IRentavikAdListener;

import java.util.HashMap;
import java.util.Map;

public class RentavikFullscreenActivity extends Activity {
    /** Wraps the ad's view before it is shown, in a screen or in an overlay. */
    public interface IDecorator {
        View decorate(View view, Activity activity);

        View decorate(View view, IOverlayContainer container);
    }

    private static final Map<String, IDecorator> decorators = new HashMap<String, IDecorator>();
    /** The interstitial to show next, its listener and network. */
    private static View pendingAd;
    private static IRentavikAdListener pendingListener;
    private static String pendingNetwork;

    private View ad;
    private IRentavikAdListener listener;
    private String network;

    /** A later decorator under the same name replaces the earlier one. */
    public static synchronized void addDecorator(String name, IDecorator decorator) {
        decorators.put(name, decorator);
    }

    /** Opens the screen over the ad view's activity for that interstitial. */
    public static synchronized void show(View ad, IRentavikAdListener listener, String network) {
        pendingAd = ad;
        pendingListener = listener;
        pendingNetwork = network;
        ad.getContext().startActivity(new Intent(ad.getContext(), RentavikFullscreenActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (RentavikFullscreenActivity.class) {
            ad = pendingAd;
            listener = pendingListener;
            network = pendingNetwork;
            pendingAd = null;
            pendingListener = null;
            pendingNetwork = null;
        }
        if (ad == null) {
            finish();
            return;
        }
        IDecorator decorator;
        synchronized (RentavikFullscreenActivity.class) {
            decorator = decorators.get("rentavikImage");
        }
        setContentView(decorator != null ? decorator.decorate(ad, this) : ad);
        listener.adNetworkPresentFullScreen(network);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            if (ad.getParent() instanceof ViewGroup) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            listener.adNetworkDismissFullScreen(network);
        }
    }
}
