/*
 * Tests the SMS invite flow end to end. openSmsInvite registers a contacts provider with fixed
 * rows, signs up a new account, picks games-list menu item 1, and presses the popup's Invite
 * button; it hands the popup's result back to the main screen, which opens the invite screen.
 * deviceSendsSms installs a proxy SMS service so SmsManager can send. After a contact is tapped
 * and Invite pressed, Robolectric's SmsManager shadow records the message. reportSent then feeds a
 * send result back as the SMS_SENT ordered broadcast, which drives the success text or the error
 * dialog, whose OK resends and which survives recreation.
 */
package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.app.Dialog;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertFalse;
import android.view.View;

import com.meldelix.words_intl.ui.launch.WordsMainActivity;
import com.meldelix.words_intl.ui.gameslist.WordsGameListFragment;
import com.meldelix.words_intl.ui.smsinvite.SMSInviteActivity;
import com.meldelix.words_intl.ui.smsinvite.SMSInvitePopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

/** J14: the SMS invite screen, reached through the welcome-back popup, sends through SmsManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class InviteJobsTest extends JobTestBase {
    /** The device's contacts: one row per phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true lets the provider be set up.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // These are the columns the invite screen reads: contact id, display name and phone
            // number.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Only the phone-number URI gets rows; any other query gets an empty cursor with the
            // same columns.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                c.addRow(new Object[] {"1", "Ada Lund", "+46701234567"});
                // This contact has no number, and the test checks that it is not listed.
                c.addRow(new Object[] {"2", "Bo", null});
            }
            return c;
        }
        /**
         * Writes and type lookups are not needed, so they answer with null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * This counter is appended to each name, so every logIn call signs up a new account.
     */
    private static int accounts;

    /** Makes a new account from the login screen (as AccountJobsTest does) and returns the games list. */
    static Activity logIn(String name) {
        // For example, the first call with "Cy" signs up as "Cy1", with an email built from "cy1".
        name = name + (++accounts);
        String email = name.toLowerCase() + "@example.com";
        return AppDriver.signUp(email, name);
    }

    /** The phone's SMS service (Android's ISms), which Robolectric leaves out: it answers subscription 1. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deviceSendsSms() throws ClassNotFoundException {
        // ISms is loaded by name because it is an internal Android interface, not part of the
        // public SDK.
        Class type = Class.forName("com.android.internal.telephony.ISms");
        Object[] self = new Object[1];
        // asBinder answers with a new Binder, int methods return 1, boolean methods return false,
        // and all other methods return null.
        self[0] = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return new android.os.Binder();
            }
            Class<?> r = method.getReturnType();
            return r == int.class ? Integer.valueOf(1) : r == boolean.class ? Boolean.FALSE : null;
        });
        // Registered as the "isms" binder service, which is where SmsManager looks up its service.
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", type, (android.os.IInterface) self[0]);
    }

    /** Taps the list row that shows the text. */
    static void tap(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must show the text, so the tap cannot land on the wrong row.
        assertEquals(1, found.size());
        View row = found.get(0);
        // The text view itself has no click listener, so this climbs its parents up to the
        // clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Opens the SMS invite screen as a user does: games-list menu item 1, the popup's Invite button. */
    static Activity openSmsInvite() {
        // The provider is registered before login, so the invite screen's contact query finds it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        WordsMainActivity main = (WordsMainActivity) logIn("Cy");
        ((WordsGameListFragment) main.getGameListFragment()).onItemSelected(null, 1);
        // The popup's start intent is kept so its result can be delivered back to the main screen
        // for that same intent.
        Intent popupIntent = shadowOf(main).peekNextStartedActivity();
        Activity popup = AppDriver.follow();
        assertTrue(popup instanceof SMSInvitePopupActivity);
        popup.findViewById(R.id.sms_popup_invite_button).performClick();
        assertTrue(popup.isFinishing());
        // The main screen gets the popup's result code and, on it, starts the invite screen.
        shadowOf(main).receiveResult(popupIntent, shadowOf(popup).getResultCode(), null);
        Activity invite = AppDriver.follow();
        assertTrue(invite instanceof SMSInviteActivity);
        return invite;
    }

    /** The phone reports the result of each sent part, as Android does through the sent PendingIntent. */
    static void reportSent(Activity invite, int result) {
        // The result code is passed as the broadcast's initial result, where a sent
        // PendingIntent's receiver reads it.
        invite.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, result, null, null);
        // Runs the posted work, so the screen shows the outcome before the assertions.
        AppDriver.idle();
    }

    @Test
    public void smsInviteSendsThroughSmsManager() throws Exception {
        Activity invite = openSmsInvite();
        // The SMS service is installed after the screen opens, but before anything is sent.
        deviceSendsSms();
        List<String> texts = AppDriver.texts(invite);
        assertTrue(texts.contains("Ada Lund"));
        assertFalse(texts.contains("Bo")); // no phone number
        // Nothing picked yet: the Invite button does nothing.
        assertFalse(invite.findViewById(R.id.sms_footer_invite_button).isEnabled());

        tap(invite, "Ada Lund");
        // The footer shows the count of picked contacts, here 1.
        assertTrue(AppDriver.texts(invite).contains(invite.getString(R.string.txt_sms_invite_footer, 1)));
        invite.findViewById(R.id.sms_footer_invite_button).performClick();
        AppDriver.idle();
        // The message is read as multipart params, and its parts are joined before the link is
        // checked.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+46701234567", sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("http://invite.example/s04"));

        reportSent(invite, Activity.RESULT_OK);
        assertTrue(AppDriver.texts(invite).contains(invite.getResources().getStringArray(R.array.txt_sms_invite_sms_succeeded_all)[0]));
    }

    @Test
    public void failedSmsShowsErrorAndRetrySendsAgain() throws Exception {
        Activity invite = openSmsInvite();
        deviceSendsSms();
        tap(invite, "Ada Lund");
        invite.findViewById(R.id.sms_footer_invite_button).performClick();
        AppDriver.idle();
        // The last send is cleared, so the next read can only come from the retry.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();

        reportSent(invite, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(invite).contains(invite.getString(R.string.txt_sms_invite_sms_failed)));
        // Pressing OK on the error dialog sends the invite again to the same number.
        error.findViewById(R.id.button_ok).performClick();
        AppDriver.idle();
        ShadowSmsManager.TextMultipartParams again = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+46701234567", again.getDestinationAddress());
        assertTrue(String.join("", again.getParts()).contains("http://invite.example/s04"));

        // The error dialog stays, with its message, when the screen turns.
        reportSent(invite, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // The activity is recreated as on a screen turn, and the failure text must still show on
        // the new instance.
        Activity turned = AppDriver.recreate(invite);
        assertTrue(AppDriver.texts(turned).contains(invite.getString(R.string.txt_sms_invite_sms_failed)));
    }
}
