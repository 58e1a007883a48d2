/*
 * Stand-in for Millennial Media's ad view (com.millennialmedia.android.MMAdView). Not the SDK:
 * written from its one caller, toybox InstallTracker, which builds it and sets the app id. It
 * shows nothing and contacts no network.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMAdView extends View {
    private String apid;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        this.apid = apid;
    }
}
