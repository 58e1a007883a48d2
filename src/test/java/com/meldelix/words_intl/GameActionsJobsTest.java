package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;
import com.meldelix.words_intl.ui.game.WordsGameActivity;

import com.meldelix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** J7: the games list's actions on a game, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class GameActionsJobsTest extends JobTestBase {
    @Test
    public void openGameFromList() throws Exception {
        Activity games = AppDriver.signUp("j7amy@example.com", "j7amy");
        // Ben, on his own device, starts a Swedish game with Amy.
        CreateGameJobsTest.register("j7ben");
        String ben = Base64.getEncoder().encodeToString("j7ben@example.com:secret1".getBytes(StandardCharsets.UTF_8));
        String amy = call("GET", "/users?name=j7amy", ben);
        long amyId = Long.parseLong(amy.replaceAll(".*\"id\":(\\d+).*", "$1"));
        call("POST", "/games?game_type=WordGame&game%5Bgame_data%5D=" + URLEncoder.encode("{\"game_lang\":\"sv\"}", "UTF-8")
                + "&opponent_id=" + amyId, ben);

        // Amy's list syncs (the poll), shows the game, and a tap opens it.
        ServiceLocator.getSessionModel().addSyncListener(PollType.Force);
        AppDriver.settle();
        CreateGameJobsTest.clickListRow(games, "Words with j7ben");
        assertTrue(AppDriver.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(WordsGameActivity.class.getName());
        }));
        Activity game = AppDriver.follow();
        AppDriver.settle();
        assertTrue(AppDriver.texts(game).containsAll(Arrays.asList("j7amy", "j7ben")));
    }

    /** The phone's "+" in the games list's header opens the create-games screen. */
    @Test
    public void plusOpensCreateGames() throws Exception {
        Activity games = AppDriver.signUp("j7cy@example.com", "j7cy");
        games.findViewById(com.meldelix.wfframework.ViewIds.action_button).performClick();
        AppDriver.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(com.meldelix.wfframework.ActivityRegistry.getInstance().getCreateGamesActivity().getName(), next.getComponent().getClassName());
    }

    /** Ben invites Amy and passes; Amy opens the game from her list and declines in its invite prompt. */
    @Test
    public void declineInvitation() throws Exception {
        Activity screen = openInvitation("j7amy2", "j7ben2");
        int mark = stub.received.size();
        assertTrue(AppDriver.await(() -> AppDriver.clickButton(screen.getString(com.meldelix.wfframework.StringIds.dialog_no))));
        // The decline is a move of its own (from_x 97) sent to the game server.
        assertTrue(AppDriver.await(() -> String.valueOf(sent(mark, "POST", "/moves")).contains("\"from_x\":97")));
        screen.finish();
        Activity games = AppDriver.launch();
        AppDriver.settle();
        assertTrue(rows(games).contains(GameListCellType.YouDeclinedGame));
    }

    /** Ben invites Amy and passes; Amy accepts in the game's invite prompt and passes in turn: the game stays hers. */
    @Test
    public void acceptInvitationThenPlay() throws Exception {
        Activity screen = openInvitation("j7amy4", "j7ben4");
        int mark = stub.received.size();
        assertTrue(AppDriver.await(() -> AppDriver.clickButton(screen.getString(com.meldelix.wfframework.StringIds.dialog_yes))));
        AppDriver.settle();
        assertTrue(com.meldelix.words_intl.ui.game.WordsGameFragment.getGame() != null);
        screen.findViewById(R.id.btn_pass).performClick();
        assertTrue(AppDriver.await(() -> String.valueOf(sent(mark, "POST", "/moves")).contains("\"move_index\":1")));
        screen.finish();
        Activity games = AppDriver.launch();
        AppDriver.settle();
        assertTrue(rows(games).toString(), rows(games).contains(GameListCellType.TheirMoveGame));
    }

    /** Amy's opponent has not moved since her move; opening the game offers a nudge, which reaches the game server. */
    @Test
    public void nudgeOpponent() throws Exception {
        // The server's config lets a nudge go out at once (the app's default waits 8 hours).
        AppDriver.gameServer().remoteConfig.put("NudgeMinimumTime", "0");
        AppDriver.register("j7amy3");
        long ben = AppDriver.register("j7ben3");
        // Amy, on another device, started a game with Ben and passed; Ben has not moved since.
        long game = newGame("j7amy3", ben);
        AppDriver.call("POST", "/moves", "j7amy3", "{\"move\":{\"game_id\":" + game
                + ",\"move_index\":0,\"from_x\":7,\"to_x\":7,\"from_y\":7,\"to_y\":7,\"text\":\"\"}}");
        Activity games = AppDriver.logIn("j7amy3");
        AppDriver.gameServer().remoteConfig.clear();
        Activity screen = openRow(games, "Words with j7ben3");
        int mark = stub.received.size();
        assertTrue(AppDriver.await(() -> AppDriver.clickButton(screen.getString(R.string.btn_nudge))));
        assertTrue(AppDriver.await(() -> sent(mark, "POST", "/games/" + game + "/nudge") != null));
    }

    /** Ben invites Amy and passes; Amy logs in and opens the game from her list. */
    private static Activity openInvitation(String amy, String ben) throws Exception {
        long invited = AppDriver.register(amy);
        AppDriver.register(ben);
        long game = newGame(ben, invited);
        AppDriver.call("POST", "/moves", ben, "{\"move\":{\"game_id\":" + game
                + ",\"move_index\":0,\"from_x\":7,\"to_x\":7,\"from_y\":7,\"to_y\":7,\"text\":\"\"}}");
        return openRow(AppDriver.logIn(amy), "Words with " + ben);
    }

    /** Taps the list's row and gives the game screen it opens. */
    private static Activity openRow(Activity games, String text) {
        CreateGameJobsTest.clickListRow(games, text);
        assertTrue(AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return AppDriver.follow();
    }

    /** The body of the last request of the kind made since mark, or null. */
    private static String sent(int mark, String method, String path) {
        StubServer.Request r = last(mark, method, path);
        return r == null ? null : r.bodyText() + " " + r.params();
    }

    private static List<Object> rows(Activity games) {
        List<Object> out = new ArrayList<>();
        ListAdapter adapter = AppDriver.find(games.getWindow().getDecorView(), ListView.class).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i));
        }
        return out;
    }

    static String call(String method, String path, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", auth);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.getOutputStream().write(new byte[0]);
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
