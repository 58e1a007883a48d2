package com.meldelix.words_intl.ui.game;

import android.graphics.Bitmap;
import android.text.TextPaint;

import com.meldelix.wfframework.appmodel.Invitation;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.ui.game.GameViewModel;
import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.Move;
import com.meldelix.words_intl.board.PlacedTile;
import com.meldelix.words_intl.board.TileRack;
import com.meldelix.words_intl.board.Word;

import java.util.List;

/**
 * Game state the words game screen reads. It extends GameViewModel with board, rack, tile, player
 * and turn queries.
 */
public interface WordsGameViewModel extends GameViewModel {
	int getTileCountA();
	int getTileCountB();
	Bitmap getPlayerTwoAvatar();
	Bitmap getPlayerOneAvatar();
	boolean isGameOver();

	boolean hasPlayerTwoPoints();
	int getCurrentTurnIndex();
	boolean isTurnPlayerLocal();
	DisplayState getGameStatus();
	boolean hasSelectedTiles();
	TileRack getRackLetters();
	List<PlacedTile> getSelectedTiles();
	Board getBoard();
	String getPlayerOneLabel(int i, TextPaint textpaint);
	Move getLastTurn();
	Word getLastWord();
	int getTurnScore();
	boolean isSubmitInFlight();
	String getPlayerName();
	boolean isInterstitialPending();
	String getSelectedWordPreview();
	int getTurnCount();
	ColorScheme getThemeConfig();
	boolean shouldShowFtue();
	boolean isMyTurn();
	List<Invitation> refreshInvitations();
	String getPlayerTwoLabel(int i, TextPaint textpaint);
	/**
	 * These two take the same pair of int arguments, one answering yes or no and the other giving
	 * an index.
	 */
	boolean isTileSelected(int i, int j);
	int getSelectedTileIndex(int i, int j);
}
