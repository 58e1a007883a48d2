/*
 * Exposes dimension resource ids from R.dimen as int constants, mostly paddings for player level
 * and name text in size variants.
 */
package com.meldelix.wfframework;

/**
 * Dimension ids the framework reads, over com.meldelix.wfframework.R.dimen.
 */
public final class Dimensions {

    /**
     * Only static ids, so the class is never instantiated.
     */
    private Dimensions() {
    }

    /**
     * Level padding, both right and top, has large, medium and small variants.
     */
    public static final int player_level_padding_right_large = R.dimen.player_level_padding_right_large;
    public static final int player_level_padding_right_medium = R.dimen.player_level_padding_right_medium;
    public static final int player_level_padding_right_small = R.dimen.player_level_padding_right_small;
    public static final int player_level_padding_top_large = R.dimen.player_level_padding_top_large;
    public static final int player_level_padding_top_medium = R.dimen.player_level_padding_top_medium;
    public static final int player_level_padding_top_small = R.dimen.player_level_padding_top_small;
    /**
     * Name padding right has only large and small variants, while name padding top has all three,
     * so code that picks by size finds no medium right padding here.
     */
    public static final int player_name_padding_right_large = R.dimen.player_name_padding_right_large;
    public static final int player_name_padding_right_small = R.dimen.player_name_padding_right_small;
    public static final int player_name_padding_top_large = R.dimen.player_name_padding_top_large;
    public static final int player_name_padding_top_medium = R.dimen.player_name_padding_top_medium;
    public static final int player_name_padding_top_small = R.dimen.player_name_padding_top_small;
    public static final int status_bar_height = R.dimen.status_bar_height;
}
