package com.meldelix.toybox;

import com.meldelix.words_intl.R;

/** The view ids toybox code looks up, over the app's R (res/values/ids_toybox.xml). */
public final class ViewIds {
    public static final int adContainer = R.id.toybox_ad_container;
    public static final int closeButton = R.id.toybox_close_button;
    public static final int progressBar = R.id.toybox_progress_bar;

    private ViewIds() {
    }
}
