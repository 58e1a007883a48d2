/*
 * Configures the word-game client on top of the shared WFApplication framework. Its overrides
 * register activities and model components, supply service, support and ad settings, and report
 * device, locale and user tags for requests and analytics. At startup, initStartup saves the
 * previous default uncaught-exception handler and installs this object. uncaughtException then
 * counts each crash in analytics before handing it to the saved handler. The chosen UI language is
 * stored in preferences under app_locale: getCurrentLanguage reads it to drive the support URLs,
 * locale tags and onConfigurationChanged, and setApplicationLocaleAndReboot stores a new language
 * and restarts through relaunchApp.
 */
package com.meldelix.words_intl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.meldelix.core.util.Log;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.ads.AdConfig;
import com.meldelix.toybox.ads.rentavik.RentavikAdConfig;
import com.meldelix.toybox.ads.meldelix.MeldelixAdConfig;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.Refreshable;
import com.meldelix.wfframework.StoreVariant;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.SessionManager;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;
import com.meldelix.wfframework.listing.Bootstrap;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.gameslist.GameListEntryPoint;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.words_intl.data.WordsPreferences;
import com.meldelix.words_intl.notifications.GameNotificationManager;
import com.meldelix.words_intl.parser.OpponentParserImpl;
import com.meldelix.words_intl.perf.PerfTimerRegistry;
import com.meldelix.words_intl.perf.TileTimerRegistry;
import com.meldelix.words_intl.service.GameServiceImpl;
import com.meldelix.words_intl.suggestions.ScoreView;
import com.meldelix.words_intl.suggestions.DefaultWordsGameCenter;
import com.meldelix.words_intl.suggestions.EngagementVariant;
import com.meldelix.words_intl.suggestions.PurchasedFeatures;
import com.meldelix.words_intl.suggestions.SuggestedFriendsManager;
import com.meldelix.words_intl.suggestions.WeeklyLeaderboardState;
import com.meldelix.words_intl.suggestions.WordsAppConfig;
import com.meldelix.words_intl.ui.chat.WordsChatActivity;
import com.meldelix.words_intl.ui.facebook.WordsFacebookContactsActivity;
import com.meldelix.words_intl.ui.findsomeone.FindSomeoneActivity;
import com.meldelix.words_intl.ui.game.WordsGameActivity;
import com.meldelix.words_intl.ui.gameslist.WordsContactListActivity;
import com.meldelix.words_intl.ui.gameslist.WordsCreateGamesActivity;
import com.meldelix.words_intl.ui.gameslist.WordsSearchUserActivity;
import com.meldelix.words_intl.ui.launch.WordsMainActivity;
import com.meldelix.words_intl.ui.leaderboard.WeeklyLeaderboardActivity;
import com.meldelix.words_intl.ui.login.WordsUserLoginActivityPhone;
import com.meldelix.words_intl.ui.login.WordsUserLoginActivityTablet;
import com.meldelix.words_intl.ui.settings.WordsSettingsMenuActivity;
import com.meldelix.words_intl.ui.smsinvite.SMSInviteActivity;
import com.meldelix.words_intl.upgrade.WordsFrameworkUpgrader;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

public class WordsApplication extends WFApplication
    implements java.lang.Thread.UncaughtExceptionHandler
{

    /**
     * Flushes the main model, then starts the package's own launch intent. The game extras are
     * added only for a positive id, so restartApp's 0 opens the app with no game selected. A
     * locale change can pass a game id, which reopens that game with the notification flags set.
     */
    private void relaunchApp(long gameId)
    {
        ComponentLocator.getMainModel().flush();
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(0x14000000);
        if (gameId > 0L) {
            intent.putExtra(GameListEntryPoint.GameId.name(), gameId);
            intent.putExtra(GameListEntryPoint.FromNotif.name(), true);
            intent.putExtra(GameListEntryPoint.FromMoveNotif.name(), true);
        }
        startActivity(intent);
    }

    @Override
    protected final void initServices()
    {
        ActivityRegistry registry = ActivityRegistry.getInstance();
        // The main activity is registered as the game list activity as well.
        registry.setMainActivity(WordsMainActivity.class);
        registry.setLoginActivity(WordsUserLoginActivityTablet.class);
        registry.setGameListActivity(WordsMainActivity.class);
        registry.setGameActivity(WordsGameActivity.class);
        registry.setLeaderboardActivity(WeeklyLeaderboardActivity.class);
        registry.setSettingsActivity(WordsSettingsMenuActivity.class);
        registry.setFindSomeoneNewActivity(FindSomeoneActivity.class);
        // When isTablet() is false, the phone login activity replaces the tablet one set
        // above. The remaining activities are registered only in that case.
        if (!ComponentLocator.isTablet()) {
            registry.setLoginActivity(WordsUserLoginActivityPhone.class);
            registry.setChatActivity(WordsChatActivity.class);
            registry.setCreateGamesActivity(WordsCreateGamesActivity.class);
            registry.setFacebookContactsActivity(WordsFacebookContactsActivity.class);
            registry.setContactListActivity(WordsContactListActivity.class);
            registry.setSearchUserActivity(WordsSearchUserActivity.class);
        }
    }

    @Override
    protected final void initStartup()
    {
        super.initStartup();
        // The previous handler must be read before this object is installed. In the reverse order
        // it would read back this object, and uncaughtException would call itself without end.
        defaultExceptionHandler = java.lang.Thread.getDefaultUncaughtExceptionHandler();
        java.lang.Thread.setDefaultUncaughtExceptionHandler(this);
        WFApplication.getInstance();
        // SMS invites are flagged on only when the device reports the telephony feature.
        SMSInviteActivity.setInviteFlag(getPackageManager().hasSystemFeature("android.hardware.telephony"));
        ServiceLocator.getStorage().loadUid(this);
        ServiceLocator.getStorage().registerEvents(new TileTimerRegistry());
        ServiceLocator.getStorage().registerSessions(new PerfTimerRegistry());
    }

    @Override
    protected final void setupAppModel()
    {
        // Each setter installs the implementation that ComponentLocator returns afterwards. For
        // example, isLonelyBonusAvailable counts games through the SessionManager set here, and
        // setApplicationLocaleAndReboot refreshes the SuggestedFriendsManager set as the player
        // model.
        ComponentLocator.setGameModel(new DefaultWordsGameCenter());
        ComponentLocator.setDataStore(new WordsPreferences());
        ComponentLocator.setCommonModel(new PurchasedFeatures());
        ComponentLocator.setSessionModel(new SessionManager(true, true));
        ComponentLocator.setConnectionManager(new GameServiceImpl());
        ComponentLocator.setFriendsModel(new OpponentParserImpl());
        ComponentLocator.setImageLoader(new ScoreView());
        ComponentLocator.setTutorialModel(new WeeklyLeaderboardState());
        ComponentLocator.setConfigStore(new WordsAppConfig());
        ComponentLocator.setPlayerModel(new SuggestedFriendsManager());
        ServiceLocator.setLogSink(GameNotificationManager.getInstance());
    }

    @Override
    protected final Refreshable getRefreshable()
    {
        // A new configurator is built on every call.
        return new AppThemeConfigurator();
    }

    @Override
    protected final FragmentFactory createFragmentFactory()
    {
        // A new factory is built on every call.
        return new WordsFragmentFactory();
    }

    @Override
    protected final String getFrameworkName()
    {
        return "WordsFramework";
    }

    @Override
    protected final String getConfigUrl()
    {
        // A fixed address; unlike the account-support and upgrade addresses, it gets no params
        // appended.
        return "http://app.tilegame.example/jumps/config";
    }

    @Override
    protected final void onAppInit()
    {
        // The framework init runs first, then each raw sound resource is registered in the ledger
        // under a numeric id.
        super.onAppInit();
        // Ids 900 to 902 hold the default click, won and lost sounds; 1000 to 1014 hold the game's
        // own set.
        ServiceLocator.getLedger().loadSound(this, 900, R.raw.default_click);
        ServiceLocator.getLedger().loadSound(this, 901, R.raw.default_game_won);
        ServiceLocator.getLedger().loadSound(this, 902, R.raw.default_game_lost);
        ServiceLocator.getLedger().loadSound(this, 1000, R.raw.wwf_blooptrain);
        ServiceLocator.getLedger().loadSound(this, 1001, R.raw.wwf_blooptrain_1);
        ServiceLocator.getLedger().loadSound(this, 1002, R.raw.wwf_blooptrain_2);
        ServiceLocator.getLedger().loadSound(this, 1003, R.raw.wwf_blooptrain_3);
        ServiceLocator.getLedger().loadSound(this, 1004, R.raw.wwf_blooptrain_4);
        ServiceLocator.getLedger().loadSound(this, 1005, R.raw.wwf_blooptrain_5);
        ServiceLocator.getLedger().loadSound(this, 1006, R.raw.wwf_blooptrain_6);
        ServiceLocator.getLedger().loadSound(this, 1007, R.raw.wwf_bloop_shuffle);
        ServiceLocator.getLedger().loadSound(this, 1008, R.raw.wwf_piece_pickup);
        ServiceLocator.getLedger().loadSound(this, 1009, R.raw.wwf_piece_place);
        ServiceLocator.getLedger().loadSound(this, 1010, R.raw.wwf_word_twinkle);
        ServiceLocator.getLedger().loadSound(this, 1011, R.raw.wwf_wordstrength_invalid);
        ServiceLocator.getLedger().loadSound(this, 1012, R.raw.wwf_wordstrength_good);
        ServiceLocator.getLedger().loadSound(this, 1013, R.raw.wwf_wordstrength_better);
        ServiceLocator.getLedger().loadSound(this, 1014, R.raw.wwf_wordstrength_best);
        // Id 921 reuses the word twinkle resource already loaded as 1010, so both ids give the
        // same sound.
        ServiceLocator.getLedger().loadSound(this, 921, R.raw.wwf_word_twinkle);
    }

    @Override
    public final String getHelpUrl()
    {
        // Returns the same page as getSupportUrl, so it follows the chosen language too.
        return getSupportUrl();
    }

    @Override
    protected final String getCelebTournamentServer()
    {
        return WordsAppConfig.getCelebTournamentServer();
    }

    @Override
    public final String getTermsOfServiceUrl()
    {
        return "http://app.tilegame.example/jumps/terms_of_service";
    }

    @Override
    public final String getAccountSupportUrl()
    {
        Language language = getCurrentLanguage();
        // The generic address with appended params is used when no language is stored, or when the
        // stored name matches no Language. Otherwise the language code fills %1$s, so a code of de
        // gives the support-de path to the account page.
        if (language == null) {
            return appendUrlParams("http://app.tilegame.example/jumps/account_support");
        } else {
            return String.format("http://studio.example/tilegame/support-%1$s/Account_Support.html", new Object[] {
                language.getLanguageCode()
            });
        }
    }

    @Override
    protected final String getSupportUrl()
    {
        Language language = getCurrentLanguage();
        // Uses the same choice as getAccountSupportUrl, but the fallback address gets no params
        // appended.
        if (language == null) {
            return "http://app.tilegame.example/jumps/support";
        } else {
            return String.format("http://studio.example/tilegame/support-%1$s/Game_Support.html", new Object[] {
                language.getLanguageCode()
            });
        }
    }

    @Override
    public final String getPrivacyUrl()
    {
        return "http://studio.example/";
    }

    @Override
    protected final String getWebsiteUrl()
    {
        return "http://www.tilegame.example";
    }

    @Override
    protected final String getNewsUrl()
    {
        return "http://app.tilegame.example/jumps/news";
    }

    @Override
    protected final String getTickerUrl()
    {
        return "http://app.tilegame.example/jumps/ticker";
    }

    @Override
    protected final String getUpgradeUrl(boolean optional)
    {
        // optional true picks the market upgrade page and false the forced one; both pass through
        // appendUrlParams.
        if (optional) {
            return appendUrlParams("http://app.tilegame.example/jumps/market_upgrade");
        } else {
            return appendUrlParams("http://app.tilegame.example/jumps/force_upgrade");
        }
    }

    @Override
    protected final String getAppDisplayName()
    {
        return getString(R.string.app_name);
    }

    @Override
    protected final String getAppFullName()
    {
        return getString(R.string.app_full_name);
    }

    /**
     * Under the ZapZac variant, the banner uses a fixed slot name that must match getInterstitialSlots.
     * Otherwise the key and game id come from the store. The current defaultStore falls to the
     * default branch and uses GameListActivity.
     */
    @Override
    public final AdConfig getAdConfig()
    {
        if (WordsAppConfig.getZapZacVariantThreeFour())
            return new MeldelixAdConfig("MOB_WWF_BAN");
        // Starts from the plain game-list ids; only the four store cases below replace them.
        GameActivityIds gameactivityids = GameActivityIds.GameListActivity;
        switch (StoreConfig.defaultStore.getStore()) {
        default:
            break;

        case AmazonAppstore:
            gameactivityids = GameActivityIds.AmazonGameListActivity;
            break;

        case VCASTApps:
            gameactivityids = GameActivityIds.VCastStoreGameListActivity;
            break;

        case TMobilePreload:
            gameactivityids = GameActivityIds.TMobilePreloadGameListActivity;
            break;

        case TMobileStore:
            gameactivityids = GameActivityIds.TMobileStoreGameListActivity;
            break;
        }
        RentavikAdConfig burstlyadconfig = new RentavikAdConfig(gameactivityids.getKey(), gameactivityids.getGameId());
        // Only the banner sets publisher targeting params; the interstitial from
        // buildSupportUrlParams sets a placement instead.
        burstlyadconfig.setPubTargetingParams("Millennial=1");
        return burstlyadconfig;
    }

    /**
     * Returns the interstitial ad config and mirrors getAdConfig. It uses the game-board ids
     * instead of game-list ids and the second slot from getInterstitialSlots.
     */
    public static AdConfig buildSupportUrlParams()
    {
        if (WordsAppConfig.getZapZacVariantThreeFour())
            return new MeldelixAdConfig("MOB_WWF_I12");
        // The same four store cases pick game-board ids, and any other store keeps GameActivity.
        // The method is static, so it needs no application instance.
        GameActivityIds gameactivityids = GameActivityIds.GameActivity;
        switch (StoreConfig.defaultStore.getStore()) {
        default:
            break;

        case AmazonAppstore:
            gameactivityids = GameActivityIds.AmazonGameActivity;
            break;

        case VCASTApps:
            gameactivityids = GameActivityIds.VCastStoreGameActivity;
            break;

        case TMobilePreload:
            gameactivityids = GameActivityIds.TMobilePreloadGameActivity;
            break;

        case TMobileStore:
            gameactivityids = GameActivityIds.TMobileStoreGameActivity;
            break;
        }
        RentavikAdConfig burstlyadconfig = new RentavikAdConfig(gameactivityids.getKey(), gameactivityids.getGameId());
        burstlyadconfig.setPlacement("interstitial");
        return burstlyadconfig;
    }

    @Override
    protected final List<String> getAdditionalKeys()
    {
        List<String> list = super.getAdditionalKeys();
        // Adds to the list the superclass returns, so that list must accept add; an unmodifiable
        // list would throw UnsupportedOperationException.
        list.add("hide_dashboard");
        return list;
    }

    @Override
    public final String getIconBaseUrl()
    {
        return "http://app.tilegame.example/images/icons/";
    }

    @Override
    protected final boolean needsMigration()
    {
        return WordsFrameworkUpgrader.needsMigration(this);
    }

    @Override
    protected final void registerLifecycleCallbacks()
    {
        super.registerLifecycleCallbacks();
        AppStateMonitor.getInstance().attach(this);
    }

    /**
     * initStartup installs this as the default handler. It is synchronized on the application, so
     * crashes on two threads are counted and forwarded one after the other.
     */
    @Override
    public synchronized void uncaughtException(java.lang.Thread thread, Throwable throwable)
    {
        // report the crash, then hand it on to the previously installed handler
        try
        {
            // Any exception from analytics is swallowed, so a failure while counting the crash
            // cannot block the hand-off below.
            ServiceLocator.getAnalytics().countEventTimed("performance", "error", "crash", AppInfo.getVersionNameString(getApplicationContext()), Build.MODEL, "1", Build.VERSION.RELEASE, true);
        }
        catch (Exception exception) { }
        // Null when no default handler was installed before initStartup. In that case the crash is
        // only tracked here.
        if (defaultExceptionHandler != null)
            defaultExceptionHandler.uncaughtException(thread, throwable);
    }

    @Override
    public final StoreVariant getStoreVariant()
    {
        // Always the default store; the fallback store is not read here.
        return StoreConfig.defaultStore;
    }

    @Override
    protected final String getNoAdsProductId()
    {
        return "no_ads_android";
    }

    /**
     * Does nothing, so no startup promotions are shown.
     */
    @Override
    public final void showStartupPromotions()
    {
    }

    @Override
    protected final Properties getServiceProperties()
    {
        // A new Properties object is built on each call, so a caller's changes do not reach later
        // calls.
        Properties properties = new Properties();
        properties.setProperty("SERVICE_URL", "https://app.tilegame.example");
        properties.setProperty("FACEBOOK_APP_ID", "YOUR_FACEBOOK_APP_ID");
        properties.setProperty("SOFTWARE_NAME", "WordsWithFriends");
        properties.setProperty("GAME_TYPE", "WordGame");
        properties.setProperty("CONFIG_KEY_MILLENIAL_APP_ID", "-1");
        properties.setProperty("CONFIG_KEY_MILLENIAL_GOAL_ID", "YOUR_MILLENNIAL_GOAL_ID");
        properties.setProperty("CONFIG_KEY_G6_APP_ID", "YOUR_G6_APP_ID");
        properties.setProperty("CONFIG_KEY_G6_SECRET_KEY", "YOUR_G6_SECRET_KEY");
        properties.setProperty("NPS_SURVEY_ID", "20");
        // Read with parseInt at start; the same game id getZtrackGameId returns.
        properties.setProperty("ZTRACK_GAMEID", "91");
        // The client ids 3 and 13 match the phone and tablet values of getZtrackClientId; change
        // them together.
        properties.setProperty("ZTRACK_CLIENTID", "3");
        properties.setProperty("ZTRACK_CLIENTID_TABLET", "13");
        return properties;
    }

    @Override
    protected final String getAnalyticsKey()
    {
        return "YOUR_ANALYTICS_KEY";
    }

    @Override
    public final String getAppUuid()
    {
        return "YOUR_APP_UUID";
    }

    @Override
    protected final boolean isLocalized()
    {
        return true;
    }

    @Override
    public final String getAppPackageName()
    {
        return WFApplication.getInstance().getPackageName();
    }

    @Override
    public final boolean isSuggestedFriendsAllowed()
    {
        return ClientConfig.isSuggestedFriendsEnabled();
    }

    @Override
    public final boolean isLapseEnabled()
    {
        return WordsAppConfig.isLapseEnabled();
    }

    @Override
    public final boolean isNewInstallVariantTwo()
    {
        return WordsAppConfig.isNewInstallVariantTwo();
    }

    @Override
    public final boolean isNewInstallVariantThree()
    {
        return WordsAppConfig.isNewInstallVariantThree();
    }

    @Override
    public final boolean isNewInstallEnabled()
    {
        return WordsAppConfig.isNewInstallEnabled();
    }

    @Override
    public final boolean isLonelyBonusAvailable()
    {
        // Requires being online, fewer than 3 entries from getActiveGames(0), and the config flag. The
        // offline check runs first, so the session is not queried when offline.
        return ServiceLocator.getNetworking().isConnected() && ComponentLocator.getSessionModel().getActiveGames(0).size() < 3 && WordsAppConfig.isLonelyBonusActive();
    }

    @Override
    protected final String getActiveGameCountKey()
    {
        return "word-game-active-game-count";
    }

    @Override
    protected final String getLastActiveAtKey()
    {
        return "word-game-last-active-at";
    }

    /**
     * The bundle suffix sent after the software name in the User-Agent and bundle_name: the
     * platform name of the store variant, as in buildUrl's bundle.
     */
    @Override
    protected final String getVariant()
    {
        return getStoreVariant().getPlatformName();
    }

    @Override
    public final Language getCurrentLanguage()
    {
        // Reads the Language constant name that setLanguage stores under app_locale; a missing key
        // gives null.
        String localeName = ((WordsPreferences)ComponentLocator.getConfigStore()).getPreferences().getString("app_locale", null);
        if (localeName != null)
            try
            {
                // valueOf throws IllegalArgumentException for a name that matches no constant. The
                // catch turns that into null, so callers fall back to device defaults.
                return Language.valueOf(localeName);
            }
            catch (Exception exception) { }
        return null;
    }

    @Override
    public final void setLanguage(Language language)
    {
        SharedPreferences.Editor editor = ((WordsPreferences)ComponentLocator.getConfigStore()).getPreferences().edit();
        // Stores the enum name, which getCurrentLanguage turns back into a Language with valueOf.
        // language must not be null, since name() is called on it.
        editor.putString("app_locale", language.name());
        // commit writes synchronously, so the relaunch that follows in
        // setApplicationLocaleAndReboot sees the new value.
        editor.commit();
        User user = ComponentLocator.getMainModel().getCurrentUser();
        // The association is keyed by the user id when someone is logged in, else by the analytics
        // session id.
        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(user == null ? ServiceLocator.getAnalytics().getSessionId() : user.getId()), "language_change", null, null, null, language.getLanguageCode(), false);
    }

    @Override
    public final void setApplicationLocaleAndReboot(final Language language, final long gameId, final Runnable callback)
    {
        setLanguage(language);
        ServiceLocator.getReporter().putBoolean("GameDbReset", true);
        Log.d("WordsApplication", "setApplicationLocaleAndReboot - doDBReset");
        // Both refresh outcomes run the same finish step, so the app restarts whether or not the
        // refresh succeeds.
        ComponentLocator.getPlayerModel().refresh(new Callback() {

            private void finishLocaleChange()
            {
                // Analytics are flushed before the callback and the relaunch, so queued events go
                // out before the restart. callback must not be null.
                ServiceLocator.getAnalytics().flush(true);
                Log.d("WordsApplication", "setApplicationLocaleAndReboot - flushZTrackEvents done");
                callback.run();
                relaunchApp(gameId);
            }

            @Override
            public final void onError(ErrorCode errorCode, String message)
            {
                Log.d("WordsApplication", "setApplicationLocaleAndReboot - onError");
                finishLocaleChange();
            }

            @Override
            public final void onSuccess(Object result)
            {
                Log.d("WordsApplication", "setApplicationLocaleAndReboot - onComplete");
                finishLocaleChange();
            }
        });
    }

    @Override
    public final void restartApp()
    {
        // Passes 0, so relaunchApp adds no game extras.
        relaunchApp(0L);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        Language language = getCurrentLanguage();
        // With no stored language, the system configuration stays as it is. Otherwise the incoming
        // configuration and the JVM default locale both take the chosen language's locale, so
        // getRegion, which reads Locale.getDefault, then reports that locale's country.
        if (language != null)
        {
            configuration.locale = language.getLocale();
            Locale.setDefault(language.getLocale());
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    protected final void sendOnceASessionTracking()
    {
        super.sendOnceASessionTracking();
        // The variant tracking runs only when the coin-purchase feature is on and a user is logged
        // in.
        if (ServiceLocator.getEventBus().isEnabled("enable-coin-purchase"))
        {
            User user = ComponentLocator.getMainModel().getCurrentUser();
            if (user != null)
            {
                long minSeenAmount = ServiceLocator.getReporter().getLong("IAPSeenMinAmt", -1L);
                // -1 is the default when no minimum was stored, and it skips the whole block.
                if (minSeenAmount != -1L)
                {
                    // The lower of the current coins and the stored minimum decides the variant. A
                    // value equal to the VARIANT1 threshold gives v1, one at or below the VARIANT2
                    // threshold gives v2, and anything higher gives v3. The equality test runs
                    // first, so a value equal to VARIANT1's threshold is never counted as v2.
                    long minAmount = Math.min(user.getCoin(), minSeenAmount);
                    String currentVariant = ServiceLocator.getReporter().getString("IAPCurrentVariant", "");
                    String newVariant;
                    if (minAmount == EngagementVariant.VARIANT1.getThreshold())
                    {
                        ServiceLocator.getAnalytics().countEvent("mobile_iap_switch", "variant", "v1_zero", null, null, null, null);
                        newVariant = "v1";
                    } else
                    if (minAmount <= EngagementVariant.VARIANT2.getThreshold())
                    {
                        ServiceLocator.getAnalytics().countEvent("mobile_iap_switch", "variant", "v2_one_to_nine", null, null, null, null);
                        newVariant = "v2";
                    } else
                    {
                        ServiceLocator.getAnalytics().countEvent("mobile_iap_switch", "variant", "v3_10_or_more", null, null, null, null);
                        newVariant = "v3";
                    }
                    // A switch event is sent only when an earlier variant was stored and it
                    // differs. For example, stored v2 and new v3 send the label v2_to_v3, while a
                    // first run with an empty stored value sends none.
                    if (currentVariant.length() > 0 && !currentVariant.equals(newVariant))
                    {
                        String switchLabel = (new StringBuilder()).append(currentVariant).append("_to_").append(newVariant).toString();
                        ServiceLocator.getAnalytics().countEvent("mobile_iap_switch", "variant_switch", switchLabel, null, null, null, null);
                    }
                    // The new variant is always stored, so the next session compares against it.
                    ServiceLocator.getReporter().putString("IAPCurrentVariant", newVariant);
                }
            }
        }
    }

    @Override
    public final void logDemographics()
    {
        SharedPreferences sharedpreferences = ((WordsPreferences)ComponentLocator.getConfigStore()).getPreferences();
        // lastLog defaults to 0, so the first call always logs.
        long lastLog = sharedpreferences.getLong("last_demographics_log", 0L);
        long now = System.currentTimeMillis();
        // log at most once a week
        if (now - lastLog > 0x240c8400L)
        {
            super.logDemographics();
            // The stamp is written only after the superclass has logged, and it records the time
            // read before logging.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putLong("last_demographics_log", now);
            editor.commit();
        }
    }

    @Override
    public final String getAppName(Context context)
    {
        // A new Random is made per call. The array must not be empty, since nextInt(0) throws
        // IllegalArgumentException.
        Random random = new Random();
        String[] messages = context.getResources().getStringArray(R.array.txt_status_you_won_random);
        return messages[random.nextInt(messages.length)];
    }

    public final boolean isCoachMarkOff()
    {
        return WordsAppConfig.isCoachMarkOff();
    }

    @Override
    public final boolean isInterstitialEnabled()
    {
        // This is the same flag that makes getAdConfig and buildSupportUrlParams use the fixed
        // slot configs.
        return WordsAppConfig.getZapZacVariantThreeFour();
    }

    @Override
    public final boolean isCelebTournamentDisabled()
    {
        return WordsAppConfig.isCelebTournamentDisabled();
    }

    @Override
    public final String[] getInterstitialSlots()
    {
        // These slot names must match the MeldelixAdConfig slots used for the banner and
        // interstitial.
        return (new String[] {
            "MOB_WWF_BAN", "MOB_WWF_I12"
        });
    }

    @Override
    public final String[] getRewardedSlots()
    {
        // Returns an empty array, not null, so callers can iterate without a check.
        return new String[0];
    }

    @Override
    public final String getApiBaseUrl()
    {
        return "https://api.studio.example";
    }

    @Override
    public final int getZtrackGameId()
    {
        // Bootstrap is initialized on every call before the constant is returned; 91 matches
        // ZTRACK_GAMEID in getServiceProperties.
        Bootstrap.initialize();
        return 91;
    }

    @Override
    public final int getZtrackClientId()
    {
        Bootstrap.initialize();
        // Tablets get 13 and phones 3, the values of ZTRACK_CLIENTID_TABLET and ZTRACK_CLIENTID;
        // Bootstrap is initialized on every call first.
        if (ComponentLocator.isTablet())
            return 13;
        else
            return 3;
    }

    @Override
    protected final void initCrashReporter()
    {
        // The hook gets the current log file path from Log and an appInfo file in the cache
        // directory; constructing a File only names a path and creates nothing on disk.
        File logFile = new File(Log.pathToFile());
        File appInfoFile = new File(getApplicationContext().getCacheDir(), "appInfo");
        // The shared CrashReporter.INSTANCE is initialized with the application context.
        CrashReporter.INSTANCE.init(getApplicationContext(), new AppInfoReportHook(this, logFile, appInfoFile));
    }

    @Override
    public final void onAppBackgrounded()
    {
        // Sends the analytics batch before the process may be stopped.
        flushTracking();
    }

    /**
     * No action is taken on this or the next two game list and game board events.
     */
    @Override
    public final void onGameListResumed()
    {
    }

    @Override
    public final void onGameListPaused()
    {
    }

    @Override
    public final void onGameBoardResumed()
    {
    }

    /**
     * The Rentavik publisher key getAdConfig builds with; every placement of this build uses the
     * same key.
     */
    @Override
    protected final String getAdKey(boolean xpromo)
    {
        return GameActivityIds.GameListActivity.getKey();
    }

    /** The one analytics key of the app serves Flurry too. */
    @Override
    protected final String getFlurryApiKey()
    {
        return getAnalyticsKey();
    }

    /** The User-Agent the service requests send: software name, variant, "/", version. */
    @Override
    public final String getUserAgent()
    {
        return ServiceLocator.getReporter().getSoftwareCode() + getVariant() + "/" + ServiceLocator.getReporter().getVersionName();
    }

    /** The ad configs are built on demand by getAdConfig and buildSupportUrlParams. */
    @Override
    protected final void initAdsConfig()
    {
    }

    /** The device id the service requests send as Device-Id. */
    @Override
    protected final String getDeviceTag()
    {
        return FileUtils2.getDeviceId3(this, true);
    }

    @Override
    protected final String getSessionTag()
    {
        // The analytics session id as text, the same id setLanguage uses when no user is logged
        // in.
        return String.valueOf(ServiceLocator.getAnalytics().getSessionId());
    }

    /** The current user's id, or null when nobody is logged in. */
    @Override
    protected final String getUserTag()
    {
        User user = ComponentLocator.getMainModel().getCurrentUser();
        return user == null ? null : String.valueOf(user.getId());
    }

    @Override
    protected final String getRegion()
    {
        // Gives the country of the JVM default locale, which onConfigurationChanged sets from the
        // chosen language; the result is empty when that locale has no country.
        return Locale.getDefault().getCountry();
    }

    @Override
    public final String getRegionCode()
    {
        // Same value as getRegion.
        return getRegion();
    }

    @Override
    protected final String getCountryCode()
    {
        // Same value as getRegion.
        return getRegion();
    }

    /** The chosen language's locale, else the device's. */
    @Override
    protected final String getLocaleTag()
    {
        Language language = getCurrentLanguage();
        // Locale.toString joins language and country with an underscore, for example en_US.
        return (language == null ? Locale.getDefault() : language.getLocale()).toString();
    }

    @Override
    protected final String getLanguageTag()
    {
        Language language = getCurrentLanguage();
        // Returns the stored language's own code, else the language of the default locale.
        return language == null ? Locale.getDefault().getLanguage() : language.getLanguageCode();
    }

    @Override
    protected final String getStoreId()
    {
        // The enum constant name of the default store variant's store.
        return getStoreVariant().getStore().name();
    }

    /** The Device-Platform value of the service requests. */
    @Override
    protected final String getPlatformId()
    {
        return ComponentLocator.isTablet() ? "AndroidHD" : "Android";
    }

    @Override
    public final String getGameName()
    {
        // Same as getAppFullName, the app_full_name string resource.
        return getAppFullName();
    }

    /** No user segmentation is sent. */
    @Override
    protected final String getUserSegment()
    {
        return null;
    }

    /** No user cohort is sent. */
    @Override
    protected final String getUserCohort()
    {
        return null;
    }

    /** Forces a sync of the games with the server, as the games list's refresh does. */
    @Override
    public final void refreshGames()
    {
        SyncScheduler.startSync(this, PollType.Force);
    }

    /**
     * Set in initStartup from the default handler in place at that time; uncaughtException
     * forwards each crash to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
}
