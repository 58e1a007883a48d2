package com.meldelix.toybox;

import com.meldelix.words_intl.R;

/** The layouts toybox code inflates, over the app's R (res/layout/toybox_*.xml). */
public final class LayoutIds {
    public static final int adLayout = R.layout.toybox_ad_layout;
    public static final int contact_list = R.layout.toybox_contact_list;
    public static final int contact_list_item = R.layout.toybox_contact_list_item;

    private LayoutIds() {
    }
}
