/*
 * Builds a database file by hand in an older shape, with version 130 and one games row. It then
 * opens that file through ServiceLocator.getConfigStore().init at version 170, so the upgrade runs
 * on it. Afterwards the row is read back as a Game, and the new games columns are selected
 * directly. The reflective clear of DatabaseManager's instances comes first, so no handle kept
 * from an earlier test is reused for this database name.
 */
package com.meldelix.wfframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldelix.toybox.utils.DatabaseManager;
import com.meldelix.wfframework.model.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The database upgrade: a games table written by an older version (before 140, without the
 * game_data, custom_data and opponent Facebook/trait columns) is opened by DataManager at the
 * current version; the upgrade steps keep its rows and add the missing columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseUpgradeTest {

    @Test
    public void upgradeFromAnOlderVersionKeepsGamesAndAddsTheirNewColumns() throws Exception {
        // instances is static, so get(null) reads it. Clearing it forces a new DatabaseManager for
        // this database name.
        Field instances = DatabaseManager.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();

        Context context = RuntimeEnvironment.getApplication();
        // The same file name is passed to init below, so the upgrade opens this file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("fwupgrade.sqlite"), null);
        // The other tables hold only a few columns and no rows; only games gets a row.
        old.execSQL("CREATE TABLE users(pk INTEGER PRIMARY KEY AUTOINCREMENT, user_id NUMERIC, name TEXT, custom_data TEXT)");
        old.execSQL("CREATE TABLE moves(pk INTEGER PRIMARY KEY AUTOINCREMENT, game_id NUMERIC)");
        old.execSQL("CREATE TABLE chat_messages(pk INTEGER PRIMARY KEY AUTOINCREMENT, game_id NUMERIC)");
        old.execSQL("CREATE TABLE inventory(pk INTEGER PRIMARY KEY AUTOINCREMENT, inventory_key TEXT, count NUMERIC)");
        old.execSQL("CREATE TABLE game_inventory(pk INTEGER PRIMARY KEY AUTOINCREMENT, game_id NUMERIC)");
        old.execSQL("CREATE TABLE games(pk INTEGER PRIMARY KEY AUTOINCREMENT, game_id NUMERIC, opponent_id NUMERIC,"
                + " created_by_user_id NUMERIC, created_at TEXT, updated_at TEXT, display_state NUMERIC,"
                + " opponent_name TEXT, was_match_making NUMERIC, random_seed NUMERIC, unread_message_count NUMERIC,"
                + " display_string TEXT, accepted_invite NUMERIC, game_lang NUMERIC, game_creation_type NUMERIC)");
        // Only some columns are set; the rest of the row stays null.
        old.execSQL("INSERT INTO games(game_id, opponent_id, created_by_user_id, opponent_name, random_seed)"
                + " VALUES (77, 5, 4, 'Bob', 1234)");
        // Version 130 is below the 170 given to init, which is what makes the open run the
        // upgrade. close() lets init open the file itself.
        old.setVersion(130);
        old.close();

        ServiceLocator.getConfigStore().init(context, "WFDatabase", "fwupgrade.sqlite", 170);

        // getAnalyticsTracker().findAll() returns the games as Game objects.
        List<Game> games = ServiceLocator.getAnalyticsTracker().findAll();
        assertEquals(1, games.size());
        // 77 is the game_id column, not the pk, which is 1 for the first row.
        assertEquals(77, games.get(0).getId());
        assertEquals("Bob", games.get(0).getOpponentName());

        // The SELECT names all six added columns, so it fails if any of them was not added.
        Cursor columns = DatabaseManager.getInstance("WFDatabase").getCursor(
                "SELECT game_data, custom_data, opponent_fb_uid, opponent_fb_name, opponent_trait,"
                        + " opponent_trait_ztrack FROM games WHERE game_id = ?", new String[] {"77"});
        columns.moveToFirst();
        assertEquals(1, columns.getCount());
        // The existing row has null in game_data after the upgrade.
        assertNull(columns.getString(0));
        columns.close();
    }
}
