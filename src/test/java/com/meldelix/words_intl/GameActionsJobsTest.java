package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.words_intl.ui.game.WordsGameActivity;

import com.meldelix.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** J7: the games list's actions on a game, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class GameActionsJobsTest {
    private static StubServer stub;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = AppDriver.startServer();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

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
