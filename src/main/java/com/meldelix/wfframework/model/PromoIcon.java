/*
 * Mutable holder that pairs a drawable icon with its text label.
 */
package com.meldelix.wfframework.model;

import android.graphics.drawable.Drawable;

public final class PromoIcon {
    public Drawable icon;
    public String label;
}
