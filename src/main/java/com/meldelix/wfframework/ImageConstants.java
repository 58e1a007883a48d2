/*
 * Holds four drawable resource ids copied from the generated R class as int constants, used for
 * player images and their frames.
 */
package com.meldelix.wfframework;

/**
 * Player image drawables, over com.meldelix.wfframework.R.drawable.
 */
public final class ImageConstants {

    /**
     * Private so the holder is never instantiated.
     */
    private ImageConstants() {
    }

    public static final int default_player_image = R.drawable.default_player_image;
    public static final int player_frame_rounded = R.drawable.player_frame_rounded;
    public static final int player_frame_rounded_large = R.drawable.player_frame_rounded_large;
    public static final int player_frame_square = R.drawable.player_frame_square;
}
