package com.meldelix.words_intl;

import static com.meldelix.words_intl.AppDriver.call;
import static com.meldelix.words_intl.AppDriver.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;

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
import com.meldelix.words_intl.ui.game.WordsSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J15-J18: playing a game on the game screen (WordsGameActivity / WordsGameFragment) against the
 * stand-in game server (GameServerArea), opened from the games list. The device and the games are
 * Swedish (the list shows only games of the device's language; English games never show), so
 * words are checked against the shipped Swedish part (res/raw/wwf_dictionary_sv, from
 * src/main/dictionary/sv.txt). The opponent plays on "another device": the test calls the
 * stand-in as him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class PlayJobsTest extends JobTestBase {
    @After
    @Override
    public void endProcess() throws Exception {
        if (surface != null) {
            surface.surfaceDestroyed(surface.getHolder());
            surface = null;
        }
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

        // Two tiles (no blank, which would ask for its letter first) in a corner, away from the centre
        // square: refused with the placement message.
        List<Tile> two = spell(rack, false);
        game.dropTile(two.get(0).getValue(), 0, 0);
        game.dropTile(two.get(1).getValue(), 0, 1);
        assertEquals(two.get(0).getValue(), game.getTileValue(0, 0));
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

        backgroundSync(screen);
        assertTrue(AppDriver.await(() -> game.getTileValue(7, 7) == first.getValue()));
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Di played the word " + first.getLabel() + second.getLabel() + " for "
                + game.getPlayer2Score() + " points"));
        assertEquals(88, game.getBagCount());

        // Cy, the second mover, passes: his pass is sent after Di's word (move_index 1).
        int posted = count("POST", "/moves");
        screen.findViewById(R.id.btn_pass).performClick();
        assertTrue(AppDriver.await(() -> count("POST", "/moves") > posted));
        String pass = stub.received.get(stub.received.size() - 1).bodyText();
        assertTrue(pass, pass.contains("\"move_index\":1") && pass.contains("\"text\":\"\""));

        // The game ends (a game-over move: the higher score wins): the result is shown.
        call("POST", "/moves", "di", "{\"move\":{\"game_id\":" + id + ",\"move_index\":2,\"from_x\":100,\"to_x\":0,\"from_y\":0,"
                + "\"to_y\":0,\"text\":\"\"}}");
        backgroundSync(screen);
        assertTrue(AppDriver.await(game::isFinished));
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains(screen.getString(R.string.txt_status_you_lost)));
    }

    /**
     * J18: with billing unpaid, the More panel's word meter and best move open the store; its board
     * themes open the theme picker (request 2002), which offers only the built-in theme; picking it
     * comes back to the game, which takes it.
     */
    @Test
    public void morePanelHelpersOpenTheStoreUnpaidAndThemePickerAppliesTheFreeTheme() throws Exception {
        register("Ed");
        long fi = register("Fi");
        newGame("ed", fi);
        Activity screen = openGame("ed");
        tapMorePanel(screen, R.id.btn_word_strength);
        assertTrue(AppDriver.follow() instanceof com.meldelix.wfframework.ui.store.DebugStoreActivity);
        tapMorePanel(screen, R.id.btn_best_move);
        assertTrue(AppDriver.follow() instanceof com.meldelix.wfframework.ui.store.DebugStoreActivity);

        WordsGameFragment game = fragment(screen);
        Object shown = game.getColorScheme();
        tapMorePanel(screen, R.id.btn_theme);
        Activity picker = AppDriver.follow();
        android.widget.Gallery gallery = (android.widget.Gallery) picker.findViewById(R.id.select_theme_gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        picker.findViewById(R.id.select_theme_select_button).performClick();
        AppDriver.returnResult(screen, picker);
        assertTrue(game.getColorScheme() != shown);
        assertEquals("Default", game.getColorScheme().getName());
    }

    /**
     * J18 word meter: Jo owns Dynamic Scoring (the stand-in's inventory), so it is on: a word of the
     * list laid on the board shows its points at its last tile; switched off through the word meter,
     * the same word laid again shows none.
     */
    @Test
    public void dynamicScoringShowsTheLaidWordsPointsUntilTheWordMeterSwitchesItOff() throws Exception {
        register("Jo");
        long ka = register("Ka");
        long id = newGame("jo", ka);
        seed(id, 12345L);
        for (Object user : ((java.util.Map<?, ?>) field(AppDriver.gameServer(), "users")).values()) {
            if ("Jo".equals(field(user, "name"))) {
                ((java.util.Map<String, Integer>) field(user, "inventory")).put("dynamic_scoring", 1);
            }
        }
        createSurfaceOnLayout();
        Activity screen = openGame("jo");
        WordsGameFragment game = fragment(screen);
        assertTrue(AppDriver.await(surface::isEnabled));
        List<Tile> word = spell(game.getRackTiles().getTiles(), true);
        Object score = field(surface, "dynamicScoreView");
        int points = 0;
        for (int i = 0; i < word.size(); i++) {
            drag(surface, word.get(i), 7 + i, 7);
            points += word.get(i).getQuantity();
        }
        assertEquals(String.valueOf(points), field(score, "text"));
        assertEquals(7 + word.size() - 1, field(score, "anchorX"));
        assertEquals(7, field(score, "anchorY"));

        screen.findViewById(R.id.btn_recall).performClick();
        assertEquals(null, field(score, "text"));
        tapMorePanel(screen, R.id.btn_word_strength);
        screen.findViewById(R.id.btn_less).performClick();
        for (int i = 0; i < word.size(); i++) {
            drag(surface, word.get(i), 7 + i, 7);
        }
        assertEquals(word.get(0).getValue(), game.getTileValue(7, 7));
        assertEquals(null, field(score, "text"));
    }

    /**
     * J15: Gu drags tiles from his rack onto the board (through the surface's touch events) and
     * submits: letters that make no Swedish word are refused with the invalid-word message and
     * nothing is sent; a word of the shipped Swedish list is scored by the letter values, sent
     * (POST /moves) and shown on the board and in his score.
     */
    @Test
    public void wordDraggedFromTheRackIsCheckedScoredSentAndShown() throws Exception {
        register("Gu");
        long ha = register("Ha");
        long id = newGame("gu", ha);
        // A fixed deal (the stand-in draws the game's seed at random): Gu's rack can spell a word of the list.
        seed(id, 12345L);
        createSurfaceOnLayout();
        Activity screen = openGame("gu");
        WordsGameFragment game = fragment(screen);
        // The rack's tiles settle in (the render thread animates them), then the board takes touches.
        assertTrue(AppDriver.await(surface::isEnabled));
        List<Tile> word = spell(game.getRackTiles().getTiles(), true);
        List<Tile> nonsense = spell(game.getRackTiles().getTiles(), false);
        int posted = count("POST", "/moves");

        drag(surface, nonsense.get(0), 7, 7);
        drag(surface, nonsense.get(1), 8, 7);
        assertEquals(nonsense.get(1).getValue(), game.getTileValue(8, 7));
        submit(screen);
        assertEquals(screen.getString(R.string.txt_invalid_word, nonsense.get(0).getLabel() + nonsense.get(1).getLabel()),
                ShadowToast.getTextOfLatestToast());
        assertEquals(posted, count("POST", "/moves"));
        screen.findViewById(R.id.btn_recall).performClick();

        int points = 0;
        StringBuilder text = new StringBuilder(), label = new StringBuilder();
        for (int i = 0; i < word.size(); i++) {
            drag(surface, word.get(i), 7 + i, 7);
            // The tile list's letter value (the tile's type id is what getPoints gives).
            points += word.get(i).getQuantity();
            text.append(word.get(i).getValue()).append(',');
            label.append(word.get(i).getLabel());
        }
        submit(screen);
        assertTrue(AppDriver.await(() -> count("POST", "/moves") > posted));
        String sent = stub.received.get(stub.received.size() - 1).bodyText();
        assertTrue(sent, sent.contains("\"text\":\"" + text + "\"") && sent.contains("\"game_id\":" + id));
        assertTrue(AppDriver.await(() -> game.getPlayer1Score() > 0));
        AppDriver.settle();
        // Cells 7 to 10 of the middle line: no bonus square under a word of up to four letters.
        assertEquals(points, game.getPlayer1Score());
        assertEquals(word.get(0).getValue(), game.getTileValue(7, 7));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Gu played the word " + label + " for " + points + " points"));
        assertTrue(AppDriver.texts(screen).toString(), !AppDriver.texts(screen).contains(screen.getString(R.string.txt_move_confirmation)));
        assertRackShown(game, surface);

        // Ha passes on his device; the pass arrives through the sync, and Gu plays a second word on the
        // same screen, down from his first word's first letter.
        call("POST", "/moves", "ha", "{\"move\":{\"game_id\":" + id + ",\"move_index\":1,\"from_x\":7,\"to_x\":7,\"from_y\":7,"
                + "\"to_y\":7,\"text\":\"\"}}");
        backgroundSync(screen);
        assertTrue(AppDriver.await(game::isPlayer1Turn));
        AppDriver.settle();
        List<Tile> second = spell(game.getRackTiles().getTiles(), word.get(0).getLabel());
        for (int i = 0; i < second.size(); i++) {
            drag(surface, second.get(i), 7, 8 + i);
        }
        int before = count("POST", "/moves");
        submit(screen);
        assertTrue(AppDriver.await(() -> count("POST", "/moves") > before));
        String again = stub.received.get(stub.received.size() - 1).bodyText();
        assertTrue(again, again.contains("\"move_index\":2") && sent.contains("\"move_index\":0"));
        int scored = points;
        assertTrue(AppDriver.await(() -> game.getPlayer1Score() > scored));
    }

    /** The More button, then the panel's button (the inner button of its UIMoreMenuButtonView takes the tap). */
    private static void tapMorePanel(Activity screen, int id) {
        screen.findViewById(R.id.btn_more).performClick();
        assertTrue(screen.findViewById(id).isShown());
        screen.findViewById(id).findViewById(R.id.wwf_more_menu_button).performClick();
        AppDriver.idle();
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

    /**
     * Tiles of the rack (no blank) that spell a word of the shipped Swedish list of two to four
     * letters (the longest), or, with word false, two tiles whose letters are no word of it.
     */
    static List<Tile> spell(List<Tile> rack, boolean word) throws java.io.IOException {
        return word ? spell(rack, "") : spell(rack, null);
    }

    /**
     * Tiles of the rack that, after the letter start on the board, spell the longest word of the list of
     * up to four letters; with start null, two tiles whose letters are no word of it.
     */
    private static List<Tile> spell(List<Tile> rack, String start) throws java.io.IOException {
        boolean word = start != null;
        List<String> words = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/dictionary/sv.txt"));
        List<Tile> best = null;
        for (String w : words) {
            List<Tile> free = new ArrayList<Tile>(rack), used = new ArrayList<Tile>();
            String upper = w.toUpperCase(new java.util.Locale("sv"));
            if (word && !upper.startsWith(start)) {
                continue;
            }
            for (char c : upper.substring(word ? start.length() : 0).toCharArray()) {
                for (Tile t : free) {
                    if (String.valueOf(c).equals(t.getLabel())) {
                        used.add(t);
                        free.remove(t);
                        break;
                    }
                }
            }
            if (word && used.size() == w.length() - start.length() && used.size() > 0 && w.length() <= 4 && (best == null || used.size() > best.size())) {
                best = used;
            }
        }
        for (int i = 0; !word && i < rack.size(); i++) {
            for (int j = 0; j < rack.size(); j++) {
                String two = (rack.get(i).getLabel() + rack.get(j).getLabel()).toLowerCase(new java.util.Locale("sv"));
                if (i != j && !rack.get(i).isBlank() && !rack.get(j).isBlank() && !words.contains(two)) {
                    return java.util.Arrays.asList(rack.get(i), rack.get(j));
                }
            }
        }
        assertTrue(String.valueOf(rack), best != null);
        return best;
    }

    /** A finger drags the rack tile onto board cell (x, y) (x across, y down). */
    private static void drag(WordsSurfaceView surface, Tile tile, int x, int y) {
        com.meldelix.words_intl.ui.game.LetterTile held = null;
        for (int i = 0; i < 7; i++) {
            com.meldelix.words_intl.ui.game.LetterTile t = surface.getRack().getTile(i);
            if (t != null && t.getTileId() == tile.getValue()) {
                held = t;
            }
        }
        com.meldelix.words_intl.ui.game.LetterTile finger = held;
        // A tile still sliding back to the rack cannot be picked up yet.
        assertTrue(AppDriver.await(() -> surface.isEnabled() && finger.containsPoint(finger.getX() + 2, finger.getY() + 2)));
        int size = surface.getTileSize();
        // The board zooms in on the first tile laid; the finger aims once the zoom is over and it holds still.
        android.graphics.Point[] aim = { null };
        assertTrue(AppDriver.await(() -> {
            android.graphics.Point at = surface.toScreenCoords(x * size + size / 2, y * size + size / 2);
            boolean still = at.equals(aim[0]) && !surface.isZoomingIn() && !surface.isZoomingOut();
            aim[0] = at;
            return still;
        }));
        android.graphics.Point to = aim[0];
        long now = android.os.SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, held.getX() + 2, held.getY() + 2, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, to.x, to.y, 0));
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
        Activity screen = AppDriver.openGame(name, row);
        assertTrue(String.valueOf(screen), screen instanceof WordsGameActivity);
        return screen;
    }

    /** The board's surface of the game screen about to open, once Android has created and sized it. */
    private static WordsSurfaceView surface;

    /**
     * Android creates the game screen's surface and gives it its size during the screen's first
     * layout, before the tasks posted to its views run; Robolectric's SurfaceHolder never calls
     * back, so this does it, from the same point.
     */
    private static void createSurfaceOnLayout() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                View view = activity.findViewById(R.id.word_surface);
                if (view != null && surface == null) {
                    surface = (WordsSurfaceView) view;
                    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                            v.removeOnLayoutChangeListener(this);
                            for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                                callback.surfaceCreated(surface.getHolder());
                                callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, r - l, b - t);
                            }
                        }
                    });
                }
            }
            @Override public void onActivityCreated(Activity activity, android.os.Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }


    // ---- the other players, on other devices




}
