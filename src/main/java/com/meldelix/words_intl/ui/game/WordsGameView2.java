package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.ui.game.GameViewCallback;

/**
 * Extends GameViewCallback with the words game's user actions, tile events and data refresh calls.
 * The base actions (chat, rematch, resign) are GameViewCallback's onShow, onHide and onRefresh.
 */
public interface WordsGameView2 extends GameViewCallback {
	void refreshTray();

	void cancelSwap();

	void requestPass();

	void recallTiles();

	void confirmAndSubmitGameMove();

	/** A tile went back to the rack, at slot index. */
	void moveTile(int tileId, int index);

	/** After-turn row: a past opponent (user id). */
	void warn(long l);

	void openStore();

	/** The More panel's word meter. */
	void onDynamicScoringToggled(UIMoreMenuButtonView uimoremenubuttonview);

	/** The More panel's board themes: the picker answers on request 2002. */
	void selectTheme();

	/** The More panel's best move. */
	void findBestMove();

	/** The tiles picked for a swap. */
	void setRackTiles(LetterTile aletterTile[]);

	void backToList();

	void launchNextGame();

	/** After-turn row: a new game with a random opponent. */
	void finishGame();

	/** A tile was dropped on the board cell (x, y). */
	void dropTile(int tileId, int x, int y);

	/** After-turn row: a suggested user (user id). */
	void tick(long l);

	void onShake(boolean flag);

	/** After-turn row: the next game waiting for a move (game id). */
	void expire(long l);

	void requestCommitMove();

	/** @return true when the swap was started */
	boolean requestSwapTiles();

	void requestShuffle();
}
