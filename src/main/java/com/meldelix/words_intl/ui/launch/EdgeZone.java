package com.meldelix.words_intl.ui.launch;

/**
 * Describes an area at the right edge of the screen, below a top offset, in
 * which touch-down events are swallowed while the zone is enabled.
 */
public interface EdgeZone {

    /**
     * Width in pixels, measured inward from the shortest display side.
     */
    public int getEdgeSize();

    public int getTopOffset();

    public boolean isEnabled();

}
