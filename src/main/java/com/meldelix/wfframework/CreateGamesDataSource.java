/*
 * Exposes style resource ids from R.style as int constants under this class's name; it holds no
 * data-source logic, only the copied ids.
 */
package com.meldelix.wfframework;

/**
 * Text and dialog styles of the framework screens, over com.meldelix.wfframework.R.style.
 */
public final class CreateGamesDataSource {

    /**
     * Only static ids, so the class is never instantiated.
     */
    private CreateGamesDataSource() {
    }

    public static final int dateString = R.style.dateString;
    public static final int description_text_style = R.style.description_text_style;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int displayString = R.style.displayString;
    /**
     * From here on, each lapsed_user style comes as a plain and a _large id; renaming or removing
     * one of a pair means updating both R.style and its partner here.
     */
    public static final int lapsed_user_body = R.style.lapsed_user_body;
    public static final int lapsed_user_body_large = R.style.lapsed_user_body_large;
    public static final int lapsed_user_heading = R.style.lapsed_user_heading;
    public static final int lapsed_user_heading_large = R.style.lapsed_user_heading_large;
    public static final int lapsed_user_start_button = R.style.lapsed_user_start_button;
    public static final int lapsed_user_start_button_large = R.style.lapsed_user_start_button_large;
    public static final int lapsed_user_text_body = R.style.lapsed_user_text_body;
    public static final int lapsed_user_text_body_large = R.style.lapsed_user_text_body_large;
    public static final int statusMessage = R.style.statusMessage;
    /**
     * textStylePlayWith and textStylePlayedSince also come in pairs with a Large suffix; here the
     * suffix is camel case instead of an underscore.
     */
    public static final int textStylePlayWith = R.style.textStylePlayWith;
    public static final int textStylePlayWithLarge = R.style.textStylePlayWithLarge;
    public static final int textStylePlayedSince = R.style.textStylePlayedSince;
    public static final int textStylePlayedSinceLarge = R.style.textStylePlayedSinceLarge;
    public static final int title_text_style = R.style.title_text_style;
}
