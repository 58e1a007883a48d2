package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelix.stubserver.StubServer;
import com.meldelix.words_intl.ui.launch.WordsMainActivity;
import com.meldelix.words_intl.ui.login.WordsUserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * J1-J3 (and J4 for a new Facebook user): the app's start, account creation, log-in and the server's deauthorization, from the launcher WordsMainActivity under the
 * manifest's WordsApplication against the stand-in server. The device speaks Swedish, one of the
 * app's languages, so no language has to be picked after log-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-h800dp")
public class AccountJobsTest extends JobTestBase {
    @Test
    public void startShowsLoginAndNoNetworkDialogRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity login = AppDriver.launch();
        assertTrue(login instanceof WordsUserLoginActivity);
        AppDriver.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(login.getString(R.string.txt_network_required_title), shadowOf(dialog).getTitle().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertTrue(login.findViewById(R.id.button_login_gwf).isShown());
        assertTrue(login.findViewById(R.id.button_login_facebook).isShown());
    }

    @Test
    public void createAccountOpensGamesList() throws ReflectiveOperationException {
        Activity login = AppDriver.launch();
        AppDriver.settle();
        login.findViewById(R.id.button_login_gwf).performClick();
        AppDriver.settle();
        for (String bad : new String[] {"", "not-an-email"}) {
            type(login, R.id.edit_login, bad);
            ((EditText) login.findViewById(R.id.edit_login)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppDriver.idle();
            assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        assertTrue(login.findViewById(R.id.relative_gwf_login).isShown());

        type(login, R.id.edit_login, "ann@example.com");
        login.findViewById(R.id.button_connect).performClick();
        assertTrue(AppDriver.await(() -> login.findViewById(R.id.id_user_login_interactable_pick_username).isShown()));
        type(login, R.id.edit_user_login_pick_username_input, "Ann");
        login.findViewById(R.id.btn_user_login_pick_username_positive).performClick();
        assertTrue(AppDriver.await(login::isFinishing));

        StubServer.Request created = last(mark, "POST", "/users");
        assertTrue(created.bodyText().contains("ann@example.com") && created.bodyText().contains("Ann"));
        Activity games = AppDriver.follow();
        assertTrue(games instanceof WordsMainActivity);
        assertTrue(AppDriver.await(() -> last(mark, "GET", "/games") != null));

        // Started again in a new process (its start-up flag unset), the saved session opens the games
        // list, not the login screen, and the list marks the start-up done.
        java.lang.reflect.Field startup = com.meldelix.wfframework.WFApplication.class.getDeclaredField("startupDone");
        startup.setAccessible(true);
        startup.setBoolean(com.meldelix.wfframework.WFApplication.getInstance(), false);
        Activity again = AppDriver.launch();
        assertTrue(again instanceof WordsMainActivity);
        assertFalse(again.isFinishing());
        assertTrue(com.meldelix.wfframework.WFApplication.getInstance().isStartupDone());
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        // The account and a game against the computer exist on the server already (made on another device).
        AppDriver.register("bob");
        AppDriver.call("POST", "/games?opponent_id=4", "bob", "<game><game_data>{\"game_lang\":\"sv\"}</game_data></game>");

        Activity login = AppDriver.enterPassword("bob@example.com", "wrong");
        String title = login.getString(R.string.txt_incorrect_password_title);
        assertTrue(AppDriver.await(() -> AppDriver.texts(login).contains(title)));
        assertTrue(AppDriver.texts(login).contains(login.getString(R.string.txt_incorrect_password_message)));
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.edit_user_login_welcome_back_password_input, "pw-bob");
        login.findViewById(R.id.btn_user_login_welcome_back_positive).performClick();
        assertTrue(AppDriver.await(login::isFinishing));
        Activity games = AppDriver.follow();
        assertTrue(games instanceof WordsMainActivity);
        // The server's game is listed.
        String newGame = games.getString(R.string.txt_game_status_no_moves_yet);
        assertTrue(AppDriver.await(() -> AppDriver.texts(games).contains(newGame)));
    }

    @Test
    public void serverDeauthorizingTheUserSendsBackToLogin() throws Exception {
        long dot = AppDriver.register("Dot");
        Activity games = AppDriver.logIn("dot");
        assertTrue(games instanceof WordsMainActivity);
        // The password is changed on another device: the server no longer takes this device's.
        AppDriver.call("PUT", "/users/" + dot + "?user%5Bpassword%5D=changed", "dot", "");

        // Opening the settings loads the user: 401. The app ends the session and opens login, saying why.
        games.findViewById(R.id.id_side_menu_btn).performClick();
        AppDriver.settle();
        ListView menu = games.findViewById(R.id.list_menu_list);
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
        assertTrue(AppDriver.await(games::isFinishing));
        assertFalse(com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser());
        Activity login = AppDriver.follow();
        assertTrue(login instanceof WordsUserLoginActivity);
        String signedOut = login.getString(R.string.deauthorized_message);
        assertTrue(AppDriver.await(() -> AppDriver.texts(login).contains(signedOut)));
    }

    /** J4 for a Facebook user with no account (apart from the merge test: the Facebook stand-in has one user). */
    @Test
    public void newFacebookUserGetsAnAccount() {
        Activity login = AppDriver.launch();
        AppDriver.settle();
        login.findViewById(R.id.button_login_facebook).performClick();
        AppDriver.settle();
        // No account for this Facebook user: the user skips the sync with an email account.
        assertTrue(login.findViewById(R.id.id_user_login_interactable_gwf_sync_email).isShown());
        login.findViewById(R.id.btn_user_login_gwf_sync_email_negative).performClick();
        assertTrue(AppDriver.await(login::isFinishing));

        String token = com.meldelix.toybox.ServiceLocator.getNetworking().getAccessToken();
        assertTrue(last(mark, "POST", "/sessions/create").bodyText().contains("<access_token>" + token + "</access_token>"));
        assertEquals(com.meldelix.toybox.ServiceLocator.getNetworking().getUser().getUserId(),
                com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getFacebookId());
        assertTrue(AppDriver.follow() instanceof WordsMainActivity);
        // The games list syncs as that user, known to the server by the token.
        assertTrue(AppDriver.await(() -> last(mark, "GET", "/games") != null && token.equals(last(mark, "GET", "/games").header("X-Access-Token"))));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
