/*
 * Drives the create-game screen through Robolectric: an account is signed up, the screen is opened
 * as the games list opens it, and a tap on a list row starts random, username or contact
 * matchmaking. Other accounts are made directly on the stub server over HTTP. Assertions read the
 * requests in stub.received, the stored games, the dialogs shown and the next started intent. The
 * Contacts provider serves a fixed address book, so the contact flow sees one person with an
 * account and one without. The static helpers, which other tests also call, find rows, dialogs and
 * buttons by the text they show.
 */
package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.stubserver.StubServer;
import com.meldelix.words_intl.ui.launch.WordsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.words_intl.ui.game.WordsGameActivity;
import com.meldelix.wfframework.model.Game;

import java.util.ArrayList;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J9-J11: creating a game from the create-games screen (opened as the phone's games list opens it, by
 * WordsMainActivity.onCreateGamesClicked), against the stand-in game server (GameServerArea).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class CreateGameJobsTest extends JobTestBase {
    @Test
    public void randomOpponent() throws Exception {
        Activity create = openCreateGames(AppDriver.signUp("j9rita@example.com", "j9rita"));
        clickListRow(create, create.getString(StringIds.randomOpponentOptionTitle));
        // No one waits for a random game yet: the server opens a matchmaking game, and the screen closes.
        assertTrue(AppDriver.await(create::isFinishing));
        List<Game> games = ServiceLocator.getConfigStore().getAllGames();
        // Exactly one stored game, with no opponent, is what the matchmaking path leaves when no
        // one else is waiting.
        assertEquals(1, games.size());
        assertFalse(games.get(0).hasOpponent());
    }

    @Test
    public void opponentByUsername() throws Exception {
        // The id returned by register is compared below with the opponent_id the app posts.
        long olle = register("j10olle");
        Activity create = openCreateGames(AppDriver.signUp("j10tina@example.com", "j10tina"));
        clickListRow(create, create.getString(StringIds.usernameOptionTitle));
        AppDriver.idle();
        Activity search = AppDriver.follow();
        search(search, "nobody");
        // The not-found message names what was searched for.
        assertTrue(AppDriver.await(() -> dialogShows(" \"nobody\"")));
        assertFalse(search.isFinishing());

        search(search, "j10olle");
        assertTrue(AppDriver.await(search::isFinishing));
        // The search screen's result is handed back to the create screen explicitly, and only then
        // does that screen post the game.
        AppDriver.returnResult(create, search);
        assertTrue(AppDriver.await(() -> lastRequest("POST", "/games") != null));
        StubServer.Request created = lastRequest("POST", "/games");
        assertEquals("UserName", created.params().get("create_type"));
        assertEquals(String.valueOf(olle), created.params().get("opponent_id"));
        // peekNextStartedActivity leaves the intent queued, so await can poll this check more than
        // once without losing it.
        assertTrue(AppDriver.await(() -> startedNext(WordsGameActivity.class)));
    }

    @Test
    public void opponentFromContacts() throws Exception {
        long olga = register("j11olga");
        // The provider below is registered under the contacts authority before the screen opens,
        // so the app's contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity create = openCreateGames(AppDriver.signUp("j11carl@example.com", "j11carl"));
        clickListRow(create, create.getString(StringIds.contactListOptionTitle));
        AppDriver.idle();
        Activity contacts = AppDriver.follow();
        AppDriver.settle();

        // Nils has no account: the app offers the email invite, which goes out through the chooser.
        clickListRow(contacts, "Nils");
        AppDriver.idle();
        // The button is found by the localized negativeButton text, so the tap follows that
        // string's label, not the button's position.
        clickDialogButton(contacts.getString(StringIds.negativeButton));
        String invite = String.format(contacts.getString(StringIds.inviteMessageFormat), "nils@example.org");
        assertTrue(AppDriver.await(() -> dialogShows(invite)));
        // The app's account lookup is read back from the last GET /users request, whose
        // email_addresses parameter must hold exactly the one address.
        assertEquals("nils@example.org", lastRequest("GET", "/users").params().get("email_addresses"));
        clickDialogButton(contacts.getString(StringIds.negativeButton));
        AppDriver.idle();
        // The chooser intent is taken off the queue; the mail itself is its EXTRA_INTENT, checked
        // for ACTION_SEND, the recipient, and the sender's name in the text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("nils@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("j11carl"));

        // Olga has one: the game is made with her and opens.
        clickListRow(contacts, "Olga");
        AppDriver.idle();
        clickDialogButton(contacts.getString(StringIds.negativeButton));
        assertTrue(AppDriver.await(() -> startedNext(WordsGameActivity.class)));
        assertEquals(String.valueOf(olga), lastRequest("POST", "/games").params().get("opponent_id"));
    }

    /** The device's address book: Olga has an account, Nils has none. */
    public static final class Contacts extends ContentProvider {
        /**
         * Answers every query from the fixed two-person table and picks columns by URI prefix:
         * email URIs get one DATA column with each person's address, phone URIs get a NUMBER
         * column and no rows, and any other URI gets id and display name. When args is non-null,
         * only the person whose id equals args[0] is returned; projection, selection and sort are
         * ignored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[][] people = {{"1", "Olga", "j11olga@example.com"}, {"2", "Nils", "nils@example.org"}};
            // A prefix test rather than equality lets URIs with appended paths or query strings
            // still count as email or phone queries.
            boolean emails = uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString());
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            MatrixCursor cursor = new MatrixCursor(emails ? new String[] {ContactsContract.CommonDataKinds.Email.DATA}
                    : phones ? new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            for (String[] person : people) {
                if (args == null || args[0].equals(person[0])) {
                    if (emails) {
                        cursor.addRow(new Object[] {person[2]});
                    } else if (!phones) {
                        cursor.addRow(new Object[] {person[0], person[1]});
                    }
                }
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the methods below do no writing,
         * and getType returns null.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the showing dialog's button that reads the text. */
    static void clickDialogButton(String text) {
        // Every shown dialog is scanned and the last showing one with a match, in getShownDialogs
        // order, wins, so an older dialog still showing does not shadow a newer one.
        View button = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View found = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            button = found != null ? found : button;
        }
        // The button text is the assertion message, so a failure names the missing label.
        assertNotNull(text, button);
        button.performClick();
    }

    /** Whether a showing dialog shows a text that ends with the given one. */
    static boolean dialogShows(String end) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are checked, and one text ending with the fragment is
            // enough.
            if (dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith(end))) {
                return true;
            }
        }
        return false;
    }

    private static View withText(View view, String text) {
        // The label is trimmed and then compared exactly, so padding is ignored but partial text
        // never matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the screen's list that shows the text. */
    static void clickListRow(Activity activity, String text) {
        // findList returns the first ListView of a depth-first walk, so on a screen with several
        // lists only the first is searched; rows are freshly inflated and matched on any of their
        // texts.
        ListView list = findList(activity.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // The failure message gives the searched text and the adapter's row count.
        throw new AssertionError("no row " + text + " in " + list.getAdapter().getCount());
    }

    private static void search(Activity search, String name) {
        ((EditText) search.findViewById(com.meldelix.wfframework.ViewIds.search_input)).setText(name);
        search.findViewById(com.meldelix.wfframework.ViewIds.search_button).performClick();
    }

    /** Opens the create-games screen as the games list's create button does on a phone. */
    static Activity openCreateGames(Activity games) {
        ((WordsMainActivity) games).onCreateGamesClicked();
        // idle, then follow, then settle: the started create screen has to be recorded before
        // follow can take it, and settling lets its list load.
        AppDriver.idle();
        Activity create = AppDriver.follow();
        AppDriver.settle();
        return create;
    }

    /** Taps the create-games list's row that shows the title. */
    static void clickRow(Activity activity, String title) {
        clickListRow(activity, title);
    }

    /**
     * Depth-first search that returns the first ListView, the root included, or null if the tree
     * has none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Makes the account on the server, as another device would; returns its id. */
    static long register(String name) throws Exception {
        // The login and the email both come from the name plus a fixed domain, with a fixed
        // password, so the same name always yields the same credentials.
        String email = name + "@example.com";
        HttpURLConnection register = (HttpURLConnection) new URL(AppDriver.stub.url() + "/users").openConnection();
        register.setRequestMethod("POST");
        register.setDoOutput(true);
        register.getOutputStream().write(("<user><login>" + email + "</login><email>" + email + "</email>"
                + "<password>secret1</password><name>" + name + "</name></user>").getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails the test before the reply is read.
        assertEquals(200, register.getResponseCode());
        String reply = new String(register.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The id is the text between the first <id> and </id>, and +4 skips the opening tag, so
        // <id>7</id> yields 7.
        return Long.parseLong(reply.substring(reply.indexOf("<id>") + 4, reply.indexOf("</id>")));
    }

    private static StubServer.Request lastRequest(String method, String path) {
        StubServer.Request found = null;
        // The loop runs over a copy, so it never walks the live list while the server may add to
        // it; the last match wins.
        for (StubServer.Request r : new ArrayList<>(stub.received)) {
            if (r.method.equals(method) && r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** Whether the app last asked to start an activity of the type. */
    private static boolean startedNext(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // An intent with no component, such as the chooser, counts as not starting the type,
        // instead of failing with an exception.
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }
}
