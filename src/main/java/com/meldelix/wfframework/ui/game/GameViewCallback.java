package com.meldelix.wfframework.ui.game;

/**
 * This class is used to control the game view by one of the game fragments
 */
public interface GameViewCallback
{
    /**
     * Call when showing this view.
     */
    public void onShow();

    /**
     * Call when hiding this view.
     */
    public void onHide();

    /**
     * Call to force a view refresh.
     */
    public void onRefresh();
}
