package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.words_intl.dictionary.DictionaryLoader;
import com.meldelix.words_intl.ui.launch.WordsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/**
 * J4 (Facebook sign-in through the stand-in com.facebook.a.*, then the GWF-sync account merge) and
 * J5 (the language picker, the stored language and the restart), from the launcher against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class FacebookLanguageJobsTest extends JobTestBase {
    @Test
    public void facebookSignInMergesWithEmailAccount() throws Exception {
        AppDriver.register("cat");
        Activity login = AppDriver.launch();
        AppDriver.settle();
        login.findViewById(R.id.button_login_facebook).performClick();
        AppDriver.settle();
        // The Facebook user has no account yet: the GWF-sync screen asks for the email account.
        assertTrue(last(mark, "GET", "/users/matching_fbids") != null);
        assertTrue(login.findViewById(R.id.id_user_login_interactable_gwf_sync_email).isShown());

        type(login, R.id.edit_user_login_gwf_sync_email_email_input, "cat-at-example");
        login.findViewById(R.id.btn_user_login_gwf_sync_email_positive).performClick();
        AppDriver.idle();
        assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.id_user_login_interactable_gwf_sync_email).isShown());

        // An email with no account: the sync fails with its message, and OK asks for the email again.
        mergeWith(login, "nobody@example.com", "pw-cat");
        String failed = login.getString(R.string.txt_gwf_sync_failed_title);
        assertTrue(AppDriver.await(() -> AppDriver.texts(login).contains(failed)));
        assertTrue(click(ShadowDialog.getLatestDialog(), "OK"));
        AppDriver.settle();
        assertTrue(login.findViewById(R.id.id_user_login_interactable_gwf_sync_email).isShown());

        mergeWith(login, "cat@example.com", "pw-cat");
        assertTrue(AppDriver.await(login::isFinishing));

        StubServer.Request session = last(mark, "POST", "/sessions/create");
        assertTrue(session.bodyText().contains("<login>cat@example.com</login>"));
        // The merge links Facebook: the log-in carries the token, and the account comes back with its Facebook id.
        assertEquals(com.meldelix.toybox.ServiceLocator.getNetworking().getAccessToken(), session.header("X-Access-Token"));
        assertEquals(com.meldelix.toybox.ServiceLocator.getNetworking().getUser().getUserId(),
                com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getFacebookId());
        assertTrue(AppDriver.follow() instanceof WordsMainActivity);
        String cat = java.util.Base64.getEncoder().encodeToString("cat@example.com:pw-cat".getBytes(StandardCharsets.UTF_8));
        assertTrue(AppDriver.await(() -> {
            StubServer.Request sync = last(mark, "GET", "/games");
            return sync != null && cat.equals(sync.header("Authorization"));
        }));
    }

    @Test
    @Config(qualifiers = "en")
    public void pickedLanguageIsStoredAndAppRestartsInIt() throws Exception {
        AppDriver.register("fay");
        Activity login = AppDriver.enterPassword("fay@example.com", "pw-fay");
        AppDriver.settle();
        // English is no game language here: logged in, the app asks for one before the games list.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing() && !login.isFinishing());

        // Danish, then "Cancel" on the confirmation: nothing is stored, nothing restarts.
        picker.findViewById(R.id.button_language_da).performClick();
        AppDriver.settle();
        assertTrue(click(ShadowDialog.getLatestDialog(), login.getString(R.string.btn_cancel)));
        AppDriver.settle();
        assertNull(WFApplication.getInstance().getCurrentLanguage());
        assertFalse(login.isFinishing());

        picker.findViewById(R.id.button_language_nl).performClick();
        AppDriver.settle();
        assertTrue(click(ShadowDialog.getLatestDialog(), login.getString(R.string.btn_ok)));
        AppDriver.settle();
        assertTrue(click(ShadowDialog.getLatestDialog(), login.getString(R.string.txt_btn_reboot)));
        // The restart runs on the thread that reset the game data; it finishes this screen first.
        assertTrue(AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppDriver.settle();
        assertTrue(login.isFinishing());
        assertEquals(Language.DUTCH, WFApplication.getInstance().getCurrentLanguage());

        // The reset relaunches the app once: no second launch follows the first.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WordsMainActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        RuntimeEnvironment.getApplication().startActivity(restart);
        Activity again = AppDriver.follow();
        assertTrue(again instanceof WordsMainActivity);
        assertEquals("nl", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The restart loads the Dutch dictionary: no uncaught exception saved, a word of its list found.
        AppDriver.settle();
        assertEquals(0, again.getCacheDir().list((dir, name) -> name.endsWith(".zcrash")).length);
        assertTrue(DictionaryLoader.getInstance().isValidWord("fiets"));
    }

    /** Fills in the GWF-sync screen's email and password pages and confirms. */
    private static void mergeWith(Activity login, String email, String password) {
        type(login, R.id.edit_user_login_gwf_sync_email_email_input, email);
        login.findViewById(R.id.btn_user_login_gwf_sync_email_positive).performClick();
        AppDriver.settle();
        assertTrue(login.findViewById(R.id.id_user_login_interactable_gwf_sync_password).isShown());
        type(login, R.id.edit_user_login_gwf_sync_password_password_input, password);
        login.findViewById(R.id.btn_user_login_gwf_sync_password_positive).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the shown view of the dialog whose text is the given one. */
    private static boolean click(Dialog dialog, String text) {
        return click(dialog.getWindow().getDecorView(), text);
    }

    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
