/*
 * Declares a game-storage contract on top of GameRepository2. It updates a game's turn, round,
 * tile, score and move counters, and it requests syncs. It stores and reads packed tiles, tile
 * racks and turn records by a syncId and syncToken pair. It also saves placed tiles and words,
 * clears a cache and exposes a MatchState.
 */
package com.meldelix.words_intl.suggestions;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.GameRepository2;
import com.meldelix.words_intl.board.PlacedTile;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.data2.PackedTile;
import com.meldelix.words_intl.data2.TileRack;
import com.meldelix.words_intl.data2.TurnRecord;

import java.util.List;

public interface GameStore extends GameRepository2 {
    void              updateGameState(long gameId, long opponentId, int turnId, int round, 
                          int numOfTiles, int integerTurnScore, int integerOpponentScore,
                          int turn_count, int numOfMoves);
    /**
     * Completion is reported through a Callback of Void, so a successful sync delivers no payload,
     * only the success or error signal.
     */
    void              requestGameSync(long syncId, long syncToken, 
                          Callback<Void> callback);
    void storeMoves(long syncId, long syncToken, List<PackedTile> packedTiles);
    void syncTileRacks(List<PlacedTile> tilesSource, List<Word> wordsSource, 
                          int tileId);
    TileRack     loadGameData(long syncId, long syncToken);
    TurnRecord   getGameState(long syncId, long syncToken);
    void saveTiles(List<PlacedTile> tiles);
    void clearCache();
    MatchState   getPlayerStore();
}
