/*
 * Drives the app under Robolectric through its push and crash jobs, then checks the results in
 * shadowed system services and in the requests recorded by the stub server inherited from
 * JobTestBase. The push test grants the push permissions, signs up, and waits for the device token
 * to reach the server. It then sends push broadcasts and reads the resulting notifications and
 * their content intents, and fires the scheduled new-install alarm by hand. The crash test kills a
 * thread with an uncaught exception, relaunches, and answers the offer dialog by walking its view
 * tree. Request checks only look at stub.received from index mark onward.
 */
package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.meldelix.stubserver.StubServer;
import com.meldelix.wfframework.notifications.NewInstallUXNotificationsHelper;
import com.meldelix.wfframework.ui.gameslist.GameListEntryPoint;
import com.meldelix.words_intl.ui.launch.WordsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * J23 (push registration through the C2DM stand-in service, a pushed message's notification) and
 * J25 (an uncaught exception saved, offered at the next start, uploaded to the crash stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv")
public class PushCrashJobsTest extends JobTestBase {
    @Test
    public void pushRegistersAndMessageNotifiesItsGame() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info that the shadow package manager reports, so both push permissions
        // appear requested and granted before sign-up runs.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {"com.google.android.c2dm.permission.RECEIVE", app.getPackageName() + ".permission.C2D_MESSAGE"};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};

        AppDriver.signUp("push@example.com", "Pia");
        // Polls until some request since mark has a query containing device_token=stub-; requests
        // with a null query are skipped.
        assertTrue(AppDriver.await(() -> {
            for (StubServer.Request r : stub.received.subList(mark, stub.received.size())) {
                if (r.query != null && r.query.contains("device_token=stub-")) {
                    return true;
                }
            }
            return false;
        }));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category and package are both set to the app's own package, so the broadcast is
        // aimed only at the app's receivers.
        push.addCategory(app.getPackageName());
        push.setPackage(app.getPackageName());
        push.putExtra("title", "Words");
        push.putExtra("alert", "Bob played HELLO");
        push.putExtra("ztrack_key", "your_turn");
        // The string "7" is expected back on the opening intent as the long 7 under the GameId
        // extra, checked below.
        push.putExtra("action_params[game_id]", "7");
        app.sendBroadcast(push);
        AppDriver.idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shownSaying(notifications, "Bob played HELLO");
        assertNotNull(shown);
        // getSavedIntent recovers the Intent wrapped inside the notification's PendingIntent.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WordsMainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(7L, opens.getLongExtra(GameListEntryPoint.GameId.name(), -1));

        // A push for another user of the device makes no notification.
        push.putExtra("user_id", "987654321");
        app.sendBroadcast(push);
        AppDriver.idle();
        // The check is that entry 0 of the shown notifications is still the very same object after
        // the push carrying another user_id.
        assertSame(shown, shadowOf(notifications).getAllNotifications().get(0));

        // Leaving the games list schedules the new-install notice, 24 hours on; when it fires, it welcomes the user.
        AppDriver.leave();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent notice = null;
        // Only alarms whose intent targets NewInstallUXNotificationsHelper count; if several
        // match, the last one is kept. 23 * 60 * 60 * 1000 = 82,800,000 ms, an hour's margin below
        // the 24 hours.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
            if (NewInstallUXNotificationsHelper.class.getName().equals(scheduled.getComponent().getClassName())) {
                notice = scheduled;
                assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 60 * 60 * 1000L);
            }
        }
        assertNotNull(notice);
        // The saved intent is broadcast directly instead of waiting for the alarm to fire.
        app.sendBroadcast(notice);
        AppDriver.idle();
        Notification welcome = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notif_welcome_message), String.valueOf(welcome.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // A chat push (no "defer" flag) notifies too, and opens the game's chat.
        push.removeExtra("user_id");
        push.putExtra("alert", "Bob says hi");
        push.putExtra("ztrack_key", "chat_notext");
        app.sendBroadcast(push);
        AppDriver.idle();
        Notification said = shownSaying(notifications, "Bob says hi");
        assertNotNull(said);
        // The extra defaults to false, so the assertion passes only if the chat notification's
        // intent sets it.
        assertTrue(shadowOf(said.contentIntent).getSavedIntent().getBooleanExtra(GameListEntryPoint.FromChatNotif.name(), false));
    }

    /** The last notification shown with the text, or null. */
    private static Notification shownSaying(NotificationManager notifications, String text) {
        // Every matching notification overwrites the last, so the latest one wins; String.valueOf
        // turns missing text into "null" instead of throwing.
        Notification shown = null;
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                shown = n;
            }
        }
        return shown;
    }

    @Test
    public void crashIsSavedOfferedAndUploaded() throws Exception {
        AppDriver.launch();
        crash("J25 test crash");

        // The next start offers the saved crash; "yes" sends it, and the sent file is removed.
        Activity again = AppDriver.launch();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer != null && offer.isShowing());
        button(offer.getWindow().getDecorView(), again.getString(R.string.crash_prompt_yes)).performClick();
        assertFalse(offer.isShowing());
        // Waits until the cache holds no .zcrash file and exactly one upload since mark carries
        // this crash's message.
        assertTrue(AppDriver.await(() -> crashFiles(again) == 0 && uploads("J25 test crash") == 1));

        // "No" with "remember" drops this crash, and later crashes are dropped without asking.
        crash("declined crash");
        Activity third = AppDriver.launch();
        Dialog second = ShadowDialog.getLatestDialog();
        // Comparing with offer proves that the relaunch opened a fresh dialog rather than leaving
        // the old one as the latest.
        assertTrue(second != offer && second.isShowing());
        ((CheckBox) checkBox(second.getWindow().getDecorView())).setChecked(true);
        button(second.getWindow().getDecorView(), third.getString(R.string.crash_prompt_no)).performClick();
        crash("declined crash");
        AppDriver.launch();
        // No newer dialog after this launch means the remembered "no" suppressed the offer.
        assertSame(second, ShadowDialog.getLatestDialog());
        AppDriver.settle();
        assertEquals(0, crashFiles(third));
        assertEquals(0, uploads("declined crash"));
    }

    private static void crash(String message) throws InterruptedException {
        // The exception escapes the thread uncaught, so the uncaught-exception handler runs on
        // that thread before it ends; join therefore returns only after that handler has finished.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        crashing.start();
        crashing.join();
    }

    private static int crashFiles(Context context) {
        // File.list returns null when the cache directory cannot be listed, which counts as no
        // files.
        String[] names = context.getCacheDir().list((dir, name) -> name.endsWith(".zcrash"));
        return names == null ? 0 : names.length;
    }

    private int uploads(String text) {
        int n = 0;
        for (StubServer.Request r : stub.received.subList(mark, stub.received.size())) {
            // Counts recorded requests since mark whose path ends in /crash_v200.php and whose
            // xmlstring parameter contains the text.
            if (r.path.endsWith("/crash_v200.php") && String.valueOf(r.params().get("xmlstring")).contains(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Depth-first search in child order that returns the first CheckBox found, or null if there is
     * none.
     */
    private static View checkBox(View view) {
        if (view instanceof CheckBox) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = checkBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first Button whose text equals the given string exactly,
     * or null.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
