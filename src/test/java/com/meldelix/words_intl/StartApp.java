package com.meldelix.words_intl;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (not a test: its name does not end in Test, so `mvn test` skips it):
 *   mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * starts the stand-in server, points the app at it, starts the launcher WordsMainActivity under the
 * app's own WordsApplication, prints the visible screen's texts and writes its picture to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("stand-in server: " + AppDriver.startServer().url());
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppDriver.launch();
        AppDriver.settle();
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println("  " + text);
        }
        File png = AppDriver.picture(screen, new File(AppDriver.buildDir(), "start-screen.png"));
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
