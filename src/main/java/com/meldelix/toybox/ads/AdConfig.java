/*
 * Abstract parcelable ad settings whose subclass names the network that serves them.
 */
package com.meldelix.toybox.ads;

import android.os.Parcelable;

public abstract class AdConfig implements Parcelable {

    public abstract AdNetwork getNetwork();

}
