package com.meldelix.words_intl.suggestions;

import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.LetterBag;
import com.meldelix.words_intl.board.MoveResult;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.board.TileRack;
import com.meldelix.words_intl.board.Move;

import java.util.List;

/**
 * Encapsulates the state of a game.
 */
public interface MatchState extends GameModel {
	/**
	 * Declares a single listener slot; MatchListener is the callback type it takes.
	 */
	public void setListener(MatchListener listener);
	public boolean isEligible(User user_i);
	public Word pickTile(List<Word> list_i);
	/**
	 * Takes the framework Move, named in full because only the board Move type is imported here, and
	 * returns the game's board Move.
	 */
	public Move cachePendingMove(com.meldelix.wfframework.model.Move move_i);
	public void setCounts(int yourMoveCount_i, int theirMoveCount_i);
	public boolean hasTile(Move model_i);
	public MoveResult getTileState(Move move_i);
	public void computeState();
	public void checkLastMoveResign();
	public Board getLastMove();
	public LetterBag getAppliedMoves();
    public TileRack getBoardView();
    public TileRack getBoard2();
	public int getMoveCount();
	public int getTurnCount();

	public List<Word> getTiles();
	public Word getCurrentTile();
	public int getRound();
	public int getScore();
	public boolean isFriendsMode();
	public String getShareText();
	public String getPlayerId();
	public boolean isLapsed();
	public boolean isHighEngagement();
	public boolean isLowEngagement();
	public Move getPlayer();
	public int getLevel();
	public boolean isMyTurn2();
	public boolean isFinished();
	public long getTimestamp();

	/**
	 * Takes both a tile list and a move, so implementations can compare a word against any move's
	 * tiles.
	 */
	public int countMatching(List<Word> word_i, Move currentTile);
	public List<Word> findTiles(Move turn_i);
	public void setScores(int myScore_i, int theirScore_i);
}
