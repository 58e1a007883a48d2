/*
 * Adapts the framework game center to the word game: it builds match models from a stored game and
 * its chronologically sorted moves, pushes a short status text back to the store when a model
 * changes, and composes notification texts per game state. The skip, swap and word actions each
 * run on a new thread that picks the acting user and next move index, hashes the move against the
 * current match, applies it, adds an outcome move once the game ends, then submits locally. It
 * also finds or creates per-game tile racks and turn records, and builds tracking JSON for friend
 * suggestions.
 */
package com.meldelix.words_intl.suggestions;

import android.text.Html;
import android.util.Log;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.AppModelCallback;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.DefaultGameCenter;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.appmodel.GameOutcome;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.data2.FriendSuggestion;
import com.meldelix.words_intl.data2.PackedTile;
import com.meldelix.words_intl.data2.TileRack;
import com.meldelix.words_intl.data2.TurnRecord;
import com.meldelix.words_intl.board.LetterBag;
import com.meldelix.words_intl.board.MoveType;
import com.meldelix.words_intl.board.PlacedTile;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.data.WordsDataStore;
import com.meldelix.words_intl.service.GameService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultWordsGameCenter extends DefaultGameCenter implements GameStore {

   public DefaultWordsGameCenter() {
      super((byte) 0);
   }

   /**
    * Only MatchState models are accepted; anything else throws. The stored text is the current
    * word in friends mode (empty when there is no current word), the level in brackets such as
    * "[4]" for low engagement, and empty otherwise. It is saved against the model's version.
    */
   @Override
   protected void onModelUpdated(GameModel game) {
      if (game instanceof MatchState) {
         String text = "";
         if (((MatchState) game).isFriendsMode()) {
            final Word word = ((MatchState) game).getCurrentTile();
            if (word != null) {
               text = word.getWordText();
            }
         }
         else if (((MatchState) game).isLowEngagement()) {
            text = "[" + ((MatchState) game).getLevel() + "]";
         }
         ServiceLocator.getConfigStore().updateGameData(game.getVersion(), text);
      }
      else {
         throw new IllegalArgumentException("Words Game Manager expected");
      }
   }

   @Override
   protected GameModel buildModel(long i_gameId) {
      return buildGame(i_gameId);
   }

   /**
    * Returns null when no game row exists for the id. Moves are sorted chronologically before
    * being split into saved and unsaved lists, so both lists reach the manager in order.
    */
   private MatchState buildGame(long i_gameId) {
      MatchState game = null;
      Game gameData = ServiceLocator.getConfigStore().getGameById(i_gameId);
      if (gameData != null) {
         final List<Move> moves = ServiceLocator.getConfigStore().getMovesForGame(i_gameId);
         Collections.sort(moves, Move.CHRONOLOGICAL);
         game = new DefaultWordsGameManager(getContext(), gameData, savedMoves(moves), unsavedMoves(moves));
      }
      return game;
   }

   /**
    * Returns null for out-of-sync games, for finished games whose state matches none of the
    * declined, won, lost or draw cases, and for unfinished games that cannot be rebuilt.
    */
   @Override
   protected String notificationText(Game i_game) {
      if (i_game.getState() == DisplayState.OutOfSync) {
         return null;
      }
      // The name stored on the game is the fallback. For any opponent id other than 4, a loaded
      // user's display name replaces it, and a user that cannot be loaded keeps the fallback.
      String userName = i_game.getOpponentName();
      if (i_game.getOpponentId() != 4L) {
         User user = ServiceLocator.getConfigStore().loadUser(i_game.getOpponentId());
         if (user != null) {
            userName = user.getDisplayName();
         }
      }
      StringBuilder result = new StringBuilder();
      // Declines are checked before outcomes, so a declined finished game gets a decline message
      // whatever its won or lost state.
      if (i_game.isFinished()) {
         if (i_game.isInviteDeclined()) {
            result.append(String.format(getContext().getString(R.string.txt_declined_you_1), userName));
         }
         else if (i_game.isDeclinedByMe()) {
            result.append(String.format(getContext().getString(R.string.txt_you_declined_1), userName));
         }
         else if (i_game.getState() == DisplayState.YouWon) {
            result.append(String.format(getContext().getString(R.string.txt_you_beat_1), userName));
         }
         else if (i_game.getState() == DisplayState.TheyWon) {
            result.append(String.format(getContext().getString(R.string.txt_beat_you_1), userName));
         }
         else if (i_game.getState() == DisplayState.Draw) {
            result.append(String.format(getContext().getString(R.string.txt_you_tied_1), userName));
         }
         else {
            return null;
         }
      }
      else  {
         // An unfinished game is rebuilt from the store to produce its text. Html.fromHtml
         // followed by toString turns the id string into plain text for the notification.
         final MatchState game = buildGame(i_game.getId());
         if (game == null) {
            return null;
         }
         getContext();
         result.append(Html.fromHtml(game.getId()).toString());
      }
      return result.toString();
   }

   @Override
   public void clearCache() {
      // Submits a skip turn off the calling thread.
      Thread thread = new Thread() {
         final boolean skipEnabled = true;
         @Override
         public void run() {
            // getLastSyncTime supplies the game id here. When the game auto-moves and it is the
            // opponent's turn, the move is recorded as the opponent's.
            long gameId = getLastSyncTime();
            Game game = ServiceLocator.getConfigStore().getGameById(gameId);
            long currentUser = currentUser().getId();
            if (game.isAutoMove() && game.isTheirTurn()) {
               currentUser = game.getOpponentId();
            }
            // The next index follows the last stored move. For example, last index 7 gives a skip
            // at 8 and any outcome move at 9; a game with no moves starts at 0.
            int index = 0;
            Move lastMove = ServiceLocator.getConfigStore().getLastMove(gameId);
            if (lastMove != null) {
               index = lastMove.getIndex() + 1;
            }
            final com.meldelix.words_intl.board.Move move = new com.meldelix.words_intl.board.Move(MoveType.SkipTurn, null);
            // The hash is computed by the current MatchState over this move and is reused for the
            // outcome move.
            final int data = getPlayerStore().getLastMove().computeHash(move);
            GameOutcome gameState = applyMove(gameId, currentUser, index, 0, 0, 0, 0, 0, "", data, null);
            // A follow-up submission at index + 1 is sent only for a non-null outcome other than
            // OutOfSync. Its x2 carries the winner's user id (you or the opponent, chosen by
            // outcome), which DefaultGameManager reads back from an x1 100 move. Any other
            // outcome, such as a draw, sends 0.
            if (gameState != null && gameState != GameOutcome.OutOfSync) {
               long score = 0;
               if (gameState == GameOutcome.YouWon || gameState == GameOutcome.TheyResigned || gameState == GameOutcome.TheyDeclined) {
                  score = getPlayerStore().getCurrentPlayer().getId();
               }
               else if (gameState == GameOutcome.TheyWon || gameState == GameOutcome.YouResigned || gameState == GameOutcome.YouDeclined) {
                  score = getPlayerStore().getOpponent().getId();
               }
               // The long id is cast to int, so values outside the int range do not survive.
               applyMove(gameId, currentUser, index + 1, 100, (int) score, 0, 0, 0, "", data, null);
            }
            // submitLocalMove runs on this same thread, after both applyMove calls have returned.
            if (skipEnabled) {
               submitLocalMove(gameId, ThreadMode.CurrentThread);
            }
         }
      };
      thread.start();
   }

   /**
    * Declines the invite for game i_index. Unlike the other actions, it always acts as the current
    * user, uses a fixed index of 1 and adds no outcome move.
    */
   @Override
   public void setCurrentUser(long i_index) {
      Thread thread = new Thread() {
         final boolean notifyUi = true;
         @Override
         public void run() {
            final com.meldelix.words_intl.board.Move move = new com.meldelix.words_intl.board.Move(MoveType.DeclineInvite, null);
            final int data = getPlayerStore().getLastMove().computeHash(move);
            applyMove(i_index, currentUser().getId(), 1, 97, 0, 0, 0, 0, "", data, null);
            if (notifyUi) {
               submitLocalMove(i_index, ThreadMode.CurrentThread);
            }
         }
      };
      thread.start();
   }

   @Override
   public void saveTiles(final List<PlacedTile> i_tiles) {
      Thread thread = new Thread() {
         final boolean notifyUi = true;
         @Override
         public void run() {
            // Uses the same user and index selection as the skip action in clearCache.
            long gameId = getLastSyncTime();
            Game game = ServiceLocator.getConfigStore().getGameById(gameId);
            long currentUser = currentUser().getId();
            if (game.isAutoMove() && game.isTheirTurn()) {
               currentUser = game.getOpponentId();
            }
            int index = 0;
            Move lastMove = ServiceLocator.getConfigStore().getLastMove(gameId);
            if (lastMove != null) {
               index = lastMove.getIndex() + 1;
            }
            final com.meldelix.words_intl.board.Move move = new com.meldelix.words_intl.board.Move(MoveType.SwapTiles, i_tiles);
            final int data = getPlayerStore().getLastMove().computeHash(move);
            // Swapped tile values are joined with a trailing comma, so values 3 and 12 give
            // "3,12,".
            StringBuilder swappedTiles = new StringBuilder();
            for (PlacedTile tile : move.getTiles()) {
               swappedTiles.append(tile.getValue()).append(",");
            }
            GameOutcome gameState = applyMove(gameId, currentUser, index, 101, 0, 0, 0, 0, swappedTiles.toString(), data, null);
            // Outcome handling matches clearCache: the winner's id is written at index + 1 with
            // code 100.
            if (gameState != null && gameState != GameOutcome.OutOfSync) {
               long score = 0;
               if (gameState == GameOutcome.YouWon || gameState == GameOutcome.TheyResigned || gameState == GameOutcome.TheyDeclined) {
                  score = getPlayerStore().getCurrentPlayer().getId();
               }
               else if (gameState == GameOutcome.TheyWon || gameState == GameOutcome.YouResigned || gameState == GameOutcome.YouDeclined) {
                  score = getPlayerStore().getOpponent().getId();
               }
               applyMove(gameId, currentUser, index + 1, 100, (int) score, 0, 0, 0, "", data, null);
            }
            if (notifyUi) {
               submitLocalMove(gameId, ThreadMode.CurrentThread);
            }
         }
      };
      thread.start();
   }

   @Override
   public void syncTileRacks(final List<PlacedTile> i_tiles, final List<Word> words, final int points) {
      Thread thread = new Thread() {
         final boolean notifyUi = true;
         @Override
         public void run() {
            long gameId = getLastSyncTime();
            Game game = ServiceLocator.getConfigStore().getGameById(gameId);
            long currentUser = currentUser().getId();
            if (game.isAutoMove() && game.isTheirTurn()) {
               currentUser = game.getOpponentId();
            }
            int index = 0;
            Move lastMove = ServiceLocator.getConfigStore().getLastMove(gameId);
            if (lastMove != null) {
               index = lastMove.getIndex() + 1;
            }
            // The tile list must not be empty, because the first and last tiles set the start
            // point and the orientation.
            final com.meldelix.words_intl.board.Move move = new com.meldelix.words_intl.board.Move(MoveType.WordSubmit, i_tiles);
            final int data = getPlayerStore().getLastMove().computeHash(move);
            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;
            int direction = 0;

            StringBuilder placedTiles = new StringBuilder();

            final PlacedTile firstTile = move.getTiles().get(0);
            final PlacedTile lastTile = move.getTiles().get(move.getTiles().size() - 1);
            // A single tile is both vertical and horizontal, which gives direction 3. Tiles
            // sharing a column set only bit 1, and tiles sharing a row set only bit 2.
            final boolean vertical = firstTile.getColumn() == lastTile.getColumn();
            final boolean horizontal = firstTile.getRow() == lastTile.getRow();
            x1 = x2 = firstTile.getColumn();
            y1 = y2 = firstTile.getRow();
            for (PlacedTile tile : move.getTiles()) {
               // check for filler tiles
               int filler = -1;
               // Filler counts the skipped positions since the previous tile along the line, and
               // each one is written as "*,". For the first tile the gap is -1, so nothing is
               // added. In a vertical word with the previous tile at row 2 and this one at row 5,
               // it adds "*,*,". Placements that are not vertical measure columns instead.
               if (vertical) {
                  filler = (tile.getRow() - y2) - 1;
               }
               else {
                  filler = (tile.getColumn() - x2) - 1;
               }
               // x2 and y2 track the previous tile, so after the loop they hold the last tile's
               // position, which becomes the end point of the move.
               y2 = tile.getRow();
               x2 = tile.getColumn();
               for (int i = 0; i < filler; i++) {
                  placedTiles.append("*,");
               }
               placedTiles.append(tile.getValue()).append(",");
               // A blank tile is followed by its chosen letter in lower case, so a blank played as
               // E adds "e,".
               if (LetterBag.instance.findByValue(tile.getValue()).isBlank()) {
                  placedTiles.append(tile.getBlankLetter().toLowerCase()).append(",");
               }
            }
            if (vertical) {
               direction |= 1;
            }
            if (horizontal) {
               direction |= 2;
            }

            // Extra data carries the formed words, comma-joined with a trailing comma, and the
            // points as a decimal string.
            Map<String, String> extraData = new HashMap<String, String>();

            StringBuffer buffer = new StringBuffer();
            for (Word word : words) {
               buffer.append(word.getWordText()).append(",");
            }
            extraData.put("words", buffer.toString());
            extraData.put("points", "" + points);

            // Coordinates are passed as start row, end row, start column and end column, followed
            // by the direction bits.
            GameOutcome gameState = applyMove(gameId, currentUser, index, y1, y2, x1, x2, direction, placedTiles.toString(), data, extraData);
            if (gameState != null && gameState != GameOutcome.OutOfSync) {
               long score = 0;
               if (gameState == GameOutcome.YouWon || gameState == GameOutcome.TheyResigned || gameState == GameOutcome.TheyDeclined) {
                  score = getPlayerStore().getCurrentPlayer().getId();
               }
               else if (gameState == GameOutcome.TheyWon || gameState == GameOutcome.YouResigned || gameState == GameOutcome.YouDeclined) {
                  score = getPlayerStore().getOpponent().getId();
               }
               applyMove(gameId, currentUser, index + 1, 100, (int) score, 0, 0, 0, "", data, null);
            }
            if (notifyUi) {
               submitLocalMove(gameId, ThreadMode.CurrentThread);
            }
         }
      };
      thread.start();
   }
   /**
    * Casts the framework's current model to MatchState, which the move actions use for hashing. A
    * model of another type makes the cast throw.
    */
   @Override
   public MatchState getPlayerStore() {
      return (MatchState) super.getCurrentUser();
   }

   /**
    * Returns the stored rack for this game and user, creating and saving a new one first when none
    * exists.
    */
   @Override
   public TileRack loadGameData(long gameId, long userId) {
      TileRack game = ((WordsDataStore) ServiceLocator.getConfigStore()).loadGame(gameId, userId);
      if (game == null) {
         game = ((WordsDataStore) ServiceLocator.getConfigStore()).saveGame(new TileRack(gameId, userId));
      }
      return game;
   }

   /**
    * Loading first means a missing rack is created before it is updated. The seven slots are then
    * overwritten in the given order and the rack is written back.
    */
   @Override
   public void updateGameState(long i_gameId, long i_userId, int seat1, int seat2, int seat3, int seat4, int seat5, int seat6, int seat7) {
      final TileRack tileRack = loadGameData(i_gameId, i_userId);
      tileRack.setSlots(seat1, seat2, seat3, seat4, seat5, seat6, seat7);
      ((WordsDataStore) ServiceLocator.getConfigStore()).putGame(tileRack);
   }

   @Override
   public void requestGameSync(final long gameId, final long userId, final Callback<Void> i_callback) {
      ((GameService) ServiceLocator.getDataStore()).updateGameData(getContext(), gameId, userId, new AppModelCallback<Void, Void>(getContext(), i_callback) {
         @Override
         public void onData(Void success) {
            // Only the server's answer (onData) reaches i_callback; onSuccess ends here without
            // calling it.
            callback.onSuccess(success);
         }

         @Override
         public void onSuccess(Void result) {

         }
      }, ThreadMode.BackgroundThreadCallbackToUI);
   }

   /**
    * Finds the turn record for the game and user, or saves a new one, so the first call for a pair
    * creates it.
    */
   @Override
   public TurnRecord getGameState(long gameId, long userId) {
      TurnRecord controller = ComponentLocator.getStore().findByGameAndUser(gameId, userId);
      if (controller == null) {
         controller = ((WordsDataStore) ServiceLocator.getConfigStore()).saveRecord(new TurnRecord(gameId, userId));
      }
      return controller;
   }

   /**
    * The record's tiles are replaced as a whole by i_gameData before the record is stored.
    */
   @Override
   public void storeMoves(long gameId, long userId, List<PackedTile> i_gameData) {
      TurnRecord controller = getGameState(gameId, userId);
      controller.setTiles(i_gameData);
      ((WordsDataStore) ServiceLocator.getConfigStore()).putRecord(controller);
   }

   @Override
   public boolean isLocalModeEnabled() {
      return true;
   }

   /**
    * Only the message is formatted into the text; the sender name is not part of it.
    */
   @Override
   protected String chatNotificationText(String message, String name) {
      return String.format(getContext().getString(R.string.txt_sent_message), message);
   }

   /**
    * Returns JSON whose "mutual_friends" entry holds the suggestion's trait. This happens only
    * when the registry is enabled and the suggestion found for this id has source 1. In every
    * other case the result is null, including a serialization failure, which is logged.
    */
   @Override
   public String getTrackingKey(long i_gameId) {
      if (ComponentLocator.getRegistry().isEnabled()) {
         FriendSuggestion suggestion = ComponentLocator.getManager().findByFbId(i_gameId);
         if (suggestion != null && suggestion.getSource() == 1) {
            try {
               final JSONObject jsonData = new JSONObject();
               jsonData.put("mutual_friends", suggestion.getTrait());
               return jsonData.toString();
            }
            catch (JSONException json) {
               Log.e("DefaultWordsGameCenter", "Could not serialize game json data");
            }
         }
      }
      return null;
   }
}
