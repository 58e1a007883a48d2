/*
 * Checks ConfigManager's encrypted getters and setters. A string and an int read back as they were
 * written. The raw preference under the same key must be present but must differ from the plain
 * text.
 */
package com.meldelix.toybox.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    @Test
    public void encryptedValuesRoundTripAndAreNotStoredInPlain() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager config = ConfigManager.getInstance();
        // The name passed here is not the preferences file checked below; the raw value is looked
        // up in ZMConfigs.
        config.init(context, "wordsTest");

        config.putEncryptedString("SessionToken", "secret-token");
        config.putEncryptedInt("Coins", 250);

        assertEquals("secret-token", config.getEncryptedString("SessionToken", null));
        assertEquals(250, config.getEncryptedInt("Coins", 0));
        // Mode 0 is MODE_PRIVATE. Only the string key is read back in its raw stored form.
        String stored = context.getSharedPreferences("ZMConfigs", 0).getString("SessionToken", null);
        assertNotNull(stored);
        assertNotEquals("secret-token", stored);
        // An absent key gives the default back through its text form.
        assertEquals(7, config.getEncryptedInt("Missing", 7));
    }
}
