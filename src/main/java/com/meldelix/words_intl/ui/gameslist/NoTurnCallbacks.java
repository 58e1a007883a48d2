package com.meldelix.words_intl.ui.gameslist;

/**
 * The host of NoTurnFragment (NoTurnActivity), told what the player did on the no-turn screen.
 */
public interface NoTurnCallbacks
{
    /** The screen was closed to create a game. */
    void onDone();

    /** The random-opponent row was picked. */
    void onLoad();

    /** A past opponent's row was picked; id is the opponent's user id. */
    void onGameSelected(long id);

    /** A suggested friend's row was picked; id is the friend's Facebook id. */
    void onGameDismissed(long id);
}
