/*
 * Declares what the app needs from one game: local and remote players, whose turn it is, state
 * flags such as over, pending, completed and synced, board, outcome, id and name, and turning a
 * Move into a MoveOutcome.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.User;

import java.util.Date;

public interface GameModel {

	long getVersion();

	User getLocalPlayer();

	User getRemotePlayer();

	void resolve();

	boolean isMyTurn();

	User getCurrentPlayer();

	User getOpponent();

	boolean isOver();

	boolean isPending();

	Date getLastUpdate();

	boolean isCompleted();

	boolean isSynced();

	DisplayState getBoard();

	GameOutcome getOutcome();

	boolean isActive();

	Move getGame();

	void advance();

	String getId();

	String getName();

	MoveOutcome buildTopic(Move move, boolean error);
}
