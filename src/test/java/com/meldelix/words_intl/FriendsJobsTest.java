package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.Game;
import com.meldelix.words_intl.ui.game.WordsGameActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * J13: pass and play from the create-games screen, against the stand-in game server. (J12's Facebook
 * friends and J13's rematch are blocked; see /work/tools/fw-requests.md jobs12to14-1/-2.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class FriendsJobsTest {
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
    public void passAndPlayOpensTheNewGame() throws Exception {
        Activity games = InviteJobsTest.logIn("Pia");
        int mark = stub.received.size();
        Activity create = CreateGameJobsTest.openCreateGames(games);
        CreateGameJobsTest.clickRow(create, create.getString(StringIds.passAndPlayOptionTitle));
        assertTrue(AppDriver.await(create::isFinishing));

        StubServer.Request made = null;
        for (StubServer.Request r : stub.received.subList(mark, stub.received.size())) {
            if (r.method.equals("POST") && r.path.equals("/games")) {
                made = r;
            }
        }
        assertEquals("PassAndPlay", made.params().get("create_type"));
        List<Game> all = ServiceLocator.getConfigStore().getAllGames();
        assertEquals(1, all.size());
        Activity game = AppDriver.follow();
        assertTrue(game instanceof WordsGameActivity);
        AppDriver.settle();
        assertTrue(AppDriver.texts(game).contains(game.getString(R.string.txt_status_your_move)));
    }
}
