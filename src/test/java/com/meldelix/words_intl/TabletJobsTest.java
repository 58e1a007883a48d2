package com.meldelix.words_intl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.words_intl.ui.gameslist.WordsGameListView;
import com.meldelix.words_intl.ui.launch.WordsMainActivity;
import com.meldelix.words_intl.ui.login.WordsUserLoginActivityTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * J2, J7 and J9 on the tablet (xlarge) layout: the launcher opens the tablet's login panes, the main
 * screen shows the games list in its pane, a chosen game in the game pane, and the "+" opens
 * create-games in its panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-xlarge-land")
public class TabletJobsTest extends JobTestBase {
    @Test
    public void signUpOpensGamesListPaneAndCreateGamesPanel() {
        Activity games = signUp("tab@example.com", "Tab");
        View list = games.findViewById(R.id.navigationContainer);
        assertTrue(AppDriver.find(list, WordsGameListView.class).isShown());
        assertTrue(stub.received.subList(mark, stub.received.size()).stream()
                .anyMatch(r -> r.method.equals("POST") && r.path.startsWith("/users") && r.bodyText().contains("tab@example.com")));
        assertTrue(stub.received.subList(mark, stub.received.size()).stream().anyMatch(r -> r.method.equals("GET") && r.path.equals("/games")));

        // J9: the navigation's "+" opens create-games in its panel; a random opponent makes a game there.
        games.findViewById(R.id.btn_start).performClick();
        AppDriver.settle();
        View panel = games.findViewById(R.id.create_games_frame);
        ListView options = AppDriver.find(games.findViewById(R.id.frame_create_games_fragment), ListView.class);
        assertTrue(panel.isShown() && options.getHeight() > 0);
        String random = games.getString(StringIds.randomOpponentOptionTitle);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if (AppDriver.texts(row).contains(random)) {
                options.performItemClick(row, i, options.getItemIdAtPosition(i));
            }
        }
        assertTrue(AppDriver.await(() -> ServiceLocator.getConfigStore().getAllGames().size() == 1));
        assertTrue(stub.received.subList(mark, stub.received.size()).stream().anyMatch(r -> r.method.equals("POST") && r.path.equals("/games")));
        assertFalse(ServiceLocator.getConfigStore().getAllGames().get(0).hasOpponent());
    }

    /** J7 on the tablet: a game chosen from the list shows in the game pane beside it. */
    @Test
    public void gameOpensInItsPane() throws Exception {
        Activity games = signUp("tabamy@example.com", "tabamy");
        AppDriver.register("tabben");
        newGame("tabben", ServiceLocator.getMainModel().getCurrentUser().getId());
        ServiceLocator.getSessionModel().addSyncListener(PollType.Force);
        AppDriver.settle();
        CreateGameJobsTest.clickListRow(games, "Words with tabben");
        View pane = games.findViewById(R.id.displayContainer);
        assertTrue(AppDriver.await(() -> AppDriver.texts(pane).containsAll(Arrays.asList("tabamy", "tabben"))));
    }

    /** Creates an account on the tablet's login panes; gives the launcher, which shows its panes once the login returns. */
    private static Activity signUp(String email, String name) {
        Activity login = AppDriver.launch();
        assertTrue(login instanceof WordsUserLoginActivityTablet);
        AppDriver.settle();
        login.findViewById(R.id.btn_user_login_connect_gwf_button).performClick();
        AppDriver.settle();
        ((EditText) login.findViewById(R.id.edit_user_login_welcome_email_input)).setText(email);
        login.findViewById(R.id.btn_user_login_welcome_positive).performClick();
        assertTrue(AppDriver.await(() -> login.findViewById(R.id.id_user_login_interactable_pick_username).isShown()));
        ((EditText) login.findViewById(R.id.edit_user_login_pick_username_input)).setText(name);
        login.findViewById(R.id.btn_user_login_pick_username_positive).performClick();
        assertTrue(AppDriver.await(login::isFinishing));
        // The launcher started the login for its result and stays; that result builds its panes.
        Activity games = AppDriver.shown(WordsMainActivity.class);
        AppDriver.returnResult(games, login);
        AppDriver.settle();
        return games;
    }
}
