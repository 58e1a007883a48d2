package com.meldelix.wfframework.ui.game;

/**
 * This is simple game status object that allows an unknown game status object to register with a fragment.
 */
public interface GameStatus
{
    /**
     * Returns true if the move is sending.
     */
    public boolean isSending();

    /**
     * Returns true if the game is loading
     */
    public boolean isLoading();

    /**
     * Returns true if the game is finished
     */
    public boolean isFinished();
}
