package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.stubserver.NpsArea;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.ui.common.NPSWebViewActivity;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * J26 the old-database upgrade on login; J27 the Twitter brag, the NPS survey page, tooltips and
 * the tutorial. From the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class ExtrasJobsTest extends JobTestBase {
    @Test
    public void oldDatabaseIsUpgradedOnLogin() throws Exception {
        long olga = AppDriver.register("Olga");
        Context app = RuntimeEnvironment.getApplication();
        // What the old app left: its wwf.sqlite (schema 2) with the signed-in user, a game and a chat
        // message, and its wwf_prefs with the sounds turned off.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wwf.sqlite"), null);
        old.execSQL("CREATE TABLE User (serverID INTEGER, encodedAuthentication TEXT, name TEXT, createdAt2 TEXT,"
                + " notificationEmail TEXT, fbUid TEXT, facebookName TEXT, facebookFeedID TEXT, facebookInviteFeedID TEXT,"
                + " userPromptedToEnterNameAt TEXT, wordGameLastActiveAt TEXT)");
        old.execSQL("CREATE TABLE Game (serverID INTEGER, opponentServerID INTEGER, createdByUserID INTEGER, createdAt2 TEXT,"
                + " inviteeName TEXT, displayState INTEGER, randomSeed INTEGER, opponentFbUid INTEGER)");
        old.execSQL("CREATE TABLE Move (serverID TEXT, gameID INTEGER, createdAt2 TEXT, userID INTEGER, moveIndex INTEGER,"
                + " x1 INTEGER, y1 INTEGER, x2 INTEGER, y2 INTEGER, promoted INTEGER, text TEXT, boardChecksum INTEGER)");
        old.execSQL("CREATE TABLE ChatMessage (serverID TEXT, message TEXT, createdAt TEXT, code INTEGER, userID INTEGER,"
                + " chatSessionId INTEGER)");
        old.execSQL("INSERT INTO User (serverID, encodedAuthentication, name, createdAt2, notificationEmail) VALUES (?, ?, 'Olga', '1300000000000', 'olga@example.com')",
                new Object[] {olga, java.util.Base64.getEncoder().encodeToString("olga@example.com:pw-olga".getBytes())});
        old.execSQL("INSERT INTO Game VALUES (9001, 77, ?, '1300000000000', 'Pelle', 2, 5, 0)", new Object[] {olga});
        old.execSQL("INSERT INTO ChatMessage VALUES ('31', 'Hej%20Pelle', '1300000100000', 0, ?, 9001)", new Object[] {olga});
        old.setVersion(2);
        old.close();
        app.getSharedPreferences("wwf_prefs", Context.MODE_PRIVATE).edit().putBoolean("enable_sounds", false).commit();

        Activity login = AppDriver.launch();
        assertTrue(AppDriver.await(login::isFinishing));
        // Signed in as the old app's user, with no password typed, on the games list.
        assertEquals(olga, ServiceLocator.getMainModel().getCurrentUser().getId());
        Activity games = AppDriver.follow();
        AppDriver.settle();
        // It stays signed in: the server takes the old app's credentials.
        assertTrue(ServiceLocator.getMainModel().hasCurrentUser());
        assertNotNull(games.findViewById(R.id.listView));
        // The old game (stored, though the list shows only games of the chosen language) and the
        // old settings came over.
        Game game = ServiceLocator.getAnalyticsTracker().findByKey(9001);
        assertEquals("Pelle", game.getOpponentName());
        assertFalse(ServiceLocator.getConfigStore().getSettings().isPending());
    }

    @Test
    public void npsSurveyPageOpensWhenLeavingAGame() throws Exception {
        String page = stub.url() + "/nps/survey/20";
        AppDriver.area(NpsArea.class).surveys.put("20", page);
        Activity board = openGame("Nora", "Nils");
        // The game screen asked the server for the app's survey (NPS_SURVEY_ID 20) for this user.
        List<Map<String, String>> forms = AppDriver.area(NpsArea.class).forms;
        assertEquals("20", forms.get(forms.size() - 1).get("surveyId"));

        board.onBackPressed();
        AppDriver.settle();
        Activity survey = AppDriver.follow();
        assertTrue(survey instanceof NPSWebViewActivity);
        assertEquals(page, shadowOf(AppDriver.find(survey.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void firstRunGameShowsTheTipOnMore() throws Exception {
        Activity games = gamesWith("Tove", "Tage");
        // A fresh install: the games list's load marked its own intro seen, not the game's first-time tip.
        assertTrue(AppDriver.await(() -> games.getSharedPreferences("WFUserPreferences", 0).getBoolean("IntroSeen", false)));
        Activity board = open(games);
        assertTrue(board.findViewById(R.id.wwf_more_menu_ftue).isShown());
        assertEquals(board.getString(R.string.txt_more_menu_ftue_phone).replaceAll("<[^>]+>", ""),
                ((TextView) board.findViewById(R.id.wwf_more_menu_ftue_text)).getText().toString());
    }

    @Test
    public void twitterCellOpensTheServersTwitterPage() {
        Activity games = AppDriver.signUp("tweety@example.com", "Tweety");
        ListView list = games.findViewById(R.id.listView);
        int row = -1;
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            row = GameListCellType.SocialMedia.equals(list.getAdapter().getItem(k)) ? k : row;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.secondarySection).performClick();
        AppDriver.settle();
        Activity twitter = AppDriver.follow();
        assertTrue(twitter instanceof com.meldelix.words_intl.ui.common.WordsTwitterActivity);
        String page = shadowOf(AppDriver.find(twitter.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", null) + "/tweeter?game_type="));
    }

    @Test
    public void findSomeoneNewTooltipOpens() throws Exception {
        // The server puts this user in the find-someone-new experiment.
        AppDriver.gameServer().experimentVariants.put("wwf_socialmatchmaking_fsn_master", 2);
        try {
            Activity create = CreateGameJobsTest.openCreateGames(AppDriver.signUp("tip@example.com", "Tipsy"));
            // Not connected to Facebook yet: the row connects (the sign-in stand-in) and opens the friends list.
            findSomeoneNew(create);
            AppDriver.follow().finish();
            AppDriver.settle();
            findSomeoneNew(create);
            Activity fsn = AppDriver.follow();
            AppDriver.settle();
            // The tooltip (coach mark) on the list's head explains the screen.
            fsn.findViewById(R.id.tooltip).performClick();
            AppDriver.settle();
            Activity tip = AppDriver.follow();
            assertTrue(tip instanceof com.meldelix.wfframework.ui.common.ToolTipActivity);
            assertTrue(AppDriver.texts(tip).containsAll(java.util.Arrays.asList(tip.getString(R.string.txt_create_games_tooltip_title_find_someone_new),
                    tip.getString(R.string.txt_create_games_tooltip_desc_find_someone_new))));
            // A tap on it closes it.
            AppDriver.find(tip.getWindow().getDecorView(), com.meldelix.wfframework.ui.common.ToolTipView.class).performClick();
            assertTrue(tip.isFinishing());
        } finally {
            AppDriver.gameServer().experimentVariants.clear();
        }
    }

    /**
     * Taps the create-games screen's "Find Someone New" row. The row is put on the screen first
     * (Robolectric lays the list out empty), as the view re-enables its taps from a runnable the
     * row posts, which runs only while the row is attached.
     */
    private static void findSomeoneNew(Activity create) {
        ListView list = CreateGameJobsTest.findList(create.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(create.getString(R.string.txt_create_games_title_find_someone_new))) {
                ViewGroup decor = (ViewGroup) create.getWindow().getDecorView();
                decor.addView(row);
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                AppDriver.settle();
                decor.removeView(row);
                return;
            }
        }
        throw new AssertionError("no Find Someone New row");
    }

    /** Logs in as the first player, with a game the second made against them, and opens it from the list. */
    private static Activity openGame(String me, String other) throws Exception {
        return open(gamesWith(me, other));
    }

    /** Logs in as the first player, with a game the second made against them; gives the games list. */
    private static Activity gamesWith(String me, String other) throws Exception {
        long mine = AppDriver.register(me);
        AppDriver.register(other);
        AppDriver.call("POST", "/games?game_type=WordGame&opponent_id=" + mine + "&game%5Bgame_data%5D="
                + URLEncoder.encode("{\"game_lang\":\"sv\"}", "UTF-8"), other.toLowerCase(), "");
        return AppDriver.logIn(me.toLowerCase());
    }

    /** Opens the game on the list's "their move" row. */
    private static Activity open(Activity games) {
        ListView list = games.findViewById(R.id.listView);
        int row = -1;
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            row = GameListCellType.TheirMoveGame.equals(list.getAdapter().getItem(k)) ? k : row;
        }
        View cell = list.getAdapter().getView(row, null, list);
        list.performItemClick(cell, row, list.getItemIdAtPosition(row));
        AppDriver.settle();
        Activity board = AppDriver.follow();
        AppDriver.settle();
        return board;
    }
}
