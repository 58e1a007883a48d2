/*
 * Declares the client's tunable settings as typed entries with defaults, and reads each one from
 * the reporter's key-value store under the entry's prefixed key, falling back to the default when
 * nothing is stored there. The static block fills two lookup maps. One holds general settings that
 * applyServerOverrides may overwrite, and the other holds the integer entry that
 * applyC2dmOverrides may overwrite. applyServerOverrides stores matching or parsed values, then
 * records when and under which app version it ran. getLastCheckedTimeForVersion reads that record
 * back.
 */
package com.meldelix.wfframework.model;

import com.meldelix.toybox.ServiceLocator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * All members are static, and values live in the reporter store; the class only ties each setting
 * to a key, a type and a default.
 */
public class ClientConfig
{
    // Local bookkeeping only; these are not registered for server overrides.
    private static final ConfigEntry<Long> lastCheckedTime = new ConfigEntry<Long>("LastCheckedTime", 0l);
    /**
     * Read only by getLastCheckedTimeForVersion, which trusts lastCheckedTime only when this
     * stored version equals the version it is asked about.
     */
    private static final ConfigEntry<Integer> lastCheckedVersion = new ConfigEntry<Integer>("LastCheckedVersion", 0);
    /**
     * The default's runtime class fixes each entry's type. For String entries such as this one,
     * applyServerOverrides stores only String values and skips anything else.
     */
    private static final ConfigEntry<String> serverAddress = new ConfigEntry<String>("ServerAddress", "");
    private static final ConfigEntry<String> facebookPermissions = new ConfigEntry<String>("FacebookPermissions", "email, publish_stream, publish_actions");
    private static final ConfigEntry<String> withFriendsUrls = new ConfigEntry<String>("WithFriendsUrls", "");
    private static final ConfigEntry<Integer> ztrackQueueLength = new ConfigEntry<Integer>("ZtrackQueueLength", 15);
    private static final ConfigEntry<Boolean> ztrackLogEvents = new ConfigEntry<Boolean>("ZtrackLogEvents", false);
    private static final ConfigEntry<String> defaultFeatures = new ConfigEntry<String>("DefaultFeatures", "");
    private static final ConfigEntry<String> addFeatures = new ConfigEntry<String>("AddFeatures", "");
    private static final ConfigEntry<String> removeFeatures = new ConfigEntry<String>("RemoveFeatures", "");
    private static final ConfigEntry<String> startupPingUrls = new ConfigEntry<String>("StartupPingUrls", "");
    private static final ConfigEntry<String> facebookAppId = new ConfigEntry<String>("FacebookAppId", "");
    private static final ConfigEntry<Boolean> requireInternet = new ConfigEntry<Boolean>("RequireInternet", true);
    private static final ConfigEntry<String> localizationOverrides = new ConfigEntry<String>("LocalizationOverrides", "");
    /**
     * 21600 is 6 × 3600, so the note reads the value as seconds; the entry itself carries no unit.
     */
    private static final ConfigEntry<Integer> facebookFriendRefreshTime = new ConfigEntry<Integer>("FacebookFriendRefreshTime", 21600); // 6 hours
    private static final ConfigEntry<Integer> checkForFacebookReloginTime = new ConfigEntry<Integer>("CheckForFacebookReloginTime", 259200); // 72 hours
    private static final ConfigEntry<Integer> gameListCellCacheSize = new ConfigEntry<Integer>("GameListCellCacheSize", 7);
    private static final ConfigEntry<Integer> imageLoadMaxConcurrentGameList = new ConfigEntry<Integer>("ImageLoadMaxConcurrentGameList", 2);
    private static final ConfigEntry<Integer> imageLoadMaxConcurrentFacebookFriends = new ConfigEntry<Integer>("ImageLoadMaxConcurrentFacebookFriends", 7);

    // Patcher settings
    private static final ConfigEntry<Boolean> enablePatcher = new ConfigEntry<Boolean>("EnablePatcher", true);
    private static final ConfigEntry<String> patchServer = new ConfigEntry<String>("PatchServer", "http://patcher.example/patcher/wwf/android/");

    private static final ConfigEntry<Boolean> enableCoinStore = new ConfigEntry<Boolean>("EnableCoinStore", true);
    /**
     * Stored as a Long, so an override must arrive as a Long or as a String that Long.parseLong
     * accepts; an Integer value is not an instance of Long and is skipped. The one-week note holds
     * only in milliseconds: 7 × 86,400 × 1,000 = 604,800,000.
     */
    private static final ConfigEntry<Long> pttl = new ConfigEntry<Long>("PTTL", 604800000L); // default is 1 week

    /**
     * The only Float entry. There is no getFloatProperty helper, so getNudgeMinimumTime reads it
     * directly. 480 is 8 × 60, so the note reads the value as seconds.
     */
    private static final ConfigEntry<Float> nudgeMinimumTime = new ConfigEntry<Float>("NudgeMinimumTime", 480f); // default is 8 minutes
    private static final ConfigEntry<Boolean> nudgeEnableReminders = new ConfigEntry<Boolean>("NudgeEnableReminders", true);

    // suggested friends parameters - including activity levels to determine high / low engagement
    private static final ConfigEntry<Boolean> enableSuggestedFriends = new ConfigEntry<Boolean>("EnableSuggestedFriends", false);
    private static final ConfigEntry<Boolean> enableSuggestedFriendsForHighUsers = new ConfigEntry<Boolean>("EnableSuggestedFriendsForHighUsers", true);
    private static final ConfigEntry<Integer> suggestedFriendsActivityLowMin = new ConfigEntry<Integer>("SuggestedFriendsActivityLowMin", 0);
    private static final ConfigEntry<Integer> suggestedFriendsActivityLowMax = new ConfigEntry<Integer>("SuggestedFriendsActivityLowMax", 2);
    private static final ConfigEntry<Integer> suggestedFriendsActivityHighMin = new ConfigEntry<Integer>("SuggestedFriendsActivityHighMin", 3);
    private static final ConfigEntry<Integer> suggestedFriendsActivityHighMax = new ConfigEntry<Integer>("SuggestedFriendsActivityHighMax", 10);
    private static final ConfigEntry<Integer> suggestedFriendsHighNoGames = new ConfigEntry<Integer>("SuggestedFriendsHighNoGames", 2);
    private static final ConfigEntry<Integer> suggestedFriendsHighOneGame = new ConfigEntry<Integer>("SuggestedFriendsHighOneGame", 2);
    private static final ConfigEntry<Integer> suggestedFriendsHighManyGames = new ConfigEntry<Integer>("SuggestedFriendsHighManyGames", 1);
    private static final ConfigEntry<Integer> suggestedFriendsLowNoGames = new ConfigEntry<Integer>("SuggestedFriendsLowNoGames", 2);
    private static final ConfigEntry<Integer> suggestedFriendsLowOneGame = new ConfigEntry<Integer>("SuggestedFriendsLowOneGame", 2);
    private static final ConfigEntry<Integer> suggestedFriendsLowManyGames = new ConfigEntry<Integer>("SuggestedFriendsLowManyGames", 1);

    // Lapsed User Redirect configuration
    private static final ConfigEntry<Long> numSecondsForLapsedUser = new ConfigEntry<Long>("NumSecondsForLapsedUser", 604800L); // default is 7 days
    private static final ConfigEntry<Integer> maxMyTurnGamesForLapsedUser = new ConfigEntry<Integer>("MaxMyTurnGamesForLapsedUser", 1);
    private static final ConfigEntry<Integer> numUsersDisplayForLapsedUser = new ConfigEntry<Integer>("NumUsersDisplayForLapsedUser", 3);
    private static final ConfigEntry<Boolean> lapsedUserAfterHomeKey = new ConfigEntry<Boolean>("LapsedUserAfterHomeKey", true);

    private static final ConfigEntry<Integer> maxActiveGamesForCreate = new ConfigEntry<Integer>("MaxActiveGamesForCreate", 20);

    // C2DM settings
    private static final IntConfigEntry enableC2dm = new IntConfigEntry("enable_c2dm", 2);

    /**
     * General entries that applyServerOverrides may overwrite, keyed by getKey(). Registering a
     * second entry with the same key replaces the first.
     */
    private static final Map<String, ConfigEntry<?>> propertiesByKey = new HashMap<String, ConfigEntry<?>>();
    /**
     * In the static block only enable_c2dm is placed here. Because it is kept apart,
     * applyServerOverrides never touches that entry and applyC2dmOverrides touches nothing in
     * propertiesByKey.
     */
    private static final Map<String, IntConfigEntry> c2dmPropertiesByKey = new HashMap<String, IntConfigEntry>();

    // New user/returning user UI experiment tests
    private static final ConfigEntry<Integer> maxNumberOfTimeForNewUserUX = new ConfigEntry<Integer>("MaxNumberOfTimeForNewUserUX", 4);
    private static final ConfigEntry<String> newFeatures = new ConfigEntry<String>("NewFeatures", "");

    // Rentavik Prescaching
    private static final ConfigEntry<Boolean> rentavikPrecaching = new ConfigEntry<Boolean>("RentavikPrecaching", true);

    /**
     * Runs once, when the class loads. Both maps are declared above this block, and static
     * initializers run in text order, so the maps exist before registerProperty is called; moving
     * the block above them would hit a null map. lastCheckedTime and lastCheckedVersion are left
     * out, so server overrides cannot change them.
     */
    static
    {
        ClientConfig.registerProperty(ClientConfig.serverAddress);
        ClientConfig.registerProperty(ClientConfig.facebookPermissions);
        ClientConfig.registerProperty(ClientConfig.withFriendsUrls);
        ClientConfig.registerProperty(ClientConfig.ztrackQueueLength);
        ClientConfig.registerProperty(ClientConfig.ztrackLogEvents);
        ClientConfig.registerProperty(ClientConfig.defaultFeatures);
        ClientConfig.registerProperty(ClientConfig.addFeatures);
        ClientConfig.registerProperty(ClientConfig.removeFeatures);
        ClientConfig.registerProperty(ClientConfig.startupPingUrls);
        ClientConfig.registerProperty(ClientConfig.facebookAppId);
        ClientConfig.registerProperty(ClientConfig.requireInternet);
        ClientConfig.registerProperty(ClientConfig.localizationOverrides);
        ClientConfig.registerProperty(ClientConfig.facebookFriendRefreshTime);
        ClientConfig.registerProperty(ClientConfig.checkForFacebookReloginTime);
        ClientConfig.registerProperty(ClientConfig.gameListCellCacheSize);
        ClientConfig.registerProperty(ClientConfig.imageLoadMaxConcurrentGameList);
        ClientConfig.registerProperty(ClientConfig.imageLoadMaxConcurrentFacebookFriends);

        // patcher config options
        ClientConfig.registerProperty(ClientConfig.enablePatcher);
        ClientConfig.registerProperty(ClientConfig.patchServer);

        ClientConfig.registerProperty(ClientConfig.enableCoinStore);
        ClientConfig.registerProperty(ClientConfig.pttl);
        ClientConfig.registerProperty(ClientConfig.maxActiveGamesForCreate);

        // suggested friends properties
        ClientConfig.registerProperty(ClientConfig.enableSuggestedFriends);
        ClientConfig.registerProperty(ClientConfig.enableSuggestedFriendsForHighUsers);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsActivityLowMin);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsActivityLowMax);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsActivityHighMin);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsActivityHighMax);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsHighNoGames);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsHighOneGame);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsHighManyGames);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsLowNoGames);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsLowOneGame);
        ClientConfig.registerProperty(ClientConfig.suggestedFriendsLowManyGames);

        // nudge properties
        ClientConfig.registerProperty(ClientConfig.nudgeMinimumTime);
        ClientConfig.registerProperty(ClientConfig.nudgeEnableReminders);

        // lapsed user config properties
        ClientConfig.registerProperty(ClientConfig.numSecondsForLapsedUser);
        ClientConfig.registerProperty(ClientConfig.maxMyTurnGamesForLapsedUser);
        ClientConfig.registerProperty(ClientConfig.numUsersDisplayForLapsedUser);
        ClientConfig.registerProperty(ClientConfig.lapsedUserAfterHomeKey);

        //rentavik precaching
        ClientConfig.registerProperty(ClientConfig.rentavikPrecaching);

        // Goes into the C2DM map rather than propertiesByKey, so only applyC2dmOverrides can
        // overwrite enable_c2dm.
        ClientConfig.registerConfigIntProperty(ClientConfig.enableC2dm);

        // new user/returning user ux properties
        ClientConfig.registerProperty(ClientConfig.maxNumberOfTimeForNewUserUX);
        ClientConfig.registerProperty(ClientConfig.newFeatures);
    }

    /**
     * Protected, so subclasses can also register entries. A key must be registered here before
     * applyServerOverrides will accept a value for it.
     */
    protected static void registerProperty(ConfigEntry<?> property)
    {
        ClientConfig.propertiesByKey.put(property.getKey(), property);
    }

    protected static void registerConfigIntProperty(IntConfigEntry property)
    {
        ClientConfig.c2dmPropertiesByKey.put(property.getKey(), property);
    }

    /**
     * Returns the time stored by the last applyServerOverrides call, but only if that call ran
     * under the same version code; otherwise it returns 0. Example: with stored version 40 and
     * time T, asking for 40 gives T and asking for 41 gives 0. Before any call the result is 0 for
     * every version, since both defaults are 0.
     */
    public static long getLastCheckedTimeForVersion(int version)
    {
        return ((ClientConfig.getIntProperty(ClientConfig.lastCheckedVersion) == version)
        ? ClientConfig.getLongProperty(ClientConfig.lastCheckedTime) : 0L);
    }

    public static String getFacebookPermissions()
    {
        return ClientConfig.getStringProperty(ClientConfig.facebookPermissions);
    }

    public static boolean isPatcherEnabled()
    {
        return ClientConfig.getBooleanProperty(ClientConfig.enablePatcher);
    }

    public static String getPatchServer()
    {
        return ClientConfig.getStringProperty(ClientConfig.patchServer);
    }

    public static long getPttl()
    {
        return ClientConfig.getLongProperty(ClientConfig.pttl);
    }

    public static boolean isSuggestedFriendsEnabled()
    {
        return ClientConfig.getBooleanProperty(ClientConfig.enableSuggestedFriends);
    }

    public static boolean isSuggestedFriendsForHighUsersEnabled()
    {
        return ClientConfig.getBooleanProperty(ClientConfig.enableSuggestedFriendsForHighUsers);
    }

    public static int getSuggestedFriendsActivityLowMin()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsActivityLowMin);
    }

    public static int getSuggestedFriendsActivityLowMax()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsActivityLowMax);
    }

    public static int getSuggestedFriendsActivityHighMin()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsActivityHighMin);
    }

    public static int getSuggestedFriendsActivityHighMax()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsActivityHighMax);
    }

    public static int getSuggestedFriendsHighNoGames()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsHighNoGames);
    }

    public static int getSuggestedFriendsHighOneGame()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsHighOneGame);
    }

    public static int getSuggestedFriendsHighManyGames()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsHighManyGames);
    }

    public static int getSuggestedFriendsLowNoGames()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsLowNoGames);
    }

    public static int getSuggestedFriendsLowOneGame()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsLowOneGame);
    }

    public static int getSuggestedFriendsLowManyGames()
    {
        return ClientConfig.getIntProperty(ClientConfig.suggestedFriendsLowManyGames);
    }

    public static float getNudgeMinimumTime()
    {
        // Reads the float directly, with the same prefixed key and default-as-fallback rule that
        // the typed helpers below use for other types.
        return ServiceLocator.getReporter().getFloat(
            ClientConfig.nudgeMinimumTime.getPrefixedKey(), ClientConfig.nudgeMinimumTime.getValue().floatValue());
    }

    public static boolean isNudgeEnableReminders()
    {
        return ClientConfig.getBooleanProperty(ClientConfig.nudgeEnableReminders);
    }

    public static long getNumSecondsForLapsedUser()
    {
        // Seconds, given the default 604800 = 7 × 86,400, unlike PTTL, whose default only makes
        // sense in milliseconds; keep the units apart when comparing the two.
        return ClientConfig.getLongProperty(ClientConfig.numSecondsForLapsedUser);
    }

    public static int getMaxMyTurnGamesForLapsedUser()
    {
        return ClientConfig.getIntProperty(ClientConfig.maxMyTurnGamesForLapsedUser);
    }

    public static int getNumUsersDisplayForLapsedUser()
    {
        return ClientConfig.getIntProperty(ClientConfig.numUsersDisplayForLapsedUser);
    }

    public static int getMaxActiveGamesForCreate()
    {
        return ClientConfig.getIntProperty(ClientConfig.maxActiveGamesForCreate);
    }

    /**
     * True only when the stored value equals 2, which is also the default, so it stays true until
     * applyC2dmOverrides stores a different number; storing 0 or 1 both make it false.
     * IntConfigEntry is passed where ConfigEntry<Integer> is expected, so it is read like any
     * other int entry.
     */
    public static boolean isC2dmEnabled()
    {
        return ClientConfig.getIntProperty(ClientConfig.enableC2dm) == 2;
    }

    public static int getMaxNumberOfTimeForNewUserUX()
    {
        return ClientConfig.getIntProperty(ClientConfig.maxNumberOfTimeForNewUserUX);
    }

    public static String getNewFeatures()
    {
        return ClientConfig.getStringProperty(ClientConfig.newFeatures);
    }

    /**
     * The four typed readers share one rule: a value stored under the entry's prefixed key wins,
     * and the entry's own default is the fallback. getValue() must be non-null, because each
     * reader unboxes it.
     */
    protected static int getIntProperty(ConfigEntry<Integer> property)
    {
        return ServiceLocator.getReporter().getInt(property.getPrefixedKey(), property.getValue().intValue());
    }

    protected static long getLongProperty(ConfigEntry<Long> property)
    {
        return ServiceLocator.getReporter().getLong(property.getPrefixedKey(), property.getValue().longValue());
    }

    protected static String getStringProperty(ConfigEntry<String> property)
    {
        return ServiceLocator.getReporter().getString(property.getPrefixedKey(), property.getValue());
    }

    protected static boolean getBooleanProperty(ConfigEntry<Boolean> property)
    {
        return ServiceLocator.getReporter().getBoolean(property.getPrefixedKey(), property.getValue().booleanValue());
    }

    /**
     * Takes ConfigEntry<?>, so any entry can be written. The caller must pick the setter that
     * matches the entry's type, because the readers fetch the same key with a typed getter.
     */
    private static void setIntProperty(ConfigEntry<?> property, int value)
    {
        ServiceLocator.getReporter().putInt(property.getPrefixedKey(), value);
    }

    private static void setLongProperty(ConfigEntry<?> property, long value)
    {
        ServiceLocator.getReporter().putLong(property.getPrefixedKey(), value);
    }

    /**
     * For each incoming key that is registered, the value is stored as is when it is an instance
     * of the default's class, parsed when it is a String, and skipped otherwise. Unregistered
     * keys, null values and non-String mismatches are ignored without error. The map itself must
     * be non-null. Afterwards the method records the current time in milliseconds and the app
     * version code, even when nothing was stored.
     */
    public static void applyServerOverrides(Map<String, Object> properties)
    {
        // iterate through the properties sent in
        Iterator<Entry<String, Object>> iterator = properties.entrySet().iterator();
        while (iterator.hasNext())
        {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            // Don't even bother if the property isn't registered
            if (ClientConfig.propertiesByKey.containsKey(key))
            {
                ConfigEntry<?> property = ClientConfig.propertiesByKey.get(key);
                // The default's runtime class decides the type, so every registered entry needs a
                // non-null default; each entry in the static block has one.
                Class<?> type = property.getValue().getClass();
                // isInstance is false for null, so a null value falls through both branches and is
                // skipped.
                if (type.isInstance(value))
                {
                    ClientConfig.setPropertyFromValue(key, value);
                }
                else if (value instanceof String)
                {
                    // Stays null, and nothing is stored, when the entry's type is none of the four
                    // parsed below. String entries never reach this point, because a String value
                    // already matched them above.
                    Object coercedValue = null;
                    String valueAsString = (String) value;
                    try
                    {
                        if (type.equals(Boolean.class))
                        {
                            // parseBoolean never throws. "TRUE" gives true, while "1", "yes" or ""
                            // give false, so a malformed string quietly stores false.
                            coercedValue = Boolean.parseBoolean(valueAsString);
                        }
                        else if (type.equals(Float.class))
                        {
                            coercedValue = Float.parseFloat(valueAsString);
                        }
                        else if (type.equals(Integer.class))
                        {
                            // A value such as "12abc", or one outside the int range, throws
                            // NumberFormatException. The catch below turns that into a skip of
                            // this entry only, and the loop goes on.
                            coercedValue = Integer.parseInt(valueAsString);
                        }
                        else if (type.equals(Long.class))
                        {
                            coercedValue = Long.parseLong(valueAsString);
                        }

                        if (coercedValue != null)
                        {
                            // The parsed box's class matches the entry type, so the cast in
                            // setPropertyFromValue succeeds.
                            ClientConfig.setPropertyFromValue(key, coercedValue);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // Just ignore numbers that don't parse
                    }
                } // end if (type.isInstance(value))
            } // end if (ClientConfig.propertiesByKey.containsKey(key))
        }

        // Update the time the overrides were last applied
        ClientConfig.setLongProperty(ClientConfig.lastCheckedTime,
            Calendar.getInstance().getTimeInMillis());
        // Stored together with the time so that getLastCheckedTimeForVersion can ignore a time
        // written under a different app version.
        ClientConfig.setIntProperty(ClientConfig.lastCheckedVersion,
            ServiceLocator.getReporter().getVersionCode());
    }

    /**
     * Writes according to the entry default's type, casting value to that type. Callers must pass
     * a value of the matching class, or the cast throws ClassCastException. An entry of any other
     * type is not written at all.
     */
    private static void setPropertyFromValue(String key, Object value)
    {
        ConfigEntry<?> property = ClientConfig.propertiesByKey.get(key);
        Class<?> type = property.getValue().getClass();
        if (type.equals(Boolean.class))
        {
            ServiceLocator.getReporter().putBoolean(property.getPrefixedKey(), ((Boolean) value).booleanValue());
        }
        else if (type.equals(Float.class))
        {
            ServiceLocator.getReporter().putFloat(property.getPrefixedKey(), ((Float) value).floatValue());
        }
        else if (type.equals(Integer.class))
        {
            ClientConfig.setIntProperty(property, ((Integer) value).intValue());
        }
        else if (type.equals(Long.class))
        {
            ClientConfig.setLongProperty(property, ((Long) value).longValue());
        }
        else if (type.equals(String.class))
        {
            ServiceLocator.getReporter().putString(property.getPrefixedKey(), (String) value);
        }
    }

    /**
     * A null map is ignored. Only keys found in the C2DM map are stored, all as ints, and other
     * keys are skipped. Unlike applyServerOverrides, no last-checked time or version is recorded.
     */
    public static void applyC2dmOverrides(Map<String,Integer> properties)
    {
        if (properties != null)
        {
            Iterator<Entry<String, Integer>> iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Integer> entry = iterator.next();

                String key = entry.getKey();
                Integer value = entry.getValue();
                if (ClientConfig.c2dmPropertiesByKey.containsKey(key))
                {
                    ClientConfig.setIntProperty(ClientConfig.c2dmPropertiesByKey.get(key), value.intValue());
                }
            }
        }
    }
}
