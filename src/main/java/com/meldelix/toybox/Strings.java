package com.meldelix.toybox;

import com.meldelix.words_intl.R;

/** The string resources toybox code names, over the app's R (res/values/strings_toybox.xml). */
public final class Strings {
    public static final int networkError = R.string.toybox_network_error;
    public static final int parseError = R.string.toybox_parse_error;
    public static final int facebook_session_expired = R.string.toybox_facebook_session_expired;

    private Strings() {
    }
}
