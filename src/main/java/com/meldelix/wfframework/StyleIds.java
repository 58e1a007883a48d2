package com.meldelix.wfframework;

/**
 * Text styles of the menu rows, over com.meldelix.wfframework.R.style.
 */
public final class StyleIds {

    private StyleIds() {
    }

    public static final int menuDescriptionText = R.style.menuDescriptionText;
    public static final int menuTitleText = R.style.menuTitleText;
}
