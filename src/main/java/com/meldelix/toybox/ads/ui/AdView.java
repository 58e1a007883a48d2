/*
 * Base FrameLayout for network ad views. It holds the config and listener given at construction
 * plus an active flag that subclasses set, and it declares the load and lifecycle calls that hosts
 * forward.
 */
package com.meldelix.toybox.ads.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.meldelix.toybox.ads.AdConfig;
import com.meldelix.toybox.ads.AdListener;

public abstract class AdView extends FrameLayout {
    private final AdConfig config;
    private AdListener listener;
    /**
     * For Rentavik, true means interstitial placement. It changes the request call and the click
     * label.
     */
    private boolean active;
    
    public AdView(final Context context, final AdConfig config, final AdListener listener) {
        super(context);
        this.config = config;
        this.listener = listener;
    }

    /**
     * AdActivity calls this after attaching the view and arming its timeout.
     */
    public abstract void load();
    public abstract void pause();
    public abstract void resume();
    public abstract void destroy();
    
    /**
     * By default nothing counts as cached; RentavikAdView overrides this with its state and expiry
     * check.
     */
    public boolean isCached() {
        return false;
    }
    
    public final AdListener getListener() {
        return listener;
    }
    
    public final void setActive(boolean active) {
        this.active = active;
    }
    
    public final boolean getActive() {
        return active;
    }
}
