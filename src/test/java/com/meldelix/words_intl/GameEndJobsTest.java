package com.meldelix.words_intl;

import static com.meldelix.words_intl.AppDriver.call;
import static com.meldelix.words_intl.AppDriver.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;
import com.meldelix.words_intl.ui.game.LetterTile;
import com.meldelix.words_intl.ui.game.WordsGameFragment;
import com.meldelix.words_intl.ui.game.WordsGameView;
import com.meldelix.words_intl.ui.game.WordsSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J16 (resign, swap, blank letter), J13 (rematch) and J17 (game over offers a rematch) on the game
 * screen (WordsGameActivity), opened from the games list, against the stand-in game server
 * (GameServerArea). The opponent plays on "another device": the test calls the stand-in as him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class GameEndJobsTest extends JobTestBase {
    /**
     * J16 resign and J17 game over: the more menu's resign, confirmed with Yes, sends the resign
     * move; the game ends lost, the result dialog shows it and offers the rematch, whose accept
     * makes a new game with the same opponent.
     */
    @Test
    public void resignConfirmedEndsTheGameAndResultOffersRematch() throws Exception {
        register("Gus");
        long hal = register("Hal");
        long id = newGame("gus", hal);
        Activity screen = AppDriver.openGame("gus", GameListCellType.YourMoveGame);
        WordsGameFragment game = fragment(screen);
        int from = stub.received.size();

        screen.findViewById(R.id.btn_more).performClick();
        assertTrue(screen.findViewById(R.id.btn_resign).isShown());
        screen.findViewById(R.id.btn_resign).performClick();
        AppDriver.idle();
        assertTrue(CreateGameJobsTest.dialogShows(screen.getString(StringIds.resign_prompt)));
        CreateGameJobsTest.clickDialogButton(screen.getString(StringIds.dialog_yes));
        assertTrue(AppDriver.await(() -> last(from, "POST", "/moves") != null));
        String resign = last(from, "POST", "/moves").bodyText();
        assertTrue(resign, resign.contains("\"from_x\":99") && resign.contains("\"game_id\":" + id));
        assertTrue(AppDriver.await(game::isFinished));
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).containsAll(java.util.Arrays.asList(
                screen.getString(R.string.txt_status_you_lost), screen.getString(StringIds.youResignedTitle))));

        CreateGameJobsTest.clickDialogButton(screen.getString(StringIds.alertNegativeButton));
        assertTrue(AppDriver.await(() -> last(from, "POST", "/games") != null));
        assertEquals(String.valueOf(hal), last(from, "POST", "/games").params().get("opponent_id"));
    }

    /**
     * J13 rematch (and the resign rule): the opponent resigns out of turn, on his device, while it
     * is Ivy's move; the sync ends the game as won by Ivy. The Rematch button, confirmed, makes a
     * new game with him, which the screen then shows.
     */
    @Test
    public void opponentResignsOutOfTurnThenRematch() throws Exception {
        register("Ivy");
        long jon = register("Jon");
        long id = newGame("ivy", jon);
        Activity screen = AppDriver.openGame("ivy", GameListCellType.YourMoveGame);
        WordsGameFragment game = fragment(screen);

        call("POST", "/moves", "jon", "{\"move\":{\"game_id\":" + id + ",\"move_index\":0,\"from_x\":99,\"to_x\":0,\"from_y\":0,"
                + "\"to_y\":0,\"text\":\"\"}}");
        backgroundSync(screen);
        assertTrue(AppDriver.await(game::isFinished));
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains(screen.getString(R.string.txt_status_you_won)));

        int from = stub.received.size();
        assertTrue(screen.findViewById(R.id.btn_rematch).isShown());
        screen.findViewById(R.id.btn_rematch).performClick();
        AppDriver.idle();
        CreateGameJobsTest.clickDialogButton(screen.getString(StringIds.dialog_yes));
        assertTrue(AppDriver.await(() -> last(from, "POST", "/games") != null));
        assertEquals(String.valueOf(jon), last(from, "POST", "/games").params().get("opponent_id"));
        assertTrue(AppDriver.await(() -> !game.isFinished()));
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains(screen.getString(R.string.txt_status_your_move)));
    }

    /**
     * J16 swap: Kim's turn after Lou passed. The swap button opens the swap panel; its Swap with
     * no tile put in sends nothing; with two rack tiles put in (the panel hands its slots to the
     * view's swapTiles), they go back to the bag, two new ones come and the move goes out.
     */
    @Test
    public void swapTilesSendsTheMoveAndDrawsNewTiles() throws Exception {
        register("Lou");
        long kim = register("Kim");
        long id = newGame("lou", kim);
        call("POST", "/moves", "lou", "{\"move\":{\"game_id\":" + id + ",\"move_index\":0,\"from_x\":0,\"to_x\":0,\"from_y\":0,"
                + "\"to_y\":0,\"text\":\"\"}}");
        Activity screen = AppDriver.openGame("kim", GameListCellType.YourMoveGame);
        WordsGameFragment game = fragment(screen);
        WordsSurfaceView surface = AppDriver.find(screen.getWindow().getDecorView(), WordsSurfaceView.class);
        surface.surfaceChanged(surface.getHolder(), 0, 480, 700); // the system lays the board's surface out
        AppDriver.idle();
        int bag = game.getBagCount();
        int from = stub.received.size();

        screen.findViewById(R.id.btn_swap).performClick();
        AppDriver.idle();
        assertTrue(surface.isOverlayShown());
        LetterTile first = surface.getRack().getTile(0), second = surface.getRack().getTile(1);
        WordsGameView view = AppDriver.find(screen.getWindow().getDecorView(), WordsGameView.class);
        LetterTile[] panel = new LetterTile[7];
        view.swapTiles(panel);
        AppDriver.idle();
        assertEquals(null, last(from, "POST", "/moves"));

        panel[0] = first;
        panel[3] = second;
        view.swapTiles(panel);
        assertTrue(AppDriver.await(() -> last(from, "POST", "/moves") != null));
        String swap = last(from, "POST", "/moves").bodyText();
        assertTrue(swap, swap.contains("\"from_x\":101") && swap.contains("\"move_index\":1")
                && swap.contains("\"text\":\"" + first.getTileId() + "," + second.getTileId() + ",\""));
        List<Integer> rack = new ArrayList<Integer>();
        for (com.meldelix.words_intl.board.Tile t : game.getRackTiles().getTiles()) {
            rack.add(t.getValue());
        }
        assertEquals(7, rack.size());
        assertFalse(rack.contains(first.getTileId()) || rack.contains(second.getTileId()));
        assertEquals(bag, game.getBagCount());
        assertRackShown(game, surface);
    }

    /** J16 blank: a blank laid on the board asks for its letter; the letter picked is the tile's. */
    @Test
    public void blankTileAsksForItsLetter() throws Exception {
        register("Mia");
        long ned = register("Ned");
        Activity games = AppDriver.logIn("mia");
        long id = newGame("mia", ned);
        seed(id, blankSeed());
        com.meldelix.wfframework.ServiceLocator.getSessionModel().addSyncListener(com.meldelix.wfframework.appmodel.sync.PollType.Force);
        Activity screen = AppDriver.openGame(games, GameListCellType.YourMoveGame);
        WordsGameFragment game = fragment(screen);
        int blank = -1;
        for (com.meldelix.words_intl.board.Tile t : game.getRackTiles().getTiles()) {
            if (t.isBlank()) {
                blank = t.getValue();
            }
        }
        game.dropTile(blank, 7, 7);
        AppDriver.idle();
        android.widget.GridView letters = AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.GridView.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < letters.getCount(); i++) {
            if ("Ö".equals(((com.meldelix.wfframework.tiles.Tile) letters.getItemAtPosition(i)).letter)) {
                letters.performItemClick(letters.getChildAt(i), i, i);
            }
        }
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(blank, game.getTileValue(7, 7));
        assertEquals("Ö", game.getHighlightedTiles().get(0).getBlankLetter());
    }

    /** A seed whose first seven draws (the creator's rack) hold a blank. */
    private static long blankSeed() {
        for (long seed = 1; ; seed++) {
            com.meldelix.toybox.utils.SeededRandom random = new com.meldelix.toybox.utils.SeededRandom(seed);
            com.meldelix.words_intl.board.LetterBag bag = new com.meldelix.words_intl.board.LetterBag();
            for (int i = 0; i < 7; i++) {
                if (bag.draw(random).isBlank()) {
                    return seed;
                }
            }
        }
    }
}
