package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.Game;
import com.meldelix.words_intl.ui.game.WordsGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * J12 (an opponent from the Facebook friends screen, the suggested friend, find someone new; Facebook
 * through the stand-in com.facebook.a.*, whose user Sam has the friends Alex Baker 100002 and Casey
 * Diaz 100004) and J13's pass and play, from the games list's "+" against the stand-in game server
 * (GameServerArea).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class FriendsJobsTest extends JobTestBase {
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

    @Test
    public void opponentsFromFacebookFriendsSuggestionAndSomeoneNew() throws Exception {
        AppDriver.gameServer().remoteConfig.put("EnableSuggestedFriends", "true");
        AppDriver.gameServer().experimentVariants.put("wwf_socialmatchmaking_fsn_master", 2);
        long alex = facebookFriend("alex12", 100002L);
        long casey = facebookFriend("casey12", 100004L);
        long dana = facebookFriend("dana12", 200001L);
        Activity games = InviteJobsTest.logIn("Fia");
        AppDriver.gameServer().remoteConfig.clear();
        AppDriver.gameServer().experimentVariants.clear();

        // Facebook friends: the option connects Facebook (not yet connected), then lists the friends who play.
        Activity create = plus(games);
        CreateGameJobsTest.clickRow(create, create.getString(StringIds.facebookOptionTitle));
        assertTrue(AppDriver.await(() -> next() != null));
        Activity friends = AppDriver.follow();
        AppDriver.settle();
        assertTrue(AppDriver.texts(friends).toString(), AppDriver.texts(friends).contains("Alex Baker"));
        assertFalse(AppDriver.texts(friends).contains("Blair Carter"));
        int mark = stub.received.size();
        CreateGameJobsTest.clickListRow(friends, "Alex Baker");
        AppDriver.idle();
        assertTrue(AppDriver.clickButton(friends.getString(StringIds.START_GAME_BUTTON)));
        assertTrue(AppDriver.await(() -> last(mark, "POST", "/games") != null));
        assertEquals("Facebook", last(mark, "POST", "/games").params().get("create_type"));
        assertEquals(String.valueOf(alex), last(mark, "POST", "/games").params().get("opponent_id"));
        assertTrue(AppDriver.await(() -> next() != null && next().getComponent().getClassName().equals(WordsGameActivity.class.getName())));
        AppDriver.follow().finish();
        create.finish();

        // Started again, the list syncs and asks the server for people to meet (users/find_someone_new).
        games = AppDriver.launch();
        AppDriver.settle();
        assertTrue(stub.received.stream().anyMatch(r -> r.path.equals("/users/find_someone_new")));

        // The suggested friend: a Facebook friend who plays and has no game with Fia.
        create = plus(games);
        int mark2 = stub.received.size();
        CreateGameJobsTest.clickRow(create, create.getString(StringIds.facebookFriendOptionTitle, "Casey D."));
        AppDriver.idle();
        assertTrue(AppDriver.texts(create).toString(), AppDriver.texts(create).contains("Start a game with Casey D.?"));
        assertTrue(AppDriver.clickButton(create.getString(StringIds.suggestedFriendAccept)));
        assertTrue(AppDriver.await(() -> last(mark2, "POST", "/games") != null));
        assertEquals("Suggested", last(mark2, "POST", "/games").params().get("create_type"));
        assertEquals(String.valueOf(casey), last(mark2, "POST", "/games").params().get("opponent_id"));
        assertTrue(AppDriver.await(() -> next() != null && next().getComponent().getClassName().equals(WordsGameActivity.class.getName())));
        AppDriver.follow().finish();
        create.finish();
        AppDriver.settle();

        // Find someone new: the server's suggestion, not a Facebook friend.
        create = plus(games);
        CreateGameJobsTest.clickRow(create, create.getString(R.string.txt_create_games_title_find_someone_new));
        AppDriver.idle();
        Activity someone = AppDriver.follow();
        AppDriver.settle();
        // The list's top row is no player: a tap on it must not break the screen, and a player's row then still starts a game.
        ListView people = CreateGameJobsTest.findList(someone.getWindow().getDecorView());
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        AppDriver.settle();
        int mark3 = stub.received.size();
        CreateGameJobsTest.clickListRow(someone, "dana12");
        AppDriver.idle();
        assertTrue(AppDriver.clickButton(someone.getString(R.string.txt_yes)));
        assertTrue(AppDriver.await(() -> last(mark3, "POST", "/games") != null));
        assertEquals(String.valueOf(dana), last(mark3, "POST", "/games").params().get("opponent_id"));
    }

    // ---- the user's steps

    /** The games list's "+": the create-games screen. */
    private static Activity plus(Activity games) {
        games.findViewById(com.meldelix.wfframework.ViewIds.action_button).performClick();
        AppDriver.idle();
        Activity create = AppDriver.follow();
        AppDriver.settle();
        return create;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    // ---- the other players, on other devices

    /** A player who connected Facebook (fb id) on another device. */
    private static long facebookFriend(String name, long fb) throws Exception {
        long id = AppDriver.register(name);
        AppDriver.gameServer().linkFacebook(id, fb);
        return id;
    }
}
