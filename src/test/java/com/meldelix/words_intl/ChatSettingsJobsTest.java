/*
 * Drives the app's settings screen and the in-game chat through Robolectric, with accounts, games
 * and messages made beforehand over the server's HTTP API. Each test calls AppDriver.settle after
 * a tap, then asserts on what the UI shows and on which requests the stub server recorded. The
 * request helper scans stub.received only from the index held in mark, so a test moves mark
 * forward before an action whose absence it checks. openMenuRow picks a side-menu row by position,
 * and find walks the visible view tree for a WebView that loaded a given URL.
 */
package com.meldelix.words_intl;

import static com.meldelix.words_intl.AppDriver.call;
import static com.meldelix.words_intl.AppDriver.logIn;
import static com.meldelix.words_intl.AppDriver.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

/**
 * J19 (chat) and J20 (settings) from the games list's side menu, against the stand-in server, for
 * an account made on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class ChatSettingsJobsTest extends JobTestBase {
    @Test
    public void settingsOptionsSavedAndAppliedAccountUpdatedHelpOpens() {
        Activity games = AppDriver.signUp("cat@example.com", "Cat");
        // The copyright line of the games list opens the page the app names.
        ListView list = CreateGameJobsTest.findList(games.getWindow().getDecorView());
        View copyright = list.getAdapter().getView(list.getCount() - 1, null, list);
        copyright.findViewById(com.meldelix.wfframework.ViewIds.copyrightImage).performClick();
        // getNextStartedActivity removes the recorded intent from the queue, so the page intent is
        // read here, before a later tap records another one.
        android.content.Intent page = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://studio.example/", page.getDataString());
        // The settings entry is chosen by its menu position (1), not by a label, so a change in
        // the menu's row order changes what this opens.
        openMenuRow(games, 1);
        assertTrue(games.findViewById(R.id.settings_view).isShown());

        ((CheckBox) games.findViewById(R.id.checkbox_sounds)).performClick();
        ((CheckBox) games.findViewById(R.id.checkbox_vibration)).performClick();
        ((CheckBox) games.findViewById(R.id.checkbox_notifications)).performClick();
        AppDriver.settle();
        // Applied: the sound player and vibrator read these flags.
        assertFalse(com.meldelix.toybox.ServiceLocator.getReporter().getBoolean("enable_sounds", true));
        assertFalse(com.meldelix.toybox.ServiceLocator.getReporter().getBoolean("enable_vibration", true));
        // Saved: read back from the stored settings.
        RetryState saved = com.meldelix.wfframework.ServiceLocator.getConfigStore().getSettings();
        // Both flags of the stored settings must read false; if either is true the assertion
        // fails.
        assertFalse(saved.isPending() || saved.isEnabled());
        assertEquals(6, saved.getBackoffLevel());

        ((EditText) games.findViewById(R.id.edit_user_name)).setText("Catty");
        games.findViewById(R.id.btn_account_settings_save).performClick();
        AppDriver.settle();
        // The form body is URL-encoded, so the brackets of user[name] appear as %5B and %5D in the
        // fragment matched.
        assertNotNull(request("PUT", "user%5Bname%5D=Catty"));

        // A new email asks for the password twice; Done in the first field sends both, as OK does.
        ((EditText) games.findViewById(R.id.edit_email_address)).setText("kit@example.com");
        games.findViewById(R.id.btn_account_settings_save).performClick();
        AppDriver.settle();
        // The most recently created dialog is taken as the password prompt that the save opened.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.confirmInputText)).setText("pw-cat");
        EditText entry = ask.findViewById(R.id.secureInputText);
        entry.setText("pw-cat");
        // onEditorAction with IME_ACTION_DONE stands in for the keyboard's Done key, so the OK
        // button is never tapped.
        entry.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppDriver.settle();
        // The @ of the new address is encoded as %40 in the form body, which is why the fragment
        // is written that way.
        assertNotNull(request("PUT", "kit%40example.com"));

        // Passwords that differ cannot be saved; equal ones go to the server.
        ((EditText) games.findViewById(R.id.edit_new_password)).setText("pass12");
        ((EditText) games.findViewById(R.id.edit_confirm_password)).setText("pass13");
        // Enablement is asserted directly while the fields differ; the next setText makes them
        // equal before the click.
        assertFalse(games.findViewById(R.id.btn_password_save).isEnabled());
        ((EditText) games.findViewById(R.id.edit_confirm_password)).setText("pass12");
        games.findViewById(R.id.btn_password_save).performClick();
        AppDriver.settle();
        assertNotNull(request("PUT", "user%5Bpassword%5D=pass12"));

        // Menu position 2 opens help, which counts as shown only when find reaches a visible
        // WebView whose last loaded URL equals the app's help URL.
        openMenuRow(games, 2);
        WebView help = find(games.getWindow().getDecorView(), WebView.class, WFApplication.getInstance().getHelpUrl());
        assertNotNull(help);
    }

    @Test
    public void chatShowsUnreadCountOpponentsMessageAndSends() throws Exception {
        // register returns each account's server id, used below as opponent_id and user_id.
        long fay = register("Fay");
        long gus = register("Gus");
        String g = call("POST", "/games?game_type=WordGame&opponent_id=" + fay + "&game%5Bgame_data%5D="
                + URLEncoder.encode("{\"game_lang\":\"sv\"}", "UTF-8"), "gus", "");
        // The id is cut from the JSON reply by a regex that needs the object to start with the id
        // field: a reply of {"id":42,... yields 42, and a reply in another order leaves the text
        // unchanged, so parseLong throws.
        long game = Long.parseLong(g.replaceAll("^\\{\"id\":(\\d+),.*", "$1"));
        // The message is posted by the game's creator before the other account logs in, so that
        // account starts with exactly one unread message.
        call("POST", "/chat_messages", "gus", "{\"chat_message\":{\"message\":\"Hi Fay\",\"code\":0,\"user_id\":" + gus
                + ",\"game_id\":" + game + "}}");

        Activity games = logIn("fay");
        ListView list = games.findViewById(R.id.listView);
        // The loop keeps the last adapter position whose item is TheirMoveGame; if no item
        // matches, row stays -1 and the getView call below fails.
        int row = -1;
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            row = GameListCellType.TheirMoveGame.equals(list.getAdapter().getItem(k)) ? k : row;
        }
        View cell = list.getAdapter().getView(row, null, list);
        assertEquals("1", ((TextView) cell.findViewById(R.id.chatCount)).getText().toString());
        list.performItemClick(cell, row, list.getItemIdAtPosition(row));
        AppDriver.settle();
        // follow comes after settle so that the activity the click started has been recorded.
        Activity board = AppDriver.follow();
        AppDriver.settle();
        assertEquals("1", ((TextView) board.findViewById(R.id.txt_num_unread_chats)).getText().toString());

        board.findViewById(R.id.btn_chat).performClick();
        AppDriver.settle();
        Activity chat = AppDriver.follow();
        AppDriver.settle();
        assertTrue(AppDriver.texts(chat).contains("Hi Fay"));

        // An empty message is not sent.
        mark = stub.received.size();
        chat.findViewById(R.id.chat_send_button).performClick();
        AppDriver.settle();
        // Any chat POST body contains chat_message, so a null result means nothing was sent after
        // the empty tap.
        assertNull(request("POST", "chat_message"));

        ((EditText) chat.findViewById(R.id.chat_input)).setText("Hi Gus");
        chat.findViewById(R.id.chat_send_button).performClick();
        AppDriver.settle();
        StubServer.Request sent = request("POST", "Hi Gus");
        assertNotNull(sent);
        assertEquals("/chat_messages", sent.path);
        assertTrue(AppDriver.texts(chat).contains("Hi Gus"));
    }




    private static void openMenuRow(Activity games, int row) {
        games.findViewById(R.id.id_side_menu_btn).performClick();
        AppDriver.settle();
        ListView menu = games.findViewById(R.id.list_menu_list);
        // getChildAt reads a laid-out child, so the menu must have at least row + 1 attached
        // children after the settle; otherwise a null view is passed.
        menu.performItemClick(menu.getChildAt(row), row, menu.getItemIdAtPosition(row));
        AppDriver.settle();
    }

    /**
     * Returns the first request after mark whose method matches and whose body text contains the
     * fragment, or null; it only reads the list and leaves mark as it is.
     */
    private StubServer.Request request(String method, String body) {
        for (StubServer.Request r : stub.received.subList(mark, stub.received.size())) {
            if (r.method.equals(method) && r.bodyText().contains(body)) {
                return r;
            }
        }
        return null;
    }

    /** The shown WebView that loaded the url, if any. */
    private static WebView find(View view, Class<WebView> type, String url) {
        // An invisible view cuts off its whole subtree, so a WebView inside a hidden parent is
        // never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Robolectric's shadow records the last URL passed to the WebView, and that URL must equal
        // the one given exactly.
        if (view instanceof WebView && url.equals(shadowOf((WebView) view).getLastLoadedUrl())) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i), type, url);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
