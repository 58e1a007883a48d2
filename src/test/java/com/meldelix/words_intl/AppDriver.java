package com.meldelix.words_intl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.stubserver.StubServer;
import com.meldelix.words_intl.ui.launch.WordsMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way a user starts it: the launcher WordsMainActivity under the application the
 * manifest names, against the stand-in server. Call {@link #startServer()} from @BeforeClass, so the
 * service-host setting is made before Robolectric creates the application.
 */
final class AppDriver {
    static StubServer stub;
    /** The handler of uncaught exceptions before any application installed its own. */
    private static final Thread.UncaughtExceptionHandler FIRST_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    /** The activities shown and not yet destroyed. */
    private static final List<ActivityController<?>> running = new ArrayList<>();

    private AppDriver() {
    }

    static synchronized StubServer startServer() throws IOException, ReflectiveOperationException {
        endProcess();
        if (stub == null) {
            stub = StubServer.start();
        }
        System.setProperty(ServiceHost.PROPERTY, stub.url());
        return stub;
    }

    /**
     * Ends the app's "process" (before a test class and after each test): Robolectric makes a new application for each test but
     * keeps plain Java statics, while the app sets up some of them once per process and throws when
     * set up twice (the database handles) or chain to their own earlier instance (the crash handlers).
     * Clears those, as a process restart would.
     */
    static void endProcess() throws ReflectiveOperationException {
        running.clear();
        Thread.setDefaultUncaughtExceptionHandler(FIRST_HANDLER);
        Field databases = com.meldelix.toybox.utils.DatabaseManager.class.getDeclaredField("instances");
        databases.setAccessible(true);
        ((Map<?, ?>) databases.get(null)).clear();
    }

    /** Starts the launcher and returns the screen it leaves showing (itself, or the activity it started). */
    static Activity launch() {
        Activity launcher = started(Robolectric.buildActivity(WordsMainActivity.class));
        idle();
        Activity next = follow();
        return next != null ? next : launcher;
    }

    /** Builds the activity the app last asked to start, as Android would, or null when none. */
    @SuppressWarnings("unchecked")
    static Activity follow() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent later;
        while ((later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intent = later;
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = started(Robolectric.buildActivity(type, intent));
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the activity and, unless it finished in onCreate (then Android only destroys it), shows it. */
    private static Activity started(ActivityController<?> controller) {
        controller.create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
            running.add(controller);
        }
        return controller.get();
    }

    /** Destroys the activities that finished, as Android does soon after finish(). */
    private static void reap() {
        for (Iterator<ActivityController<?>> i = running.iterator(); i.hasNext(); ) {
            ActivityController<?> controller = i.next();
            if (controller.get().isFinishing()) {
                i.remove();
                controller.close();
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        reap();
    }

    /** Runs the services the app asked to start (a sync, say), as Android would. */
    @SuppressWarnings("unchecked")
    static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's timers (splash, slide-ins) and background requests run for a few seconds. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            reap();
            runServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper (and lets the app's background requests finish) until the condition holds. */
    static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            reap();
            runServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The texts of the visible TextViews and Buttons of the activity's window and of a showing dialog. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The build folder: the one that holds test-classes, else user.dir/target. */
    static File buildDir() {
        URL config = AppDriver.class.getClassLoader().getResource("com/android/tools/test_config.properties");
        if (config != null && "file".equals(config.getProtocol())) {
            File testClasses = new File(config.getPath()).getParentFile().getParentFile().getParentFile().getParentFile();
            return testClasses.getParentFile();
        }
        return new File(System.getProperty("user.dir"), "target");
    }

    /** Draws the activity's window into a PNG file. */
    static File picture(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts of the visible TextViews and Buttons under one view (a list row, say). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The user leaves the app (Home): the shown activities are paused and stopped, as Android does. */
    static void leave() {
        for (ActivityController<?> controller : running) {
            controller.pause().stop();
        }
        idle();
    }

    /** Creates an account (email, then user name) on the login screen and returns the games list it opens. */
    static Activity signUp(String email, String name) {
        Activity login = enterEmail(email);
        org.junit.Assert.assertTrue(await(() -> login.findViewById(com.meldelix.words_intl.R.id.id_user_login_interactable_pick_username).isShown()));
        ((android.widget.EditText) login.findViewById(com.meldelix.words_intl.R.id.edit_user_login_pick_username_input)).setText(name);
        login.findViewById(com.meldelix.words_intl.R.id.btn_user_login_pick_username_positive).performClick();
        org.junit.Assert.assertTrue(await(login::isFinishing));
        Activity games = follow();
        settle();
        return games;
    }

    /**
     * Returns the finished activity's result to the activity that started it for a result, as
     * Android does: the caller, paused while the other showed, gets onActivityResult, then resumes.
     */
    static void returnResult(Activity caller, Activity finished) {
        for (ActivityController<?> controller : running) {
            if (controller.get() == caller) {
                controller.pause();
                shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                controller.resume();
            }
        }
        idle();
    }
    /** A request to the stand-in server as another player ("as", password pw-as) makes it on another device. */
    static String call(String method, String path, String as, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + path).openConnection();
        c.setRequestMethod(method);
        if (as != null) {
            String auth = as + "@example.com:pw-" + as;
            c.setRequestProperty("Authorization", Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        }
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Registers another player on the stand-in server; gives the new user's id. */
    static long register(String name) throws Exception {
        String email = name.toLowerCase() + "@example.com";
        String xml = call("POST", "/users", null, "<user><login>" + email + "</login><email>" + email + "</email><password>pw-"
                + name.toLowerCase() + "</password><name>" + name + "</name></user>");
        return Long.parseLong(xml.replaceAll("(?s).*<id>(\\d+)</id>.*", "$1"));
    }
    /** Logs in with email and password (name@example.com, pw-name) from the launcher; gives the games list. */
    static Activity logIn(String name) {
        Activity login = enterPassword(name + "@example.com", "pw-" + name);
        org.junit.Assert.assertTrue(await(login::isFinishing));
        Activity games = follow();
        settle();
        return games;
    }

    /** The first view of the type in the tree, depth first. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stand-in's game server area, whose data (client features, news) a test may set. */
    static com.meldelix.stubserver.GameServerArea gameServer() throws ReflectiveOperationException {
        Field areas = StubServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object area : (List<?>) areas.get(stub)) {
            if (area instanceof com.meldelix.stubserver.GameServerArea) {
                return (com.meldelix.stubserver.GameServerArea) area;
            }
        }
        throw new IllegalStateException("no game server area");
    }

    /** The stand-in's area of that type, whose data (open surveys, say) a test may set. */
    static <T> T area(Class<T> type) throws ReflectiveOperationException {
        Field areas = StubServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object area : (List<?>) areas.get(stub)) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    /** Logs in (name@example.com, pw-name) and opens the first game of the list in that row type; gives the game screen. */
    static Activity openGame(String name, com.meldelix.wfframework.ui.gameslist.GameListCellType row) {
        return openGame(logIn(name), row);
    }

    /** Opens the first game of the shown list in that row type; gives the game screen. */
    static Activity openGame(Activity games, com.meldelix.wfframework.ui.gameslist.GameListCellType row) {
        android.widget.ListView list = find(games.getWindow().getDecorView(), android.widget.ListView.class);
        org.junit.Assert.assertTrue(await(() -> { for (int i = 0; i < list.getCount(); i++) { if (list.getItemAtPosition(i) == row) return true; } return false; }));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == row) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        settle();
        Activity screen = follow();
        settle();
        return screen;
    }

    /** Taps the showing dialog's button that has the label; false when it shows none. */
    static boolean clickButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, label, View.FIND_VIEWS_WITH_TEXT);
        }
        for (View v : found) {
            if (v instanceof android.widget.Button && v.isShown()) {
                v.performClick();
                idle();
                return true;
            }
        }
        return false;
    }

    /** The screen turns: Android destroys the activity and makes it again from its saved state. */
    static Activity recreate(Activity activity) {
        for (ActivityController<?> controller : running) {
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return controller.get();
            }
        }
        return null;
    }

    /** The shown (not destroyed) activity of that type, or null: the launcher behind a screen it started for a result, say. */
    static Activity shown(Class<? extends Activity> type) {
        for (ActivityController<?> controller : running) {
            if (type.isInstance(controller.get())) {
                return controller.get();
            }
        }
        return null;
    }

    /** From the launcher's login screen: the email page, then the password on the welcome-back page, sent; gives the login screen. */
    static Activity enterPassword(String email, String password) {
        Activity login = enterEmail(email);
        org.junit.Assert.assertTrue(await(() -> login.findViewById(com.meldelix.words_intl.R.id.id_user_login_interactable_welcome_back).isShown()));
        ((android.widget.EditText) login.findViewById(com.meldelix.words_intl.R.id.edit_user_login_welcome_back_password_input)).setText(password);
        login.findViewById(com.meldelix.words_intl.R.id.btn_user_login_welcome_back_positive).performClick();
        return login;
    }

    /** From the launcher's login screen: the email page, filled in and sent; gives the login screen. */
    private static Activity enterEmail(String email) {
        Activity login = launch();
        settle();
        login.findViewById(com.meldelix.words_intl.R.id.button_login_gwf).performClick();
        settle();
        ((android.widget.EditText) login.findViewById(com.meldelix.words_intl.R.id.edit_login)).setText(email);
        login.findViewById(com.meldelix.words_intl.R.id.button_connect).performClick();
        return login;
    }
}
