package com.meldelix.words_intl;

import android.app.Activity;

import com.meldelix.stubserver.GameServerArea;
import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.words_intl.ui.game.WordsGameFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.net.URLEncoder;

/**
 * What the job tests share: the stand-in server that the app is pointed at before it starts (one per
 * test class, as each class runs in a JVM of its own), the stand-in's request count before each test,
 * and the app's process ended after it.
 */
public abstract class JobTestBase {
    protected static StubServer stub;
    /** The stand-in's requests before this test. */
    protected int mark;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = AppDriver.startServer();
    }

    @Before
    public void markRequests() {
        mark = stub.received.size();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    /** The last request of that kind that the stand-in received after the first "from" ones, or null. */
    protected static StubServer.Request last(int from, String method, String path) {
        StubServer.Request found = null;
        for (StubServer.Request r : stub.received.subList(from, stub.received.size())) {
            if (r.method.equals(method) && r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** The game screen's fragment. */
    protected static WordsGameFragment fragment(Activity screen) throws ReflectiveOperationException {
        java.lang.reflect.Method root = RootActivity.class.getDeclaredMethod("getRootFragment");
        root.setAccessible(true);
        return (WordsGameFragment) root.invoke(screen);
    }

    /** A field of the object, whatever its access. */
    protected static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Sets the random seed (the deal) the stand-in keeps for the game. */
    protected static void seed(long gameId, long seed) throws ReflectiveOperationException {
        Object games = field(AppDriver.area(GameServerArea.class), "games");
        java.lang.reflect.Field f = Class.forName("com.meldelix.stubserver.GameServerArea$Game").getDeclaredField("randomSeed");
        f.setAccessible(true);
        f.setLong(((java.util.Map<?, ?>) games).get(gameId), seed);
    }

    /** The background sync brings what the server has to the screen (its alarm, once the interval since the last sync has passed). */
    protected static void backgroundSync(Activity screen) {
        com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);
        screen.sendBroadcast(new android.content.Intent(screen, com.meldelix.wfframework.appmodel.sync.WFSyncServiceAlarmReceiver.class));
    }

    /** The board's rack (the surface's TileRack) comes to hold exactly the player's tiles of the match. */
    protected static void assertRackShown(WordsGameFragment game, com.meldelix.words_intl.ui.game.WordsSurfaceView surface) {
        java.util.function.Supplier<java.util.List<java.util.Set<Integer>>> racks = () -> {
            java.util.Set<Integer> board = new java.util.TreeSet<Integer>(), held = new java.util.TreeSet<Integer>();
            for (com.meldelix.words_intl.ui.game.LetterTile t : surface.getRack().asList()) {
                if (t != null) {
                    board.add(t.getTileId());
                }
            }
            for (com.meldelix.words_intl.board.Tile t : game.getRackTiles().getTiles()) {
                held.add(t.getValue());
            }
            return java.util.Arrays.asList(board, held);
        };
        org.junit.Assert.assertTrue(String.valueOf(racks.get()), AppDriver.await(() -> {
            java.util.List<java.util.Set<Integer>> now = racks.get();
            return now.get(0).equals(now.get(1));
        }));
    }

    /** A Swedish game made by "as" (who moves first) with the opponent, on the other device. */
    protected static long newGame(String as, long opponent) throws Exception {
        String json = AppDriver.call("POST", "/games?game_type=WordGame&opponent_id=" + opponent + "&game%5Bgame_data%5D="
                + URLEncoder.encode("{\"game_lang\":\"sv\"}", "UTF-8"), as, "");
        return Long.parseLong(json.replaceAll("^\\{\"id\":(\\d+),.*", "$1"));
    }
}
