/*
 * Replays a two-player tile word game from its server move list and exposes the resulting board,
 * racks, bag, scores and status to the UI. applyMoves resets all state from a generator seeded by
 * the game, deals seven tiles to each rack, and then passes every move through applyMove.
 * applyMove converts each move with cachePendingMove, checks it, updates racks, bag, board and
 * scores, detects the end of the game and sets the display state. findTiles, countMatching,
 * hasTile and validateWords are shared by replay, by getTileState for a move the user is building,
 * and by the background best-move search in setListener. getId turns the last applied move into a
 * status line.
 */
package com.meldelix.words_intl.suggestions;

import android.content.Context;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.SeededRandom;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.DefaultGameManager;
import com.meldelix.wfframework.appmodel.GameOutcome;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.LetterBag;
import com.meldelix.words_intl.board.MoveType;
import com.meldelix.words_intl.board.MoveResult;
import com.meldelix.words_intl.board.PlacedTile;
import com.meldelix.words_intl.board.WordTile;
import com.meldelix.words_intl.board.Square;
import com.meldelix.words_intl.board.Tile;
import com.meldelix.words_intl.board.TileRack;
import com.meldelix.words_intl.board.TileTypeList;
import com.meldelix.words_intl.board.Turn;
import com.meldelix.words_intl.board.ValidationStatus;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.dictionary.DictionaryLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;

/**
 * Holds the whole replayed game. Most accessors are synchronized on the instance, and the search
 * thread in setListener takes the same lock in short blocks, so reads never see a move applied
 * halfway.
 */
public final class DefaultWordsGameManager extends DefaultGameManager implements MatchState
{
    private String playerId;
    /**
     * Tile counts keyed by tile info. computeState fills this from the bag and one rack, reusing
     * the map after its first creation.
     */
    private Map<com.meldelix.wfframework.tiles.Tile, Integer> tileCounts;
    /**
     * The word that getId reports for the most recent word submit: the one pickTile chose from
     * tiles.
     */
    private Word currentTile;
    private List<Word> tiles;
    /**
     * Points scored by the most recent word submit. It is kept apart from the running totals,
     * localScore and remoteScore.
     */
    private int score;
    private boolean friendsMode;
    private boolean gameOver;
    private boolean highEngagement;
    private boolean lowEngagement;
    /**
     * Number of tiles in the most recent swap. getId uses it to pick the plural form of the
     * swapped-tiles text.
     */
    private int level;
    /**
     * Set only by markLapsed. Once set, getId shows the lapser text ahead of any move status.
     */
    private boolean lapsed;
    private long timestamp;

    /**
     * Package-private, unlike the other fields. getLastMove returns this same instance, not a
     * copy.
     */
    Board board;

    private SeededRandom random;
    /**
     * Converted moves that applied without error, in order. Replay appends a move only after all
     * of its checks and state changes succeed, so the end-game rule reads only completed moves
     * here.
     */
    private List<com.meldelix.words_intl.board.Move> moves;
    private LetterBag tileBag;
    /**
     * True while the rack in localRack is the one that moves. applyMove flips it after each move
     * that does not end the game.
     */
    private boolean localTurn;
    private TileRack localRack, remoteRack;
    private int localScore, remoteScore;
    private boolean localWon, remoteWon;

    public DefaultWordsGameManager(Context context, Game game, List<Move> appliedMoves, List<Move> pendingMoves)
    {
        super(context, game, appliedMoves, pendingMoves);
    }

    @Override
    protected final synchronized void applyMoves(final List<Move> allMoves)
    {
        // Replay must give the same result every time, so every piece of state is rebuilt here
        // rather than carried over from an earlier replay.
        playerId = game.getGameData();
        // The seed comes from the game, so the same move list always draws the same tiles. Any
        // change to the number or order of draw calls changes every later rack.
        random = new SeededRandom(game.getRandomSeed());
        moves = new ArrayList<com.meldelix.words_intl.board.Move>();
        tileBag = new LetterBag();
        board = new Board();

        localRack = new TileRack();
        remoteRack = new TileRack();
        // The local rack is dealt before the remote rack. Swapping these two loops would give each
        // player the other's opening tiles.
        for (int i = 0; i < 7; i++)
        {
            Tile d = tileBag.draw(random);
            localRack.addTile(d);
        }
        for (int i = 0; i < 7; i++)
        {
            Tile d = tileBag.draw(random);
            remoteRack.addTile(d);
        }

        localTurn = true;
        localScore = 0;
        remoteScore = 0;
        localWon = false;
        remoteWon = false;
        gameOver = false;
        highEngagement = false;
        lowEngagement = false;
        level = 0;
        currentTile = null;
        score = 0;
        friendsMode = false;
        tiles = null;


        // Moves are applied strictly in list order. A move that fails sets OutOfSync, and every
        // later move is then only recorded.
        for (Move move : allMoves)
        {
            applyMove(move);
        }
    }

    /**
     * Turns a raw move into a board Move. X1 of 97 maps to DeclineInvite, 96 or 100 to GameOver,
     * and 99 to Resign. X1 of 101 maps to SwapTiles, and any other value is a placement starting
     * at (X1, Y1).
     */
    @Override
    public final com.meldelix.words_intl.board.Move cachePendingMove(final Move move)
    {
        // Special moves are chosen by reserved X1 codes. Any other X1 is a starting column or row,
        // read from the move text.
        com.meldelix.words_intl.board.Move m = null;
        if (move.getX1() == 97)
        {
            m = new com.meldelix.words_intl.board.Move(MoveType.DeclineInvite, null);
        }
        else if (move.getX1() == 96 || move.getX1() == 100)
        {
            m = new com.meldelix.words_intl.board.Move(MoveType.GameOver, null);
        }
        else if (move.getX1() == 99)
        {
            m = new com.meldelix.words_intl.board.Move(MoveType.Resign, null);
        }
        else
        {
            final List<PlacedTile> tiles = new ArrayList<PlacedTile>();
            // Placement runs down a column only when X1 equals X2 and Y1 differs from Y2. A
            // single-square move, where both pairs match, is treated as horizontal.
            final boolean horz = !(move.getX1() == move.getX2() && (move.getY1() != move.getY2() || move.getX1() != move.getX2()));
            int x = move.getX1(), y = move.getY1();
            // The text is a comma-separated list of tile values. For example, "5,*,12" going
            // across from x=3 puts tile 5 at x=3, skips x=4, and puts tile 12 at x=5.
            final String[] parts = move.getText().split(",");
            for (int i = 0; i < parts.length; i++)
            {
                final String tile = parts[i];
                // Empty parts, such as one left by a trailing comma, are ignored and do not move
                // the cursor.
                if (tile.length() == 0) continue;
                // A "*" advances the cursor without adding a tile, so gaps between new tiles keep
                // their spacing.
                if (tile.equals("*"))
                {
                    if (horz)
                        x++;
                    else
                        y++;
                }
                else
                {
                    // A part that is not a number throws NumberFormatException here. During
                    // replay, applyMove catches it and marks the game OutOfSync.
                    final int tileValue = Integer.parseInt(tile);
                    String blank = null;
                    // For a blank tile outside a swap, the next part holds the chosen letter and
                    // is consumed here, so it is never read as a tile value.
                    if (LetterBag.instance.findByValue(tileValue).isBlank() && move.getX1() != 101)
                        blank = parts[++i].toUpperCase();
                    final PlacedTile pt = new PlacedTile(tileValue, x, y, blank);
                    tiles.add(pt);
                    if (horz)
                        x++;
                    else
                        y++;
                }
            }
            // A swap keeps its tile list, which applyMove uses as the tiles to return. A placement
            // with no tiles becomes SkipTurn.
            m = move.getX1() == 101 ?
                new com.meldelix.words_intl.board.Move(MoveType.SwapTiles, tiles) :
                new com.meldelix.words_intl.board.Move((tiles.size() == 0 ? MoveType.SkipTurn : MoveType.WordSubmit), tiles);
        }
        return m;
    }

    @Override
    protected final synchronized void applyMove(final Move originalMove)
    {
        // Once out of sync, moves are only recorded, without replay. This keeps appliedMoves
        // complete while leaving board and racks as they were at the failure.
        if (state == DisplayState.OutOfSync)
        {
            Log.w("DefaultWordsGameManager", "Adding move to game that is out of sync.");
            appliedMoves.add(originalMove);
        }
        else
        {
            try
            {
                final com.meldelix.words_intl.board.Move move = cachePendingMove(originalMove);

                if (move.getType() == MoveType.WordSubmit)
                {
                    // The hash is taken before any tile of this move is placed, so it must stay
                    // ahead of the placement loop below.
                    if (board.computeHash(move) != originalMove.getChecksum())
                    {
                        Log.w("DefaultWordsGameManager", "ChecksumA: " + board.computeHash(move));
                        Log.w("DefaultWordsGameManager", "ChecksumB: " + originalMove.getChecksum());
                        Log.w("DefaultWordsGameManager", "WFMove Causing Checksum Failure: " + originalMove);
                        Log.w("DefaultWordsGameManager", "WordsMove Causing Checksum Failure: " + move);
                        throw new IllegalStateException("Invalid move: Checksums do not match.");

                    }
                    // Each new tile must come out of the moving player's rack. A missing tile
                    // aborts the move before scoring, but tiles already placed by this loop stay
                    // on the board.
                    for (PlacedTile tile : move.getTiles())
                    {
                        Tile d;
                        if (localTurn)
                        {
                            d = localRack.removeTileById(tile.getValue());
                        }
                        else
                        {
                            d = remoteRack.removeTileById(tile.getValue());
                        }

                        if (d == null)
                            throw new IllegalStateException("Invalid move: Tile could not be found in player's rack.");
                        board.placeTile(tile.getRow(), tile.getColumn(), d, tile.getBlankLetter());
                    }

                    // Compacting the rack before refilling lets new tiles fill the gaps that the
                    // played tiles left.
                    if (localTurn)
                        localRack.compact();
                    else
                        remoteRack.compact();

                    final int count = move.getTiles().size();
                    // Refill draws one tile per tile played and stops early when the bag empties.
                    // For example, playing 4 tiles with 2 left in the bag adds only 2.
                    for (int i = 0; i < count && tileBag.size() != 0; i++)
                    {
                        if (localTurn)
                        {
                            localRack.addTile(tileBag.draw(random));
                        }
                        else
                            remoteRack.addTile(tileBag.draw(random));
                    }
                }
                else if (move.getType() == MoveType.SwapTiles)
                {
                    final int count = move.getTiles().size();
                    // Only as many tiles as the bag holds are swapped. With 2 in the bag and 3
                    // offered, only the first 2 listed tiles are exchanged and the third stays in
                    // the rack.
                    final int drawCount = tileBag.size() < count ? tileBag.size() : count;
                    final List<Tile> playedTiles = new ArrayList<Tile>(drawCount);
                    // Replacements are drawn before any offered tile goes back into the bag, so a
                    // player never draws back a tile they just returned.
                    for (int i = 0; i < drawCount; i++)
                    {
                        final Tile d = tileBag.draw(random);
                        playedTiles.add(d);
                    }

                    for (int i = 0; i < drawCount; i++)
                    {
                        final PlacedTile pt = move.getTiles().get(i);
                        final Tile d = playedTiles.get(i);

                        if (localTurn)
                        {
                            final Tile dPlayed = localRack.removeTileById(pt.getValue());
                            if (dPlayed == null)
                                throw new IllegalStateException("Invalid move: Tile could not be found in player's rack.");
                            tileBag.add(dPlayed);
                            localRack.addTile(d);
                        }
                        else
                        {
                            final Tile dPlayed = remoteRack.removeTileById(pt.getValue());
                            if (dPlayed == null)
                                throw new IllegalStateException("Invalid move: Tile could not be found in player's rack.");
                            tileBag.add(dPlayed);
                            remoteRack.addTile(d);
                        }
                    }
                }
                else if (move.getType() == MoveType.DeclineInvite)
                {
                    gameOver = true;
                }
                else if (move.getType() == MoveType.Resign)
                {
                    gameOver = true;
                    // The local seat is the creator's; whoever sent the resign loses, in turn or not.
                    if (originalMove.getUserId() == game.getCreatedByUserId())
                        remoteWon = true;
                    else
                        localWon = true;
                }
                else if (move.getType() == MoveType.GameOver)
                {
                    // A GameOver move after a resign or an end-game finish leaves the winner flags
                    // as they are. Equal scores set neither flag, and the result shows as a draw.
                    if (!gameOver)
                    {
                        gameOver = true;
                        if (localScore > remoteScore)
                            localWon = true;
                        else if (localScore < remoteScore)
                            remoteWon = true;
                    }
                }

                // Scoring runs after the tiles are on the board. findTiles checks the move before
                // the board, so this move's tiles are still marked new.
                if (move.getType() == MoveType.WordSubmit)
                {
                    final List<Word> play = findTiles(move);
                    final int score = countMatching(play, move);
                    if (localTurn)
                        localScore += score;
                    else
                        remoteScore += score;
                    // friendsMode, tiles, currentTile and score describe only the latest word
                    // submit. Every other move clears friendsMode but leaves the other three in
                    // place.
                    friendsMode = true;
                    tiles = play;
                    currentTile = pickTile(tiles);
                    this.score = score;
                }
                else
                    friendsMode = false;

                if (move.getType() == MoveType.SwapTiles)
                {
                    lowEngagement = true;
                    level = move.getTiles().size();
                }
                else
                    lowEngagement = false;

                if (move.getType() == MoveType.SkipTurn)
                    highEngagement = true;
                else
                    highEngagement = false;

                // End game by out/draw
                boolean endGame = false;
                // There are two end conditions: the bag and the mover's rack are both empty, or
                // three skips or swaps in a row once someone has scored.
                if (!gameOver)
                {
                    if (tileBag.size() == 0)
                    {
                        if (localTurn && localRack.getTileCount() == 0)
                            endGame = true;
                        else if (!localTurn && remoteRack.getTileCount() == 0)
                            endGame = true;
                    }

                    // The current move has not yet been added to moves, so the two entries read
                    // here are the two moves before it. Together they make three in a row.
                    if ((move.getType() == MoveType.SkipTurn || move.getType() == MoveType.SwapTiles) && moves.size() >= 2)
                    {
                        final com.meldelix.words_intl.board.Move lastMove = moves.get(moves.size() - 1);
                        final com.meldelix.words_intl.board.Move secondMove = moves.get(moves.size() - 2);

                        final boolean anyNotSkipped = (lastMove.getType() != MoveType.SkipTurn && lastMove.getType() != MoveType.SwapTiles) || (secondMove.getType() != MoveType.SkipTurn && secondMove.getType() != MoveType.SwapTiles);

                        if (!anyNotSkipped && (localScore > 0 || remoteScore > 0))
                            endGame = true;
                    }
                }
                if (endGame)
                {
                    int prevLocal = localScore;
                    int prevRemote = remoteScore;

                    final int localLeft = localRack.getTotalValue();
                    final int remoteLeft = remoteRack.getTotalValue();

                    // Whoever emptied their rack gains the opponent's rack value, and the opponent
                    // loses it. For example, 300 against 280 with 10 points left on the remote
                    // rack becomes 310 against 270. If neither rack is empty, each side loses its
                    // own rack value.
                    if (localRack.getTileCount() == 0)
                    {
                        localScore += remoteLeft;
                        remoteScore -= remoteLeft;
                    }
                    else if (remoteRack.getTileCount() == 0)
                    {
                        localScore -= localLeft;
                        remoteScore += localLeft;
                    }
                    else
                    {
                        localScore -= localLeft;
                        remoteScore -= remoteLeft;
                    }

                    if (localScore > remoteScore)
                        localWon = true;
                    else if (localScore < remoteScore)
                        remoteWon = true;
                    else
                    {
                        // When the adjusted totals tie, the lead before the adjustment decides the
                        // winner. If that was also tied, the game is a draw.
                        if (prevLocal > prevRemote)
                            localWon = true;
                        else if (prevLocal < prevRemote)
                            remoteWon = true;
                    }
                    gameOver = true;
                }

                // A game already in a final display state keeps it, and the turn is not flipped
                // again.
                if (state != DisplayState.DeclinedInvite && state != DisplayState.Hidden && state != DisplayState.TheyWon
                        && state != DisplayState.YouWon && state != DisplayState.Draw)
                {
                    // Game Over
                    if (gameOver)
                    {
                        if (move.getType() == MoveType.DeclineInvite)
                            state = DisplayState.DeclinedInvite;
                        else if (move.getType() == MoveType.Resign || move.getType() == MoveType.WordSubmit || move.getType() == MoveType.SkipTurn || move.getType() == MoveType.SwapTiles || move.getType() == MoveType.GameOver)
                        {
                            // Results are recorded from the local seat's view. When isSynced() is
                            // false the meaning is mirrored, so YouWon and TheyWon swap, as
                            // YourMove and TheirMove do below.
                            if (localWon)
                            {
                                if (isSynced())
                                    state = DisplayState.YouWon;
                                else
                                    state = DisplayState.TheyWon;
                            }
                            else if (remoteWon)
                            {
                                if (isSynced())
                                    state = DisplayState.TheyWon;
                                else
                                    state = DisplayState.YouWon;
                            }
                            else
                            {
                                state = DisplayState.Draw;
                            }
                        }
                    }
                    else
                    {
                        localTurn = !localTurn;
                        if (localTurn)
                        {
                            if (!isSynced())
                                state = DisplayState.TheirMove;
                            else
                                state = DisplayState.YourMove;
                        }
                        else
                        {
                            if (isSynced())
                                state = DisplayState.TheirMove;
                            else
                                state = DisplayState.YourMove;
                        }
                    }
                }
                // These are reached only when every step above succeeded. A move that throws is
                // left out of both lists.
                moves.add(move);
                appliedMoves.add(originalMove);
            }
            catch (Throwable t)
            {
                // Any failure in conversion, checksum, rack lookup or scoring lands here.
                // OutOfSync then routes every later applyMove call to the record-only branch.
                state = DisplayState.OutOfSync;

                final String description = "Game " + originalMove.getGameId() + " went out of sync while applying move. Reason:  " + t.getLocalizedMessage();
                Log.e("DefaultWordsGameManager", description, t);
                ServiceLocator.getAnalytics();
                final String[] details = {"Description", "Game went out of sync:" + description};
            }
        }
    }

    @Override
    public final void computeState()
    {
        // The map is created once and cleared on later calls, so counts never build up across
        // calls.
        if (tileCounts == null)
        {
            tileCounts = new HashMap<com.meldelix.wfframework.tiles.Tile, Integer>(TileTypeList.getTileTypeCount());
        }
        else tileCounts.clear();
        final List<Tile> available = getAppliedMoves().getTiles();


        // If isMyTurn() is true, the remote rack is counted when isMyTurn2() is also true, and
        // otherwise the local rack. If it is false, isSynced() picks the remote rack when true,
        // and otherwise the local rack.
        final List<Tile> players = isMyTurn() ?
                (isMyTurn2() ?
                        getBoard2().getTiles() :
                        getBoardView().getTiles()) :
                (isSynced() ? getBoard2().getTiles() : getBoardView().getTiles());

        addTileCounts(available, tileCounts);
        addTileCounts(players, tileCounts);
    }

    private static void addTileCounts(final List<Tile> tiles, final Map<com.meldelix.wfframework.tiles.Tile, Integer> tileCounts)
    {
        // A null list or map adds nothing and does not throw.
        if (tiles == null || tileCounts == null) return;

        Integer count = 0;
        for (Tile availableTile : tiles)
        {
            // Tiles are grouped by getInfo(), so separate tiles with the same info raise one
            // shared count.
            count = tileCounts.get(availableTile.getInfo());

            if (count == null)
                tileCounts.put(availableTile.getInfo(), 1);
            else
                tileCounts.put(availableTile.getInfo(), count + 1);
        }
    }

    @Override
    public final Word pickTile(final List<Word> words)
    {
        // Returns the word with the larger getPlacedTiles() list. The >= keeps the earlier word on
        // a tie, and an empty list gives null.
        Word z = null;
        for (Word w : words)
        {
            if (z == null)
                z = w;
            else
                z = (z.getPlacedTiles().size() >= w.getPlacedTiles().size()) ? z : w;
        }
        return z;
    }

    @Override
    public final List<Word> findTiles(final com.meldelix.words_intl.board.Move move)
    {
        // Finds the main word along the line of the move, plus every cross word through each new
        // tile. Runs of one tile are not words.
        if (move.getType() != MoveType.WordSubmit)
            throw new IllegalArgumentException("Cannot calculate words from a non words submit move.");
        final List<Word> words = new ArrayList<Word>();
        final int tileCount = move.getTiles().size();
        if (tileCount == 0) return words;


        final PlacedTile pt1 = move.getTiles().get(0);
        final PlacedTile ptN = move.getTiles().get(move.getTiles().size() - 1);
        // A single tile is both singleCol and singleRow. Then the column block adds the vertical
        // word and the row block adds the horizontal word, and both cross-word loops are skipped.
        final boolean singleCol = pt1.getColumn() == ptN.getColumn();
        final boolean singleRow = pt1.getRow() == ptN.getRow();
        int x = pt1.getColumn();
        int y = pt1.getRow();

        if (singleCol)
        {
            // Get contiguous tiles up and down
            final List<WordTile> verticalTiles = new ArrayList<WordTile>();

            // Walks up from the first tile across board tiles or new tiles, to the first square of
            // the column run.
            while ((y - 1 >= 0) && (board.getSquare(y - 1, x).getTile() != null || move.containsTileAt(y - 1, x)))
                y--;

            // Collects the run downwards until the first square with neither kind of tile. The
            // board is 15 squares per side.
            for (int i = y; i < 15; i++)
            {
                Square sq = board.getSquare(i, x);

                if (sq.hasTile() || move.containsTileAt(i, x))
                {
                    int tileValue;
                    String blank;
                    boolean isNew;
                    // Checking the move first marks a square as new even when the board holds a
                    // tile there too, as it does while replay scores a move it has already placed.
                    if (move.containsTileAt(i, x))
                    {
                        tileValue = move.getTileAt(i, x).getValue();
                        blank = move.getTileAt(i, x).getBlankLetter();
                        isNew = true;
                    }
                    else
                    {
                        isNew = false;
                        tileValue = sq.getTile().getValue();
                        blank = sq.getLetter();
                    }

                    final WordTile pt2 = new WordTile(tileValue, i, x, isNew, blank);
                    verticalTiles.add(pt2);
                }
                else break;
            }

            if (verticalTiles.size() > 1)
            {
                final Word w = new Word(verticalTiles);
                words.add(w);
            }

            // For a vertical play, each new tile may form a horizontal cross word. A tile with no
            // horizontal neighbours gives a run of one and is dropped.
            if (!singleRow)
            {
                // Get contiguous tiles left and right
                for (PlacedTile tile : move.getTiles())
                {
                    x = tile.getColumn();
                    y = tile.getRow();

                    while ((x - 1 >= 0) && (board.getSquare(y, x - 1).getTile() != null || move.containsTileAt(y, x - 1)))
                        x--;

                    final List<WordTile> horizontalTiles = new ArrayList<WordTile>();
                    for (int i = x; i < 15; i++)
                    {
                        Square sq = board.getSquare(y, i);
                        if (sq.hasTile() || move.containsTileAt(y, i))
                        {
                            int tileValue;
                            String blank;
                            boolean isNew;
                            if (move.containsTileAt(y, i))
                            {
                                tileValue = move.getTileAt(y, i).getValue();
                                blank = move.getTileAt(y, i).getBlankLetter();
                                isNew = true;
                            }
                            else
                            {
                                isNew = false;
                                tileValue = sq.getTile().getValue();
                                blank = sq.getLetter();
                            }

                            final WordTile pt2 = new WordTile(tileValue, y, i, isNew, blank);
                            horizontalTiles.add(pt2);
                        }
                        else break;
                    }

                    if (horizontalTiles.size() > 1)
                    {
                        Word w = new Word(horizontalTiles);
                        words.add(w);
                    }
                }
            }
        }
        // Mirrors the column block for a horizontal play. Here the row word is the main word, and
        // the cross words run vertically.
        if (singleRow)
        {
            // Get contiguous tiles left and right
            final List<WordTile> horizontalTiles = new ArrayList<WordTile>();
            x = pt1.getColumn();
            y = pt1.getRow();

            // Walks left across board tiles or new tiles to the start of the row run.
            while ((x - 1 >= 0) && (board.getSquare(y, x - 1).getTile() != null || move.containsTileAt(y, x - 1)))
                x--;

            for (int i = x; i < 15; i++)
            {
                Square sq = board.getSquare(y, i);

                if (sq.hasTile() || move.containsTileAt(y, i))
                {
                    int tileValue;
                    String blank;
                    boolean isNew;
                    if (move.containsTileAt(y, i))
                    {
                        tileValue = move.getTileAt(y, i).getValue();
                        blank = move.getTileAt(y, i).getBlankLetter();
                        isNew = true;
                    }
                    else
                    {
                        isNew = false;
                        tileValue = sq.getTile().getValue();
                        blank = sq.getLetter();
                    }

                    final WordTile pt2 = new WordTile(tileValue, y, i, isNew, blank);
                    horizontalTiles.add(pt2);
                }
                else break;
            }

            if (horizontalTiles.size() > 1)
            {
                Word w = new Word(horizontalTiles);
                words.add(w);
            }

            if (!singleCol)
            {
                // Get contiguous tiles up and down
                for (PlacedTile tile : move.getTiles())
                {
                    x = tile.getColumn();
                    y = tile.getRow();

                    while ((y - 1 >= 0) && (board.getSquare(y - 1, x).getTile() != null || move.containsTileAt(y - 1, x)))
                        y--;

                    final List<WordTile> verticalTiles = new ArrayList<WordTile>();
                    for (int i = y; i < 15; i++)
                    {
                        Square sq = board.getSquare(i, x);
                        if (sq.hasTile() || move.containsTileAt(i, x))
                        {
                            int tileValue;
                            String blank;
                            boolean isNew;
                            if (move.containsTileAt(i, x))
                            {
                                tileValue = move.getTileAt(i, x).getValue();
                                blank = move.getTileAt(i, x).getBlankLetter();
                                isNew = true;
                            }
                            else
                            {
                                isNew = false;
                                tileValue = sq.getTile().getValue();
                                blank = sq.getLetter();
                            }

                            final WordTile pt2 = new WordTile(tileValue, i, x, isNew, blank);
                            verticalTiles.add(pt2);
                        }
                        else break;
                    }

                    if (verticalTiles.size() > 1)
                    {
                        Word w = new Word(verticalTiles);
                        words.add(w);
                    }
                }
            }
        }

        return words;
    }

    @Override
    public final int countMatching(final List<Word> tiles, final com.meldelix.words_intl.board.Move m)
    {
        // The move score is the sum of all word scores, plus 35 when all seven rack tiles are
        // used. For example, words of 12 and 8 with seven tiles score 55.
        int count = 0;
        for (Word w : tiles)
            count += w.getScore();
        if (m.getTiles().size() == 7)
            count += 35;
        return count;
    }

    private static boolean validateWords(final List<Word> tiles, final List<Word> valid, final List<Word> invalid)
    {
        // Verify words exist in the dictionary
        boolean allValid = true;
        // Sorts each word into the valid or invalid list when that list is not null. The return is
        // true only if every word is in the dictionary, so an empty list returns true.
        for (Word word : tiles)
        {
            final String txt = word.getWordText();
            boolean isValid = DictionaryLoader.getInstance().isValidWord(txt);
            if (!isValid)
            {
                if (invalid != null)
                    invalid.add(word);
                allValid = false;
            }
            else if (valid != null)
                valid.add(word);

            // An analytics event is counted for every word checked, valid or not, including each
            // candidate tried by the best-move search.
            ServiceLocator.getAnalytics().countEvent("client_performance_tracking", "move_made", isValid ? "valid" : "invalid", txt, null, null, null);
        }
        return allValid;
    }

    @Override
    public final boolean hasTile(final com.meldelix.words_intl.board.Move move)
    {
        // Checks placement only, not words. Tiles must share a line and form a single run with
        // board tiles, must not sit on occupied squares, and must touch the board or, on an empty
        // board, cover the centre square (7,7).
        if (move.getTiles().size() == 0) return false;

        final PlacedTile pt1 = move.getTiles().get(0);
        boolean allColumn = true;
        boolean allRow = true;
        // Despite the names, allColumn stays true while all rows match and allRow while all
        // columns match. A single tile keeps both true.
        for (int i = 1; i < move.getTiles().size(); i++)
        {
            final PlacedTile pt2 = move.getTiles().get(i);
            if (pt2.getColumn() != pt1.getColumn())
                allRow = false;

            if (pt2.getRow() != pt1.getRow())
                allColumn = false;

            if (!allColumn && !allRow)
                return false;
        }

        int x;
        int y;
        int direct = 0;
        boolean attached = false;
        if (allColumn)
        {
            x = pt1.getColumn();
            y = pt1.getRow();
            // Walks right from the first tile. Board tiles are stepped over, and new tiles are
            // counted in direct, until a square with neither ends the run.
            while (x < 15)
            {
                if (board.getSquare(y, x).getTile() != null)
                {
                    if (move.containsTileAt(y, x))
                        return false;
                    x++;
                }
                else if (move.containsTileAt(y, x))
                {
                    direct++;
                    if (hasNeighbor(y, x))
                        attached = true;
                    x++;
                }
                else break;
            }
        }
        else if (allRow)
        {
            x = pt1.getColumn();
            y = pt1.getRow();
            while (y < 15)
            {
                if (board.getSquare(y, x).getTile() != null)
                {
                    if (move.containsTileAt(y, x))
                        return false;
                    y++;
                }
                else if (move.containsTileAt(y, x))
                {
                    direct++;
                    if (hasNeighbor(y, x))
                        attached = true;
                    y++;
                }
                else break;
            }
        }
        // direct covers only new tiles met in the run after the first tile. A tile before it, or
        // past a gap, leaves the count short. For example, two tiles at (7,7) and (7,8) on an
        // empty board give direct 2 and return true.
        if (direct == move.getTiles().size())
        {
            if (attached)
                return true;
            else if (!board.hasAnyTile())
                return move.containsTileAt(7, 7);
        }
        return false;
    }

    private boolean hasNeighbor(final int row, final int col)
    {
        boolean neighbor;
        // Checks only the four orthogonal squares, bounded to rows and columns 0 to 14. Diagonal
        // tiles do not count as touching.
        neighbor = row - 1 >= 0 && board.hasTile(row - 1, col);
        neighbor = neighbor || (row + 1 < 15 && board.hasTile(row + 1, col));
        neighbor = neighbor || (col - 1 >= 0 && board.hasTile(row, col - 1));
        neighbor = neighbor || (col + 1 < 15 && board.hasTile(row, col + 1));
        return neighbor;
    }

    @Override
    public final synchronized void checkLastMoveResign()
    {
        // Shuffles one rack, picked from isMyTurn(), then localTurn or isSynced(), in the same way
        // that computeState picks the rack it counts.
        final TileRack rack = isMyTurn() ? (localTurn ? getBoardView() : getBoard2()) : (isSynced() ? getBoardView() : getBoard2());
        rack.shuffle();
    }

    @Override
    public final synchronized MoveResult getTileState(final com.meldelix.words_intl.board.Move move)
    {
        // Validation runs in a fixed order: placement, then word finding, then dictionary, then
        // score. findTiles assumes a line-shaped move, so it runs only after hasTile passes.
        if (move.getType() != MoveType.WordSubmit)
            throw new IllegalArgumentException("Valid move can only be called with word submit moves.");

        if (!hasTile(move))
            return new MoveResult(ValidationStatus.InvalidPlacement, null, null, 0);

        final List<Word> words = findTiles(move);
        // A correctly placed single tile that joins no other tile forms no word, and is reported
        // as InvalidWord rather than as a placement error.
        if (words.size() == 0)
            return new MoveResult(ValidationStatus.InvalidWord, null, null, 0);

        final List<Word> valid = new ArrayList<Word>();
        final List<Word> invalid = new ArrayList<Word>();
        final boolean allWords = validateWords(words, valid, invalid);
        if (!allWords)
            return new MoveResult(ValidationStatus.InvalidWord, valid, invalid, 0);

        // The score counts only the valid list, which at this point holds every word found.
        final int score = countMatching(valid, move);
        return new MoveResult(ValidationStatus.Valid, valid, invalid, score);
    }

    @Override
    public final synchronized Board getLastMove()
    {
        return board;
    }

    @Override
    public final synchronized LetterBag getAppliedMoves()
    {
        return tileBag;
    }

    @Override
    public final synchronized TileRack getBoardView()
    {
        return localRack;
    }

    @Override
    public final synchronized TileRack getBoard2()
    {
        return remoteRack;
    }

    @Override
    public final synchronized int getMoveCount()
    {
        // Returns the local running total, including any end-game adjustment.
        return localScore;
    }

    @Override
    public final synchronized int getTurnCount()
    {
        // Returns the remote running total, including any end-game adjustment.
        return remoteScore;
    }

    @Override
    public final synchronized Word getCurrentTile()
    {
        return currentTile;
    }

    @Override
    public final synchronized List<Word> getTiles()
    {
        return tiles;
    }

    @Override
    public final synchronized int getScore()
    {
        return score;
    }

    @Override
    public final synchronized boolean isFriendsMode()
    {
        return friendsMode;
    }

    @Override
    public final synchronized boolean isOver()
    {
        // isOver and isFinished both report the same gameOver flag.
        return gameOver;
    }

    @Override
    public final synchronized boolean isFinished()
    {
        return gameOver;
    }

    @Override
    public final synchronized boolean isHighEngagement()
    {
        return highEngagement;
    }

    @Override
    public final synchronized boolean isLowEngagement()
    {
        return lowEngagement;
    }

    @Override
    public final synchronized int getLevel()
    {
        return level;
    }

    private synchronized boolean hasMoves()
    {
        return moves.size() > 0;
    }

    @Override
    public final synchronized boolean isMyTurn2()
    {
        return localTurn;
    }

    @Override
    public final synchronized com.meldelix.words_intl.board.Move getPlayer()
    {
        com.meldelix.words_intl.board.Move move = null;
        // Searches from the newest move back and returns the latest word submit. If there is none,
        // it returns null.
        int i = moves.size() - 1;
        while (i >= 0)
        {
            if (moves.get(i).getType() == MoveType.WordSubmit)
            {
                move = moves.get(i);
                break;
            }
            else
                i--;
        }
        return move;
    }

    @Override
    public final synchronized int getRound()
    {
        return moves.size();
    }

    @Override
    public final synchronized void setScores(int old, int _new)
    {
        moveRackTile(true, old, _new);
    }

    @Override
    public final synchronized void setCounts(int old, int _new)
    {
        moveRackTile(false, old, _new);
    }

    private synchronized void moveRackTile(final boolean local, final int old, final int _new)
    {
        // Reorders a tile within the local or the remote rack. An id not found in that rack leaves
        // the rack unchanged.
        final TileRack rack = local ? getBoardView() : getBoard2();

        final Tile d = rack.getTileById(old);
        if (d != null)
            rack.moveTile(old, _new);
    }

    private String getPlayerLabel()
    {
        final String playerLabel;
        // Names the player who made the last applied move. If localTurn is true now, that was the
        // remote player. Before any move it returns null.
        if (!hasMoves())
            playerLabel = null;
        else
        {
            User playerCandidate;
            if (isMyTurn2())
                playerCandidate = getRemotePlayer();
            else
                playerCandidate = getLocalPlayer();
            String playerName = playerCandidate.getName();
            // Non-friends are shown by their preferred name, and friends by their plain name.
            if (isEligible(playerCandidate))
                playerName = playerCandidate.getPreferredName();
            playerLabel = playerName;

        }
        return playerLabel;
    }

    @Override
    public final boolean isEligible(User r)
    {
        // True for any user that the registry does not list as a friend.
        return !ComponentLocator.getRegistry().isFriend(r);
    }

    @Override
    public final String getId()
    {
        String id = null;
        // Move status is shown while the game is still running or when isMyTurn() is true.
        // Otherwise the final display state picks the result text.
        if (!isOver() || isMyTurn())
        {
            if (lapsed)
            {
                String text = getOpponent().getPreferredName();
                id = getContext().getString(R.string.txt_status_lapser_ux_v4, text);
            }
            else if (!hasNoMoves())
            {
                String pl;
                if (isHighEngagement())
                {
                    pl = getPlayerLabel();
                    try
                    {
                        // The label is passed to getString and the result is then formatted again.
                        // A missing argument falls back to an empty name.
                        id = String.format(getContext().getString(R.string.txt_status_skipped, (pl == null ? "" : pl)));
                    }
                    catch (MissingFormatArgumentException e)
                    {
                        id = String.format(getContext().getString(R.string.txt_status_skipped, ""));
                    }
                }
                else if (isLowEngagement())
                {
                    // The tile count from the last swap both selects the plural form and fills the
                    // text.
                    int l = getLevel();
                    pl = getPlayerLabel();
                    id = LocaleUtils.getPluralString(getContext(), l, R.array.txt_status_swapped_tiles, (pl == null ? "" : pl), l);
                }
                else
                {
                    String playerLabel = getPlayerLabel();

                    int limit;
                    switch (WFApplication.getInstance().getCurrentLanguage())
                    {
                        case ITALIAN:
                            limit = 8;
                            break;
                        default:
                            limit = 14;
                            break;
                    }
                    // Long names are cut to limit characters, ending with an ellipsis. With limit
                    // 14, a 20-character name keeps 13 characters plus the ellipsis. Italian
                    // allows 8.
                    if (playerLabel != null && playerLabel.length() > limit)
                    {
                        playerLabel = playerLabel.substring(0, limit - 1) + "\u2026";
                    }

                    final Word w = getCurrentTile();
                    final int score = getScore();
                    String wordName;
                    // A word submit that formed no word leaves currentTile null. An earlier game
                    // state may also leave it null, so an empty string is shown.
                    if(w==null)
                    {
                        wordName = "";
                    }
                    else
                    {
                        wordName = w.getWordText();
                    }

                    // The score selects the plural form. Tablets use the shorter played-word text,
                    // and other devices use the long form.
                    if(com.meldelix.wfframework.ServiceLocator.isTablet())
                    {
                        id = LocaleUtils.getPluralString(getContext(), score, R.array.txt_status_played_word, playerLabel==null?"":playerLabel, wordName, score);
                    }
                    else
                    {
                        id = LocaleUtils.getPluralString(getContext(), score, R.array.txt_status_played_word_long, playerLabel==null?"":playerLabel, wordName, score);
                    }
                }
            }
            else
                id = isMyTurn() ? getContext().getString(R.string.txt_status_your_move) : getContext().getString(R.string.txt_status_their_move);
        }
        else
        {
            if (getBoard() == DisplayState.DeclinedInvite)
                id = getContext().getString(R.string.txt_status_declined_invite);
            else if (getBoard() == DisplayState.YouWon)
                id = getContext().getString(R.string.txt_status_you_won);
            else if (getBoard() == DisplayState.TheyWon)
                id = getContext().getString(R.string.txt_status_you_lost);
            else if (getBoard() == DisplayState.Draw)
                id = getContext().getString(R.string.txt_status_draw);
        }

        return id;
    }

    @Override
    public final synchronized void setListener(final MatchListener listener)
    {

        // The search runs on its own thread, and every listener callback is made on that thread.
        final Thread worker = new Thread()
        {
            @Override
            public final void run()
            {
                listener.onUpdate();

                final List<Turn> moves = new ArrayList<Turn>();

                // Find all possible moves
                final TileRack rack;

                final List<List<List<Tile>>> allOrderings = new ArrayList<List<List<Tile>>>(7);
                // The rack of the side to move and its combinations of 1 to 7 tiles are taken once
                // under the lock, and then reused for every square.
                synchronized (DefaultWordsGameManager.this)
                {
                rack = isMyTurn2() ? getBoardView() : getBoard2();
                for (int i = 0; i < 7; i++)
                {
                    final List<List<Tile>> permutations = rack.getCombinations(i + 1);
                    allOrderings.add(permutations);
                }
                }

                int i = 0;
                for (int y = 0; y < 15; y++)
                {
                    // i counts squares row by row, so onProgress receives 0 to 224.
                    for (int x = 0; x < 15; x++, i++)
                    {
                        listener.onProgress(i);
                        // Board and rack are read under the lock one square at a time, so a move
                        // applied meanwhile waits only for this square.
                        synchronized (DefaultWordsGameManager.this)
                        {
                        if (board.hasTile(x, y))
                            continue;

                        // For each square, the first count rack tiles are set in a row to fix
                        // positions only, skipping occupied squares. A layout that would run off
                        // the board is dropped.
                        for (int count = 1; count <= rack.getTileCount(); count++)
                        {
                            // Assign tiles sequentially
                            final List<Tile> myLetters = rack.getTiles().subList(0, count);
                            final List<PlacedTile> myPlaced = new ArrayList<PlacedTile>();
                            int unplayed = x;
                            for (Tile tile : myLetters)
                            {
                                while (unplayed < 15 && board.hasTile(unplayed, y))
                                    unplayed++;
                                if (unplayed >= 15)
                                    break;
                                else
                                {
                                    myPlaced.add(new PlacedTile(tile.getValue(), unplayed, y, "A"));
                                    unplayed++;
                                }
                            }
                            if (myLetters.size() != myPlaced.size())
                                continue;

                            // Positions that fail the placement rules are dropped before any
                            // combination is tried, which keeps dictionary lookups to placements
                            // that could be valid.
                            if (!hasTile(new com.meldelix.words_intl.board.Move(MoveType.WordSubmit, myPlaced)))
                                continue;

                            // Create move
                            final List<List<Tile>> combos = allOrderings.get(count - 1);
                            // Each combination gets its own copy of the positions in myPlaced, so
                            // every board Move built here holds its own tiles.
                            for (List<Tile> play : combos)
                            {
                                final List<PlacedTile> placed = new ArrayList<PlacedTile>(myPlaced.size());
                                for (PlacedTile p : myPlaced)
                                    placed.add(new PlacedTile(p.getValue(), p.getRow(), p.getColumn(), p.getBlankLetter()));
                                // Blanks are placed as "A"
                                int i2 = 0;
                                for (Tile play2 : play)
                                {
                                    if (play2.isBlank())
                                        placed.get(i2).setValueAndLetter(play2.getValue(), "A");
                                    else
                                        placed.get(i2).setValueAndLetter(play2.getValue(), String.valueOf(play2.getPoints()));
                                    i2++;
                                }
                                final com.meldelix.words_intl.board.Move move = new com.meldelix.words_intl.board.Move(MoveType.WordSubmit, placed);

                                // Validate all words formed
                                final List<Word> words = findTiles(move);
                                // Only candidates whose every word is in the dictionary are kept,
                                // each with its words and score.
                                if (words.size() > 0)
                                {
                                    // Validate all words in the dictionary
                                    if (validateWords(words, null, null))
                                    {
                                        // Count score
                                        final int score = countMatching(words, move);
                                        final Turn turn = new Turn(words, move, score);
                                        moves.add(turn);
                                    }
                                }
                            }
                        }
                        }
                    }
                }

                // Turns are sorted by their own ordering, and the first is reported as the best.
                // onResult receives null when no valid move was found.
                Collections.sort(moves);
                Log.i("DefaultWordsGameManager", "Found " + moves.size() + " valid moves");
                if (moves.size() > 0)
                {
                    Log.i("DefaultWordsGameManager", "Best Move " + moves.get(0));
                    listener.onResult(moves.get(0));
                }
                else
                    listener.onResult(null);
            }
        };
        worker.start();
    }

    @Override
    public final String getShareText()
    {
        final User game = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();

        final User opponent = getOpponent();
        // Returns null without a current user or an opponent, and also unless the game is over
        // with a YouWon outcome and the brag text holds both placeholders.
        if (game == null || opponent == null) return null;

        if (isOver() && getOutcome() == GameOutcome.YouWon && game.getTwitterBragText().contains("TARGET_SCORE_DIFFERENCE") && game.getTwitterBragText().contains("TARGET_OPPONENT_NAME"))
        {
            // The brag text and the link text are joined with a space before substitution. The
            // difference is an absolute value, so 350 against 290 gives "60".
            return String.format("%s %s", game.getTwitterBragText(), getContext().getString(R.string.txt_twitter_link_placeholder)).replace("TARGET_OPPONENT_NAME", opponent.getName()).replace("TARGET_SCORE_DIFFERENCE", String.valueOf(Math.abs(getMoveCount() - getTurnCount())));
        }

        return null;
    }

    @Override
    public final String getPlayerId()
    {
        return playerId;
    }

    @Override
    public final boolean isLapsed()
    {
        return lapsed;
    }

    @Override
    public final long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Marks the opponent as lapsed.
     *
     * @param l - time when lapsing occurs
     */
    public final void markLapsed(final long l)
    {
        // Not synchronized, unlike most accessors. Once set, lapsed is never cleared here, and the
        // lapser status takes priority in getId.
        lapsed = true;
        timestamp = l;
    }
}
