/*
 * Exposes colour resource ids as int constants copied from R.color.
 */
package com.meldelix.wfframework;

/**
 * Colour ids the framework reads, over com.meldelix.wfframework.R.color.
 */
public final class ColorIds {

    /**
     * Only static ids, so the class is never instantiated.
     */
    private ColorIds() {
    }

    public static final int headerBackground = R.color.headerBackground;
    /**
     * headerBackground and header_background are separate resources with separate ids, so
     * switching from one name to the other can change the colour.
     */
    public static final int header_background = R.color.header_background;
    public static final int header_logo = R.color.header_logo;
    public static final int header_primary = R.color.header_primary;
    public static final int header_secondary = R.color.header_secondary;
    public static final int news_tab_background = R.color.news_tab_background;
    public static final int news_ticker_background = R.color.news_ticker_background;
    public static final int section_tab_background = R.color.section_tab_background;
    public static final int turnText = R.color.turnText;
    public static final int waitingText = R.color.waitingText;
}
