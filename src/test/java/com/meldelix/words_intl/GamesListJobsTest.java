package com.meldelix.words_intl;

import static com.meldelix.words_intl.AppDriver.call;
import static com.meldelix.words_intl.AppDriver.logIn;
import static com.meldelix.words_intl.AppDriver.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldelix.stubserver.GameServerArea;
import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.appmodel.sync.WFSyncServiceAlarmReceiver;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * J6: the games list in its sections from the game server's sync (GameServerArea), synced again by
 * pull to refresh and by the background sync (WFSyncServiceAlarmReceiver -> WFSyncService). The
 * opponent plays on "another device": the test calls the stand-in as him. The device speaks
 * Swedish, so the games are Swedish games (game_lang "sv").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class GamesListJobsTest extends JobTestBase {
    @Test
    public void syncShowsSectionsAndSyncsAgain() throws Exception {
        gameServer().clientFeatures.add("pull_to_refresh");
        long eve = register("Eve");
        long dan = register("Dan");
        long dansGame = newGame("dan", eve);
        newGame("eve", dan);

        Activity games = logIn("eve");
        List<Object> rows = rows(games.getWindow().getDecorView());
        // Dan's new game waits for his first word; Eve's own waits for hers.
        assertTrue(rows.toString(), rows.contains(GameListCellType.YourMoveHeader) && rows.contains(GameListCellType.YourMoveGame));
        assertTrue(rows.toString(), rows.contains(GameListCellType.TheirMoveHeader) && rows.contains(GameListCellType.TheirMoveGame));
        assertFalse(rows.contains(GameListCellType.GameOverHeader));

        // Dan ends his game (a game-over move with no score: a tie); started again, the list syncs.
        move("dan", dansGame, 0, 96);
        games = AppDriver.launch();
        AppDriver.settle();
        rows = rows(games.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains(GameListCellType.GameOverHeader) && rows.contains(GameListCellType.YouTiedGame));
        assertFalse(rows.contains(GameListCellType.TheirMoveGame));

        // Dan starts another game; pulling the list down syncs it in.
        newGame("dan", eve);
        int syncs = count("/games");
        pullDown(AppDriver.find(games.getWindow().getDecorView(), ListView.class));
        AppDriver.settle();
        assertEquals(syncs + 1, count("/games"));
        assertTrue(rows(games.getWindow().getDecorView()).contains(GameListCellType.TheirMoveGame));
        // Having synced before, it asks only for the games since the newest it already holds.
        String since = last(mark, "GET", "/games").params().get("games_since");
        assertTrue(String.valueOf(since), since != null && !since.isEmpty());

        // The user leaves the app, which sets the background alarm (WFSyncServiceAlarmReceiver).
        // Fired right after a sync, the back-off holds it; once the interval has passed, it syncs.
        AppDriver.leave();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(games.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(WFSyncServiceAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        syncs = count("/games");
        alarm.operation.send();
        AppDriver.settle();
        assertEquals(syncs, count("/games"));
        com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);
        alarm.operation.send();
        int before = syncs;
        assertTrue(AppDriver.await(() -> count("/games") > before));
    }

    @Test
    public void pollTimerSyncsTheOpponentsMove() throws Exception {
        // The server puts Ann in the no-push variant (enable_c2dm other than 2), so the open list polls
        // on a timer, every long_poll_timer seconds: 2 s here.
        gameServer().experimentVariants.put("enable_c2dm", 0);
        gameServer().longPollTimer = 2;
        try {
            long ann = register("Ann");
            register("Bob");
            long game = newGame("bob", ann);
            logIn("ann");
            // The first sync brought the variant; opened again, the list starts its poll timer.
            View list = AppDriver.launch().getWindow().getDecorView();
            AppDriver.settle();
            assertTrue(rows(list).toString(), rows(list).contains(GameListCellType.TheirMoveGame));

            // Bob passes on his device; Ann only watches the list (no pull, and the alarm is not fired).
            move("bob", game, 0, 0);
            assertTrue(AppDriver.await(() -> rows(list).contains(GameListCellType.YourMoveGame)));
        } finally {
            gameServer().experimentVariants.clear();
            gameServer().longPollTimer = 60;
        }
    }

    // ---- the user's steps


    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    /** The row types of the games list. */
    private static List<Object> rows(View v) {
        List<Object> out = new ArrayList<>();
        ListView list = AppDriver.find(v, ListView.class);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i));
        }
        return out;
    }


    // ---- the other players, on other devices



    private static void move(String as, long game, int index, int x1) throws Exception {
        call("POST", "/moves", as, "{\"move\":{\"game_id\":" + game + ",\"move_index\":" + index + ",\"from_x\":" + x1
                + ",\"to_x\":0,\"from_y\":0,\"to_y\":0,\"text\":\"\"}}");
    }

    private static int count(String path) {
        int n = 0;
        for (StubServer.Request r : stub.received) {
            if (r.method.equals("GET") && r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    private static GameServerArea gameServer() throws ReflectiveOperationException {
        Field areas = StubServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object area : (List<?>) areas.get(stub)) {
            if (area instanceof GameServerArea) {
                return (GameServerArea) area;
            }
        }
        throw new IllegalStateException("no game server area");
    }
}
