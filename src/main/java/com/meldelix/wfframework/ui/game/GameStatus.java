package com.meldelix.wfframework.ui.game;

/**
 * This is simple game status object that allows an unknown game status object to register with a fragment.
 */
public interface GameStatus
{
    /**
     * Returns true if it is the player's turn.
     */
    public boolean isMyTurn();

    /**
     * Returns true if the game is pending
     */
    public boolean isGamePending();

    /**
     * Returns true if the game is over
     */
    public boolean isGameOver();
}
