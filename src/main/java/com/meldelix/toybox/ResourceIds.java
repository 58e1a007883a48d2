package com.meldelix.toybox;

import com.meldelix.words_intl.R;

/** The drawables toybox code decodes, over the app's R (res/drawable/toybox_*.png). */
public final class ResourceIds {
    public static final int defaultPhoto = R.drawable.toybox_default_photo;

    private ResourceIds() {
    }
}
