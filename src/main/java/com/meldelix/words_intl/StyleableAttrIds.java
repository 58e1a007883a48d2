package com.meldelix.words_intl;

/**
 * Attribute sets the app's custom views read with obtainStyledAttributes; the TypedArray indexes
 * values by position in the array.
 */
public final class StyleableAttrIds {

    /**
     * BadgeButtonView: index 0 is the button's label.
     */
    public static final int badgeButton[] = {
        R.attr.badgeButtonText
    };

    /**
     * UIMoreMenuButtonView: indexes 0 to 2 are the enabled, disabled and active backgrounds, and
     * index 3 is the icon.
     */
    public static final int moreMenuButton[] = {
        R.attr.moreMenuEnabledBackground,
        R.attr.moreMenuDisabledBackground,
        R.attr.moreMenuActiveBackground,
        R.attr.moreMenuIcon
    };
}
