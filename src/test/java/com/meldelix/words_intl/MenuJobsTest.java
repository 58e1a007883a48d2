/*
 * These tests sign up a user, then drive the phone's side menu and main tabs, the games list's
 * tournament banner and the news ticker, checking which container is shown or which page or link
 * opens. Server state is set on the GameServerArea before signUp so the app picks it up when it
 * starts: client features, remote config entries and news items. The stub server lives for the
 * whole class, so the endProcess override removes these entries before the process ends, keeping
 * one test's setup out of the next. openMenu and pick work by row index on the menu list: 0 is
 * Games and 1 is Settings.
 */
package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.stubserver.GameServerArea;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * J8: the phone's side menu and main tabs (games, settings; help is in ChatSettingsJobsTest), the
 * celebrity tournament page from the games list's banner, and the news ticker, against the
 * stand-in game server (GameServerArea: client features, remote config, jumps/ticker).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class MenuJobsTest extends JobTestBase {
    @After
    @Override
    public void endProcess() throws Exception {
        // This cleanup has to run on every test, because the server object outlives each test.
        GameServerArea server = AppDriver.gameServer();
        server.clientFeatures.remove("celeb_tournament");
        server.remoteConfig.remove("CelebTournamentServerAddress");
        server.news.clear();
        AppDriver.endProcess();
    }

    @Test
    public void menuRowsAndTabsOpenTheirScreens() throws Exception {
        // The server turns the tournament on for its users and names its page.
        String tournament = stub.url() + "/tournament/";
        AppDriver.gameServer().clientFeatures.add("celeb_tournament");
        AppDriver.gameServer().remoteConfig.put("CelebTournamentServerAddress", tournament);
        Activity games = AppDriver.signUp("mia@example.com", "Mia");

        // The menu's rows come in this order, so pick(games, 1) opens Settings and pick(games, 0)
        // opens Games.
        assertEquals(Arrays.asList("Games", "Settings", "Help"), openMenu(games));
        pick(games, 1);
        assertTrue(games.findViewById(R.id.main_settings_container).isShown());
        assertFalse(games.findViewById(R.id.main_game_list_container).isShown());
        openMenu(games);
        pick(games, 0);
        assertTrue(games.findViewById(R.id.main_game_list_container).isShown());
        assertFalse(games.findViewById(R.id.main_settings_container).isShown());

        // The games list's tournament banner opens the tournament page; its close button returns.
        ListView list = games.findViewById(R.id.listView);
        // Keeps the last adapter position whose item is the CelebrityBanner cell type; the value
        // stays -1 if no row matches.
        int row = -1;
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            row = GameListCellType.CelebrityBanner.equals(list.getAdapter().getItem(k)) ? k : row;
        }
        // With a null convertView, getView builds a fresh row view for that position, whichever
        // rows the list has laid out.
        View banner = list.getAdapter().getView(row, null, list);
        assertTrue(AppDriver.texts(banner).contains(games.getString(R.string.txt_celeb_banner)));
        list.performItemClick(banner, row, list.getItemIdAtPosition(row));
        AppDriver.settle();
        View page = games.findViewById(R.id.main_ct_container);
        assertTrue(page.isShown());
        assertEquals(tournament, shadowOf(AppDriver.find(page, WebView.class)).getLastLoadedUrl());
        page.findViewById(R.id.close_image).performClick();
        AppDriver.settle();
        assertFalse(page.isShown());
        assertTrue(games.findViewById(R.id.main_game_list_container).isShown());
    }

    @Test
    public void newsTickerShowsTheServersNewsAndOpensItsLink() throws Exception {
        AppDriver.gameServer().news.put("Double points this weekend", "http://www.tilegame.example/weekend");
        Activity games = AppDriver.signUp("noa@example.com", "Noa");

        TextView ticker = games.findViewById(R.id.news_ticker);
        // The ticker is filled once the news arrives from the server, so the test waits rather
        // than reading the text at once.
        assertTrue(AppDriver.await(() -> "Double points this weekend".equals(ticker.getText().toString())));
        ticker.performClick();
        AppDriver.idle();
        // The click hands the link to an outside VIEW activity, which Robolectric records instead
        // of starting.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.tilegame.example/weekend", opened.getDataString());
    }

    /** Taps the shown screen's menu button; gives the menu's rows. */
    private static java.util.List<String> openMenu(Activity games) {
        // Both containers are checked, so the tap lands on whichever tab is currently shown.
        for (int id : new int[] {R.id.main_game_list_container, R.id.main_settings_container}) {
            View screen = games.findViewById(id);
            if (screen.isShown()) {
                screen.findViewById(R.id.id_side_menu_btn).performClick();
            }
        }
        AppDriver.settle();
        return AppDriver.texts((View) games.findViewById(R.id.list_menu_list));
    }

    private static void pick(Activity games, int row) {
        ListView menu = games.findViewById(R.id.list_menu_list);
        // performItemClick uses the list's laid-out child at that index, so the row must already
        // be on screen.
        menu.performItemClick(menu.getChildAt(row), row, menu.getItemIdAtPosition(row));
        AppDriver.settle();
    }
}
