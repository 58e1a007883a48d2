package com.meldelix.words_intl.ui.game;

import android.graphics.Bitmap;
import android.text.TextPaint;

import com.meldelix.wfframework.ui.game.GameStatus;
import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.Move;
import com.meldelix.words_intl.board.TileRack;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.theme.ThemeBoard;

/**
 * Game state the words game screen reads. It extends GameStatus with board, rack, tile, player
 * and turn queries. Player 1 is the local player.
 */
public interface WordsGameViewModel extends GameStatus {
	int getPlayer1Score();
	int getPlayer2Score();
	Bitmap getPlayer2Avatar();
	Bitmap getPlayer1Avatar();
	boolean isGameOver();

	boolean isPlayer2AvatarFlipped();
	boolean isPlayer1AvatarFlipped();
	boolean isPlayer1Turn();
	/** True while tiles of the local player lie on the board, ready to play. */
	boolean isPlayReady();
	TileRack getRackTiles();
	/** The move being made: the tiles placed this turn; null when the player cannot move. */
	Move getPendingMove();
	Board getTileMoves();
	String getPlayer1Name(int i, TextPaint textpaint);
	/** The last word move, whose tiles are highlighted. */
	Move getMoveBoardConfig();
	Word getMoveWord();
	int getMoveScore();
	boolean isSending();
	String getStatusText();
	boolean isLoading();
	int getBagCount();
	ThemeBoard getColorScheme();
	boolean shouldShowFtue();
	boolean isMyTurn();
	String getPlayer2Name(int i, TextPaint textpaint);
	/**
	 * These two take the same pair of int arguments, a board cell: one answers whether a tile may
	 * go there, the other gives the id of the tile on it (-1 for none).
	 */
	boolean canPlaceTile(int x, int y);
	int getTileValue(int x, int y);
	boolean isFinished();
	boolean hasPendingMoves();
	boolean hasPendingChats();
	int getUnreadChatCount();
	boolean isExchangeActive();
	LetterTile[] getTilesForExchange();
	void requestNextTurn();
	/** The tiles of the pending move, highlighted on the board. */
	java.util.List<com.meldelix.words_intl.board.PlacedTile> getHighlightedTiles();
}
