package com.meldelix.wfframework;

/**
 * Drawables the framework sets directly, over com.meldelix.wfframework.R.drawable.
 */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int listSelector = R.drawable.list_selector;
}
