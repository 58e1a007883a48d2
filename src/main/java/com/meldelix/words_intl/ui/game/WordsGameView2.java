package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.ui.game.GameView;

/**
 * Extends GameView with the words game's user actions, tile events and data refresh calls.
 */
public interface WordsGameView2 extends GameView {
	void refreshGameData();

	void cancelPolling();

	void resignGame();

	void onSkipTurnClicked();

	void onClearTiles();

	void onSubmitWord();

	void onTileDropped(int i, int j);

	void onPastOpponentSelected(long l);

	void onDynamicScoringToggled(UIMoreMenuButtonView uimoremenubuttonview);

	void onTilesSelected(LetterTile aletterTile[]);

	void onGameEnded();

	void onResignClicked();

	void onPlayNextClicked();

	void onOpenGameOverMenu();

	void onCreateRandomGameClicked();

	void onTileClicked(int i, int j, int k);

	void onSuggestedUserSelected(long l);

	void onShuffleRequested(boolean flag);

	void onPlayNextGame(long l);
}
