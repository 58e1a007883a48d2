/*
 * Tracks one game's move history and derives a DisplayState from it. The constructor seeds the
 * state from the game and then replays the known moves through applyMove, which checks that
 * indices are consecutive and updates the state after each move. Unsaved local moves wait in a
 * separate pending list. buildTopic reconciles each incoming move against the history: it ignores
 * duplicates, promotes pending moves, or truncates and replays the history when a server move
 * differs. Query methods such as isOver, getOutcome and getId only read the derived state. The two
 * players are looked up lazily from the main model and cached until resolve clears one of them.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultGameManager implements GameModel {
    protected Game game;
    protected User localPlayer;
    protected User remotePlayer;
    protected Context context;
    /**
     * Applied moves in arrival order. A move's list position equals its index only while the state
     * has not become OutOfSync, and buildTopic relies on that when it looks up applied moves by
     * index.
     */
    protected List<Move> appliedMoves;
    /**
     * Unsaved moves. cachePendingMove keeps at most one per index, but moves given to the
     * constructor are added without that check.
     */
    protected List<Move> pendingMoves;
    protected DisplayState state = DisplayState.Unknown;
    /**
     * Seeded from whether the invite was accepted and set by advance(). isCompleted requires it to
     * be false.
     */
    protected boolean wasStarted = false;

    public DefaultGameManager(Context context, Game game, List<Move> appliedMoves, List<Move> pendingMoves) {
        // Only the application context is kept, so the manager does not hold a shorter-lived
        // context passed in by the caller.
        this.context = context.getApplicationContext();
        this.game = game;
        this.appliedMoves = new ArrayList<Move>();
        this.pendingMoves = new ArrayList<Move>();
        this.wasStarted = game.isAcceptedInvite();
        // computeState must run before replaying, because the first applied move overwrites this
        // initial state unless the index check fails.
        computeState();
        applyMoves(appliedMoves);
        this.pendingMoves.addAll(pendingMoves);
    }

    private synchronized void computeState() {
        // The game starts in Matchmaking while matchmaking is on or there is no opponent.
        // Otherwise it is TheirMove when the creator id equals the opponent id, and YourMove in
        // every other case.
        if (game.isMatchmaking() || !game.hasOpponent()) {
            this.state = DisplayState.Matchmaking;
        } else if (game.getCreatedByUserId() == game.getOpponentId()) {
            this.state = DisplayState.TheirMove;
        } else {
            this.state = DisplayState.YourMove;
        }
    }

    protected void applyMoves(List<Move> moves) {
        for (Move move : moves) {
            applyMove(move);
        }
    }

    protected void applyMove(Move move) {
        // OutOfSync is sticky: once it is set, later moves are still appended but never change the
        // state.
        if (this.state != DisplayState.OutOfSync) {
            // if this is first move for this game
            if (this.appliedMoves.size() == 0) {
                // the first move must have index 0
                if (move.getIndex() != 0) {
                    this.state = DisplayState.OutOfSync;
                    String outOfSynMessage = "Game " + move.getGameId() + " went out of sync while applying move. Reason:  " +
                            "First move index non-zero";
                    ServiceLocator.getAnalytics();
                    String[] description = {"Description", "Game went out of sync:" + outOfSynMessage};
                } else if (move.isTerminal()) {
                    // A terminal first move gives YouWon when the opponent made it, and TheyWon
                    // otherwise.
                    if (move.getUserId() == this.game.getOpponentId()) {
                        this.state = DisplayState.YouWon;
                    } else {
                        this.state = DisplayState.TheyWon;
                    }
                }else if (move.getUserId() == this.game.getOpponentId()) {
                    this.state = DisplayState.YourMove;
                } else {
                    this.state = DisplayState.TheirMove;
                }
            } else {
                // if not first index, validate correct move order
                Move previousMove = this.appliedMoves.get(this.appliedMoves.size() - 1);
                // Indices must rise by exactly one. After index 4, only index 5 is accepted; index
                // 6 or a repeated 4 sets OutOfSync.
                if (move.getIndex() != previousMove.getIndex() + 1) {
                    this.state = DisplayState.OutOfSync;
                    String outOfSynMessage = "Game " + move.getGameId() + " went out of sync while applying move. Reason:  " +
                            "Moves out of order";
                    ServiceLocator.getAnalytics();
                    String[] description = {"Description", "Game went out of sync:" + outOfSynMessage};
                } else {
                    //if this is a move expired
                    if (move.isMoveExpired()) {
                        if(move.getX2() == this.game.getOpponentId()) {
                            this.state = DisplayState.TheyWon;
                        } else {
                            this.state = DisplayState.YouWon;
                        }
                    } else if (move.isTerminal()) {
                        if(move.getUserId() == this.game.getOpponentId()) {
                            this.state = DisplayState.YouWon;
                        } else {
                            this.state = DisplayState.TheyWon;
                        }
                    } else if (move.isSkip()) {
                        this.state = DisplayState.Draw;
                    } else if (move.isResign()) {
                        this.state = DisplayState.DeclinedInvite;
                    } else if (move.getUserId() == this.game.getOpponentId()) {
                        this.state = DisplayState.YourMove;
                    } else {
                        this.state = DisplayState.TheirMove;
                    }
                }
            }
        }
        // The move is recorded even when it was rejected or the game is already out of sync.
        this.appliedMoves.add(move);
    }


    final public Context getContext() {
        return this.context;
    }

    @Override
    final public long getVersion() {
        if (this.game != null) {
            // The game id serves as the version; -1 is returned when there is no game.
            return this.game.getId();
        } else {
            return -1;
        }
    }

    /**
     * Pending moves are deduplicated by index only. If index 3 is already pending, a different
     * move with index 3 is dropped and the first one kept.
     */
    private synchronized void cachePendingMove(Move move) {
        // only add move if not already in pending moves
        for (Move pendingMove : this.pendingMoves) {
            if (move.getIndex() == pendingMove.getIndex()) {
                return;
            }
        }
        this.pendingMoves.add(move);
    }

    /**
     * Removes the first pending move with the same index and returns whether one was removed. Its
     * content is not compared.
     */
    private synchronized boolean removePendingMove(Move move) {
        Move pendingMove = null;
        for (Move pendingM : this.pendingMoves) {
            if (move.getIndex() == pendingM.getIndex()) {
                pendingMove = pendingM;
                break;
            }
        }
        if (pendingMove != null) {
            return this.pendingMoves.remove(pendingMove);
        }
        return false;
    }

    @Override
    final public synchronized MoveOutcome buildTopic(Move move, boolean animateIfPending) {
        Move previouslyApplied = null;
        // A move counts as already applied only when the list is longer than its index. With
        // indices 0–4 applied, index 3 is compared with position 3, while index 5 takes the
        // new-move branch.
        if (this.appliedMoves.size() > move.getIndex()) {
            previouslyApplied = this.appliedMoves.get(move.getIndex());
        }

        if (previouslyApplied != null) {
            boolean movesMatch = true;
            if (!(previouslyApplied.getX1() == move.getX1() && previouslyApplied.getX2() == move.getX2()
                    && previouslyApplied.getY1() == move.getY1() && previouslyApplied.getY2() == move.getY2()
                    && previouslyApplied.getPromoted() == move.getPromoted()
                    && previouslyApplied.getText().equals(move.getText()))) {
                movesMatch = false;
            }
            // if moves already applied match exactly, the move was previously applied, ie, ignore it
            if (movesMatch && previouslyApplied.getServerId() == move.getServerId()) {
                return MoveOutcome.DuplicateMove;

                // the matching move was applied locally before it had a server id
            } else if (ServiceLocator.getEventBus().isEnabled("cached_moves_chats") && movesMatch && previouslyApplied.getServerId() == -1) {
                // remove the previously applied move from the pending queue
                removePendingMove(previouslyApplied);
                return MoveOutcome.NewMove;

                // an unsaved move that differs from an applied one is ignored
            } else if (move.isUnsaved()) {
                Log.w("WFDefaultGameManager", "Move from client duplicates a move we already have - ignore the move.");
                Log.w("WFDefaultGameManager", previouslyApplied.toString());
                Log.w("WFDefaultGameManager", move.toString());
                return MoveOutcome.DuplicateMove;
            } else {
                Log.w("WFDefaultGameManager", "Move from server differs from our move - clear state and start over.");
                Log.w("WFDefaultGameManager", previouslyApplied.toString());
                Log.w("WFDefaultGameManager", move.toString());
                // else clear and reapply
                List<Move> newMoves = new ArrayList<Move>(getAppliedMoves().subList(0, move.getIndex()));
                newMoves.add(move);
                this.appliedMoves.clear();
                this.pendingMoves.clear();
                computeState();
                applyMoves(newMoves);
                return MoveOutcome.ReplacesExistingMoves;
            }
        } else {
            // move hasn't previously been applied
            // unsaved moves are cached as pending and only applied when requested
            if (move.isUnsaved()) {
                cachePendingMove(move);
                // && binds tighter than ||. The move is applied at once if animateIfPending is
                // set, or if the feature is enabled and the move's id is -1; otherwise it only
                // waits in the pending list.
                if (animateIfPending || ServiceLocator.getEventBus().isEnabled("cached_moves_chats") && move.getId() == -1) {
                    applyMove(move);
                }
            } else {
                applyMove(move);
                // A saved move supersedes any pending move with the same index.
                removePendingMove(move);
            }
            return MoveOutcome.NewMove;
        }
    }

    @Override
    final public User getLocalPlayer() {
        // The lookup is cached after the first call. When the creator id equals the opponent id,
        // the local player is fetched with getGame(opponentId); otherwise it is the current user.
        // getRemotePlayer uses the same test with the roles swapped.
        if (this.localPlayer == null) {
            if (this.game.getCreatedByUserId() == this.game.getOpponentId()) {
                this.localPlayer = com.meldelix.wfframework.ServiceLocator.getMainModel().getGame(this.game.getOpponentId());
            } else {
                this.localPlayer = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
            }
        }
        return this.localPlayer;
    }

    @Override
    final public User getRemotePlayer() {
        if (this.remotePlayer == null) {
            if (this.game.getCreatedByUserId() == this.game.getOpponentId()) {
                this.remotePlayer = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
            } else {
                this.remotePlayer = com.meldelix.wfframework.ServiceLocator.getMainModel().getGame(this.game.getOpponentId());
            }
        }
        return this.remotePlayer;
    }

    @Override
    final public void resolve() {
        // Compares object references and clears whichever cached player is currently the opponent,
        // so the next getter call fetches it again.
        if (getOpponent() == getLocalPlayer()) {
            this.localPlayer = null;
        } else {
            this.remotePlayer = null;
        }
    }

    @Override
    final public boolean isMyTurn() {
        return getBoard() == DisplayState.YourMove;
    }

    @Override
    final public User getCurrentPlayer() {
        // getCurrentPlayer and getOpponent always return opposite roles, chosen by the same
        // creator-equals-opponent test.
        if (this.game.getCreatedByUserId() == this.game.getOpponentId()) {
            return getRemotePlayer();
        } else {
            return getLocalPlayer();
        }
    }

    @Override
    final public User getOpponent() {
        if (this.game.getCreatedByUserId() == this.game.getOpponentId()) {
            return getLocalPlayer();
        } else {
            return getRemotePlayer();
        }
    }

    // returns if the current game is over - ie, the game is completed or canceled
    @Override
    public synchronized boolean isOver() {
        // Matchmaking, YourMove, TheirMove, OutOfSync and Unknown are not over.
        return getBoard() == DisplayState.DeclinedInvite || getBoard() == DisplayState.Hidden
                || getBoard() == DisplayState.Draw || getBoard() == DisplayState.YouWon
                || getBoard() == DisplayState.TheyWon;
    }

    @Override
    final public synchronized boolean isPending() {
        return getBoard() == DisplayState.YourMove;
    }

    private synchronized boolean isLastMoveResign() {
        // Reports whether the last applied move is terminal; false when no moves are applied.
        Move lastMove = getLastMove();
        if (lastMove != null) {
            return lastMove.isTerminal();
        } else {
            return false;
        }
    }

    private synchronized Move getLastMove() {
        if (this.appliedMoves == null || this.appliedMoves.size() <= 0) {
            return null;
        } else {
            return this.appliedMoves.get(this.appliedMoves.size() - 1);
        }
    }

    @Override
    final public synchronized Date getLastUpdate() {
        Move lastMove = getLastMove();
        if (lastMove != null) {
            // The last applied move's creation time, or null when there are none.
            return lastMove.getCreatedAt();
        } else {
            return null;
        }
    }

    @Override
    final public synchronized boolean isCompleted() {
        // True only for a game that: is not auto-move and not over; is your move; was never
        // started or matched by matchmaking; has no pending moves; and has exactly one applied
        // move.
        return !game.isAutoMove() && !isOver() && isPending() && !this.wasStarted && !this.game.isWasMatchmaking() && !isActive() && this.appliedMoves.size() == 1;
    }

    @Override
    final public boolean isSynced() {
        // getCurrentPlayer returns the local player unless the creator id equals the opponent id.
        // In that case this compares the local id with the remote player's id.
        return getLocalPlayer().getId() == getCurrentPlayer().getId();
    }

    @Override
    final public synchronized DisplayState getBoard() {
        return this.state;
    }

    @Override
    final public synchronized GameOutcome getOutcome() {
        // A declined invite is attributed by isSynced. A win state whose last move is terminal is
        // reported as a resignation. Matchmaking, YourMove, TheirMove, Hidden and Unknown return
        // null.
        if (this.state == DisplayState.DeclinedInvite) {
            return isSynced() ? GameOutcome.TheyDeclined : GameOutcome.YouDeclined;
        } else if (this.state == DisplayState.TheyWon) {
            return isLastMoveResign() ? GameOutcome.YouResigned : GameOutcome.TheyWon;
        } else if (this.state == DisplayState.YouWon) {
            return isLastMoveResign() ? GameOutcome.TheyResigned : GameOutcome.YouWon;
        } else if (this.state == DisplayState.Draw) {
            return GameOutcome.Draw;
        } else if (this.state == DisplayState.OutOfSync) {
            return GameOutcome.OutOfSync;
        }
        return null;
    }

    final public synchronized boolean hasNoMoves() {
        return getLastMove() == null;
    }

    // returns whether the game has pending moves
    @Override
    final public synchronized boolean isActive() {
        return this.pendingMoves.size() > 0;
    }

    // returns the first pending move, or null if there is none
    @Override
    final public synchronized Move getGame() {
        return this.pendingMoves.size() == 0 ? null : this.pendingMoves.get(0);
    }

    // marks the game as started
    @Override
    final public synchronized void advance() {
        this.wasStarted = true;
    }

    private synchronized List<Move> getAppliedMoves() {
        // Returns the live list, not a copy. buildTopic copies a sublist from it before clearing.
        return this.appliedMoves;
    }

    @Override
    public String getId() {
        String id = null;
        // game is done
        if (this.isOver()) {
            if (getBoard() == DisplayState.DeclinedInvite) {
                id = this.context.getString(StringIds.status_declined_invite);
            } else if (getBoard() == DisplayState.YouWon) {
                id = this.context.getString(StringIds.status_you_won);
            } else if (getBoard() == DisplayState.TheyWon) {
                id = this.context.getString(StringIds.status_they_won);
            } else if (getBoard() == DisplayState.Draw) {
                id = this.context.getString(StringIds.status_draw);
            }
        } else {
            // different status depending on if it is your move
            // or not
            if (this.isPending()) {
                id = this.context.getString(StringIds.status_your_move);
            } else {
                id = this.context.getString(StringIds.status_their_move);
            }
        }
        return id;
    }

    @Override
    public String getName() {
        return null;
    }
}
