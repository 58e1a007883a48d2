package com.meldelix.words_intl;

import static com.meldelix.words_intl.AppDriver.call;
import static com.meldelix.words_intl.AppDriver.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;
import com.meldelix.words_intl.board.Board;
import com.meldelix.words_intl.board.Move;
import com.meldelix.words_intl.board.MoveType;
import com.meldelix.words_intl.board.PlacedTile;
import com.meldelix.words_intl.board.Tile;
import com.meldelix.words_intl.board.TileRack;
import com.meldelix.words_intl.suggestions.MatchState;
import com.meldelix.words_intl.ui.game.WordsGameActivity;
import com.meldelix.words_intl.ui.game.WordsGameFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * J15-J18: playing a game on the game screen (WordsGameActivity / WordsGameFragment) against the
 * stand-in game server (GameServerArea), opened from the games list. The device and the games are
 * Swedish (the list shows only games of the device's language; English games never show, and only
 * the English dictionary is shipped, so no word is accepted here yet: see jobsplay-3 in
 * fw-requests.md). The opponent plays on "another device": the test calls the stand-in as him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class PlayJobsTest {
    private static StubServer stub;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = AppDriver.startServer();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    /** J15 (a placement the rules refuse, nothing sent) and J16 (recall, shuffle, pass sent): Ann's first turn; tiles laid through the controller's dropTile. */
    @Test
    public void placementRefusedThenRecallShuffleAndPass() throws Exception {
        register("Ann");
        long bo = register("Bo");
        long id = newGame("ann", bo);
        Activity screen = openGame("ann");
        WordsGameFragment game = fragment(screen);
        List<Tile> rack = new ArrayList<Tile>(game.getRackTiles().getTiles());
        int posted = count("POST", "/moves");

        // Two tiles in a corner, away from the centre square: refused with the placement message.
        game.dropTile(rack.get(0).getValue(), 0, 0);
        game.dropTile(rack.get(1).getValue(), 0, 1);
        assertEquals(rack.get(0).getValue(), game.getTileValue(0, 0));
        submit(screen);
        assertEquals(AppDriver.texts(screen).toString(), screen.getString(R.string.txt_invalid_placement), ShadowToast.getTextOfLatestToast());
        assertEquals(posted, count("POST", "/moves"));

        screen.findViewById(R.id.btn_recall).performClick();
        assertEquals(-1, game.getTileValue(0, 0));
        screen.findViewById(R.id.btn_shuffle).performClick();
        assertEquals(sorted(rack), sorted(game.getRackTiles().getTiles()));

        screen.findViewById(R.id.btn_pass).performClick();
        assertTrue(AppDriver.await(() -> count("POST", "/moves") > posted));
        String pass = stub.received.get(stub.received.size() - 1).bodyText();
        assertTrue(pass, pass.contains("\"text\":\"\"") && pass.contains("\"game_id\":" + id));
        assertTrue(AppDriver.texts(screen).contains("Ann passed"));
    }

    /** J17: the opponent's word (posted as him) arrives through the sync and shows on the board and in the score; game over shows the result. */
    @Test
    public void opponentMoveArrivesThroughSyncThenGameOver() throws Exception {
        long cy = register("Cy");
        register("Di");
        long id = newGame("di", cy);
        Activity screen = openGame("cy", GameListCellType.TheirMoveGame);
        WordsGameFragment game = fragment(screen);
        MatchState match = (MatchState) com.meldelix.wfframework.ServiceLocator.getSessionModel().getCurrentUser();
        TileRack his = game.getRackTiles() == match.getBoardView() ? match.getBoard2() : match.getBoardView();
        List<Tile> letters = new ArrayList<Tile>();
        for (Tile t : his.getTiles()) {
            if (!t.isBlank()) {
                letters.add(t);
            }
        }
        Tile first = letters.get(0), second = letters.get(1);
        List<PlacedTile> placed = new ArrayList<PlacedTile>();
        placed.add(new PlacedTile(first.getValue(), 7, 7, null));
        placed.add(new PlacedTile(second.getValue(), 7, 8, null));
        String text = first.getValue() + "," + second.getValue() + ",";
        int checksum = new Board().computeHash(new Move(MoveType.WordSubmit, placed));
        call("POST", "/moves", "di", "{\"move\":{\"game_id\":" + id + ",\"move_index\":0,\"from_x\":7,\"to_x\":7,\"from_y\":7,"
                + "\"to_y\":8,\"text\":\"" + text + "\",\"board_checksum\":" + checksum + "}}");

        // The background sync (its alarm, once the interval since the last sync has passed).
        com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);
        screen.sendBroadcast(new android.content.Intent(screen, com.meldelix.wfframework.appmodel.sync.WFSyncServiceAlarmReceiver.class));
        assertTrue(AppDriver.await(() -> game.getTileValue(7, 7) == first.getValue()));
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Di played the word " + first.getLabel() + second.getLabel() + " for "
                + game.getPlayer2Score() + " points"));
        assertEquals(88, game.getBagCount());

        // The game ends (a game-over move: the higher score wins): the result is shown.
        call("POST", "/moves", "di", "{\"move\":{\"game_id\":" + id + ",\"move_index\":1,\"from_x\":100,\"to_x\":0,\"from_y\":0,"
                + "\"to_y\":0,\"text\":\"\"}}");
        com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);
        screen.sendBroadcast(new android.content.Intent(screen, com.meldelix.wfframework.appmodel.sync.WFSyncServiceAlarmReceiver.class));
        assertTrue(AppDriver.await(game::isFinished));
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains(screen.getString(R.string.txt_status_you_lost)));
    }

    /**
     * J18: the theme picker (request 2002 of the game screen; nothing on the screen starts it yet)
     * lists only the built-in theme while billing answers unpaid, and its shop button opens the store.
     */
    @Test
    public void themePickerOffersOnlyOwnedThemesAndTheShop() throws Exception {
        register("Ed");
        long fi = register("Fi");
        newGame("ed", fi);
        Activity screen = openGame("ed");
        screen.startActivityForResult(new android.content.Intent(screen, com.meldelix.words_intl.ui.game.SelectThemeActivity.class), 2002);
        Activity picker = AppDriver.follow();
        android.widget.Gallery gallery = (android.widget.Gallery) picker.findViewById(R.id.select_theme_gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        picker.findViewById(R.id.select_theme_shop).performClick();
        Activity store = AppDriver.follow();
        assertTrue(String.valueOf(store), store instanceof com.meldelix.wfframework.ui.store.DebugStoreActivity);
        assertTrue(AppDriver.texts(picker).contains("Default"));
    }

    /** Play, then (phones) the confirmation's submit. */
    private static void submit(Activity screen) {
        assertTrue(screen.findViewById(R.id.btn_play).isEnabled());
        screen.findViewById(R.id.btn_play).performClick();
        AppDriver.idle();
        String confirm = screen.getString(R.string.txt_move_confirmation);
        assertTrue(AppDriver.await(() -> AppDriver.texts(screen).contains(confirm)));
        screen.findViewById(R.id.btn_submit).performClick();
        AppDriver.idle();
    }

    private static List<Integer> sorted(List<Tile> tiles) {
        List<Integer> out = new ArrayList<Integer>();
        for (Tile t : tiles) {
            out.add(t.getValue());
        }
        java.util.Collections.sort(out);
        return out;
    }

    private static int count(String method, String path) {
        int n = 0;
        for (StubServer.Request r : stub.received) {
            if (r.method.equals(method) && r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    // ---- the user's steps

    private static Activity openGame(String name) {
        return openGame(name, GameListCellType.YourMoveGame);
    }

    private static Activity openGame(String name, GameListCellType row) {
        Activity login = AppDriver.launch();
        AppDriver.settle();
        login.findViewById(R.id.button_login_gwf).performClick();
        AppDriver.settle();
        ((EditText) login.findViewById(R.id.edit_login)).setText(name + "@example.com");
        login.findViewById(R.id.button_connect).performClick();
        assertTrue(AppDriver.await(() -> login.findViewById(R.id.id_user_login_interactable_welcome_back).isShown()));
        ((EditText) login.findViewById(R.id.edit_user_login_welcome_back_password_input)).setText("pw-" + name);
        login.findViewById(R.id.btn_user_login_welcome_back_positive).performClick();
        assertTrue(AppDriver.await(login::isFinishing));
        Activity games = AppDriver.follow();
        AppDriver.settle();
        ListView list = AppDriver.find(games.getWindow().getDecorView(), ListView.class);
        AppDriver.await(() -> { for (int i = 0; i < list.getCount(); i++) { if (list.getItemAtPosition(i) == row) return true; } return false; });
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == row) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        AppDriver.settle();
        Activity screen = AppDriver.follow();
        AppDriver.settle();
        assertTrue(String.valueOf(screen), screen instanceof WordsGameActivity);
        return screen;
    }

    private static WordsGameFragment fragment(Activity screen) throws ReflectiveOperationException {
        java.lang.reflect.Method root = com.meldelix.wfframework.ui.base.RootActivity.class.getDeclaredMethod("getRootFragment");
        root.setAccessible(true);
        return (WordsGameFragment) root.invoke(screen);
    }


    // ---- the other players, on other devices



    private static long newGame(String as, long opponent) throws Exception {
        String json = call("POST", "/games?game_type=WordGame&opponent_id=" + opponent + "&game%5Bgame_data%5D="
                + URLEncoder.encode("{\"game_lang\":\"sv\"}", "UTF-8"), as, "");
        return Long.parseLong(json.replaceAll("^\\{\"id\":(\\d+),.*", "$1"));
    }
}
