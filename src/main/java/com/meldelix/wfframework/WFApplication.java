/*
 * Serves as the abstract base Application class. onCreate reads service properties into fields,
 * then in a fixed order starts the app model, reporting, event bus, analytics, ledger, crash
 * reporting, ads config and player model, registers activity classes and calls subclass hooks,
 * which supply urls, keys, tags and feature flags. Static accessors taking a Context reach those
 * hooks through fromContext, which requires the manifest's application to be a WFApplication. A
 * session-model listener and initMobileAds keep the ad manager in step with the ad flags and
 * current user, and each session start sends turn-age and device tracking from a background
 * thread.
 */
package com.meldelix.wfframework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.core.util.Log;
import com.meldelix.sdk.mobileads.AdLoadedListener;
import com.meldelix.sdk.mobileads.MobileAdManager;
import com.meldelix.sdk.mobileads.TargetingValue;
import com.meldelix.sdk.mobileads.model.RewardClaim;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.ads.AdConfig;
import com.meldelix.toybox.analytics.FlurryConfig;
import com.meldelix.toybox.analytics.SessionListener;
import com.meldelix.toybox.analytics.ZTrackConfig;
import com.meldelix.toybox.base.BaseApplication;
import com.meldelix.toybox.payments.PurchaseSecurity;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.LegacyListener;
import com.meldelix.wfframework.appmodel.SuggestedFriendsProvider;
import com.meldelix.wfframework.listing.OrderVerifier;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.ProgressNotifier;
import com.meldelix.wfframework.ui.chat.ChatActivity;
import com.meldelix.wfframework.ui.common.GenericWebViewActivity;
import com.meldelix.wfframework.ui.common.HelpActivity;
import com.meldelix.wfframework.ui.common.HelpTabletActivity;
import com.meldelix.wfframework.ui.common.NPSWebViewActivity;
import com.meldelix.wfframework.ui.common.TermsOfServiceActivity;
import com.meldelix.wfframework.ui.common.ToolTipActivity;
import com.meldelix.wfframework.ui.common.TwitterActivity;
import com.meldelix.wfframework.ui.common.UserAccountSupportActivity;
import com.meldelix.wfframework.ui.common.WebsiteActivity;
import com.meldelix.wfframework.ui.facebook.FacebookContactsActivity;
import com.meldelix.wfframework.ui.game.WFGameActivity;
import com.meldelix.wfframework.ui.gameslist.ContactListActivity;
import com.meldelix.wfframework.ui.gameslist.CreateGamesActivity;
import com.meldelix.wfframework.ui.gameslist.GameListActivity;
import com.meldelix.wfframework.ui.gameslist.LapsedUserActivity;
import com.meldelix.wfframework.ui.gameslist.NewInstallUXSearchUserActivity;
import com.meldelix.wfframework.ui.gameslist.SearchUserActivity;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.wfframework.ui.launch.MainActivity;
import com.meldelix.wfframework.ui.login.GWFSyncActivity;
import com.meldelix.wfframework.ui.login.UserLoginActivity;
import com.meldelix.wfframework.ui.settings.CoinStoreActivity;
import com.meldelix.wfframework.ui.settings.OptionsMenuActivity;
import com.meldelix.wfframework.ui.settings.SettingsActivity;
import com.meldelix.wfframework.ui.settings.UserAccountSettingsActivity;
import com.meldelix.wfframework.ui.store.DebugStoreActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Subclasses must implement the abstract hooks; the class also receives analytics session starts
 * through SessionListener.
 */
public abstract class WFApplication extends BaseApplication implements SessionListener {
    private static final String logTag = WFApplication.class.getSimpleName();

    /**
     * Assigned in onCreate right after super.onCreate, so getInstance returns null before that
     * point; buildSupportUrlParams and getAppVersion both depend on it.
     */
    private static WFApplication sInstance;

    /**
     * These fields start null or zero and are filled only by readPropertiesIntoFields; a key
     * missing from the properties leaves the earlier value in place.
     */
    private String serviceUrl;
    private String facebookAppId;
    private String softwareName;
    private String gameType;
    private String millennialAppId;
    private String millennialGoalId;
    private String g6AppId;
    private String g6SecretKey;
    private String tapjoyAppId;
    private String mobilePlusPackageName;
    /**
     * These three ints stay 0 unless their property is present.
     */
    private int npsSurveyId;
    private int ztrackClientId;
    private int ztrackGameId;
    /**
     * Raised by markStartupDone and never cleared in this class.
     */
    private boolean startupDone = false;

    /*
       * This is called when your application is first loaded and is a good place to
       * to do things like check preferences.
       *
       *      (non-Javadoc)
       * @see android.app.Application#onCreate()
       */

    @Override
    public void onCreate() {
        // These two steps run before super.onCreate and before sInstance is set, so nothing they
        // trigger can rely on getInstance.
        Log.init(getApplicationContext(), true);
        com.meldelix.toybox.ServiceLocator.getPreferences().init();

        super.onCreate();
        sInstance = this;

        // Must precede everything below: reporter init uses softwareName, the ZTrackConfig uses
        // the ids and serviceUrl, and the player model uses gameType and serviceUrl.
        readPropertiesIntoFields();

        // init the model before init services
        setupAppModel();

        // Initialize the error reporting service
        com.meldelix.toybox.ServiceLocator.getReporter().init(WFApplication.this, softwareName);
        // getAdditionalKeys is an empty list unless a subclass overrides it.
        com.meldelix.toybox.ServiceLocator.getEventBus().load(this, getAdditionalKeys());

        FlurryConfig flurryConfig = new FlurryConfig();
        flurryConfig.apiKey = getFlurryApiKey();

        // The ZTrackConfig reuses the service url as its base url; a client id of 0 means neither
        // client-id key was present.
        ZTrackConfig ztrackConfig = new ZTrackConfig();
        ztrackConfig.clientId = ztrackClientId;
        ztrackConfig.gameId = ztrackGameId;
        ztrackConfig.baseUrl = serviceUrl;

        // Analytics must be initialized before this class registers as its session listener and
        // before startSession is called at the end of onCreate.
        com.meldelix.toybox.ServiceLocator.getAnalytics().initialize(this, ServiceLocator.getCommonModel(), flurryConfig, ztrackConfig);
        com.meldelix.toybox.ServiceLocator.getAnalytics().addSessionListener(this);

        com.meldelix.toybox.ServiceLocator.getLedger().init(this);
        com.meldelix.toybox.ServiceLocator.getCrashReporter().init(this);

        // Uses facebookAppId, so it depends on readPropertiesIntoFields having run first.
        com.meldelix.toybox.ServiceLocator.getNetworking().logEvent(this, facebookAppId);
        // initAdsConfig is a subclass hook run before any activity is registered; the ad manager
        // itself is started later, from initStartup.
        initAdsConfig();
        // Configured with the subclass analytics key plus gameType and serviceUrl from the
        // properties.
        ServiceLocator.getPlayerModel().configure(this, getAnalyticsKey(), gameType, serviceUrl);

        com.meldelix.toybox.ServiceLocator.getTracker().init(this);
        com.meldelix.toybox.ServiceLocator.getTracker().addObserver(new ProgressNotifier());

        // Registers the default activity class for each screen so shared code can find screens
        // through ActivityRegistry; hooks that run afterwards, such as initServices and onAppInit,
        // can still replace these entries.
        ActivityRegistry.getInstance().setMainActivity(MainActivity.class);
        ActivityRegistry.getInstance().setCoinStoreActivity(CoinStoreActivity.class);
        ActivityRegistry.getInstance().setOptionsActivity(OptionsMenuActivity.class);
        ActivityRegistry.getInstance().setSettingsActivity(SettingsActivity.class);
        ActivityRegistry.getInstance().setUserAccountSettingsActivity(UserAccountSettingsActivity.class);
        ActivityRegistry.getInstance().setTwitterActivity(TwitterActivity.class);

        ActivityRegistry.getInstance().setGameActivity(WFGameActivity.class);
        ActivityRegistry.getInstance().setChatActivity(ChatActivity.class);
        ActivityRegistry.getInstance().setGameListActivity(GameListActivity.class);
        ActivityRegistry.getInstance().setCreateGamesActivity(CreateGamesActivity.class);

        ActivityRegistry.getInstance().setHelpActivity(HelpActivity.class);
        ActivityRegistry.getInstance().setHelpTabletActivity(HelpTabletActivity.class);
        ActivityRegistry.getInstance().setTermsOfServiceActivity(TermsOfServiceActivity.class);

        ActivityRegistry.getInstance().setUserAccountSupportActivity(UserAccountSupportActivity.class);

        ActivityRegistry.getInstance().setWebsiteActivity(WebsiteActivity.class);
        ActivityRegistry.getInstance().setLoginActivity(UserLoginActivity.class);
        ActivityRegistry.getInstance().setSearchUserActivity(SearchUserActivity.class);
        ActivityRegistry.getInstance().setNewInstallUXSearchUserActivity(NewInstallUXSearchUserActivity.class);
        ActivityRegistry.getInstance().setContactListActivity(ContactListActivity.class);
        ActivityRegistry.getInstance().setFacebookContactsActivity(FacebookContactsActivity.class);
        ActivityRegistry.getInstance().setGwfSyncActivity(GWFSyncActivity.class);
        ActivityRegistry.getInstance().setDebugStoreActivity(DebugStoreActivity.class);
        // The store screen and the debug store screen are both mapped to DebugStoreActivity.
        ActivityRegistry.getInstance().setStoreActivity(DebugStoreActivity.class);
        ActivityRegistry.getInstance().setGenericWebActivity(GenericWebViewActivity.class);
        ActivityRegistry.getInstance().setLapsedUserActivity(LapsedUserActivity.class);
        ActivityRegistry.getInstance().setNPSSurveyActivity(NPSWebViewActivity.class);
        ActivityRegistry.getInstance().setToolTipActivity(ToolTipActivity.class);

        /*
          * Set up the fragment factory hook for subclasses.
          */
        FragmentFactory.setInstance(createFragmentFactory());

        // initServices runs after the fragment factory and all activity defaults are in place, and
        // before onAppInit.
        initServices();

        // onAppInit is empty here; it runs once, between initServices and the first refresh.
        onAppInit();

        // Triggers the subclass Refreshable once at startup.
        getRefreshable().refresh();

        // If no notification icon was set, the app icon value is copied in so notifications fall
        // back to it.
        ResourceValues resValues = ResourceValues.getInstance();
        if (!resValues.hasValue(AppImages.NotificationIcon)) {
            // Only set the NotificationIcon to the AppIcon if its not set otherwise.
            resValues.putValue(AppImages.NotificationIcon, resValues.getValue(AppImages.AppIcon));
        }

        // A subclass that set a user profile in setupAppModel, initServices or onAppInit keeps it;
        // otherwise a SuggestedFriendsProvider is installed.
        if (ServiceLocator.getUserProfile() == null) {// this means no one else has initialized the userProfile. Let's go with default one
            ServiceLocator.setUserProfile(new SuggestedFriendsProvider());
        }

        // Installs OrderVerifier as the factory PurchaseSecurity uses for purchase verification.
        PurchaseSecurity.setVerifierFactory(new OrderVerifier());

        // The analytics session starts before initStartup, so ad setup follows the session start.
        com.meldelix.toybox.ServiceLocator.getAnalytics().startSession();
        initStartup();
    }

    @Override
    public void onTerminate() {
        // Ends the analytics session and tears down the ad manager.
        super.onTerminate();
        com.meldelix.toybox.ServiceLocator.getAnalytics().endSession();
        getApplicationContext();
        MobileAdManager.destroy();
    }

    /**
     * Re-evaluates ads whenever the session model changes. The ad manager is destroyed only when
     * neither interstitial nor rewarded ads are enabled.
     */
    private final LegacyListener appModelListener = new LegacyListener() {
        @Override
        public void onChanged() {
            // initMobileAds returns early when both flags are off, so this else branch is what
            // destroys the manager once both ad types become disabled.
            if (isInterstitialEnabled() || isRewardedEnabled()) {
                initMobileAds();
            } else {
                MobileAdManager.destroy();
            }
        }
    };

    /**
     * Registers the listener first, then calls initMobileAds directly so ads are set up even if
     * the session model never changes; an override that skips super loses both steps.
     */
    protected void initStartup() {
        ServiceLocator.getSessionModel().addLegacyListener(appModelListener);
        initMobileAds();
    }

    protected abstract String getAdKey(boolean xpromo);

    /**
     * Get the millennial app id
     */
    public final String getMillennialAppId() {
        // These property-backed getters return what readPropertiesIntoFields stored and are null
        // when the matching key was missing.
        return millennialAppId;
    }

    /**
     * Get the millennial goal id
     */
    public final String getMillennialGoalId() {
        return millennialGoalId;
    }

    /**
     * Get the g6 app id
     */
    public final String getG6AppId() {
        return g6AppId;
    }

    /**
     * Get the g6 secret key
     */
    public final String getG6SecretKey() {
        return g6SecretKey;
    }

    /**
     * Get the Tapjoy app id
     */
    public final String getTapjoyAppId() {
        return tapjoyAppId;
    }

    /**
     * Get the package name of the Mobile Plus app
     */
    public final String getMobilePlusPackageName() {
        return mobilePlusPackageName;
    }

    /**
     * Get the delivery network survey id for NPS surveys
     */
    public final int getNpsSurveyId() { return npsSurveyId; }

    /*
      * Should be overridden in child class to do default property load mechanism.
      * @return Properties
      */
    protected abstract Properties getServiceProperties();

    /**
     * Read the properties we need in this base from the Properties and set them in the instance vars.
     */
    protected void readPropertiesIntoFields() {
        // Determine the device type
        ServiceLocator.setTablet((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Copies the flag into the toybox service locator so both locators agree; only the XLARGE
        // size class counts as a tablet, so LARGE screens are treated as phones.
        com.meldelix.toybox.ServiceLocator.setTablet(ServiceLocator.isTablet());

        // getServiceProperties must not return null; each getProperty below uses the field's
        // current value as its default, so on the first call a missing key leaves the field null.
        Properties props = getServiceProperties();
        // The raw SERVICE_URL value passes through ServiceHost.resolve before being stored.
        serviceUrl = ServiceHost.resolve(props.getProperty("SERVICE_URL", serviceUrl));

        // Facebook information
        facebookAppId = props.getProperty("FACEBOOK_APP_ID", facebookAppId);

        // Game specific parameters
        softwareName = props.getProperty("SOFTWARE_NAME", softwareName);
        gameType = props.getProperty("GAME_TYPE", gameType);

        // Millennial information
        millennialAppId = props.getProperty("CONFIG_KEY_MILLENIAL_APP_ID", millennialAppId);
        millennialGoalId = props.getProperty("CONFIG_KEY_MILLENIAL_GOAL_ID", millennialGoalId);

        // G6 information
        g6AppId = props.getProperty("CONFIG_KEY_G6_APP_ID", g6AppId);
        g6SecretKey = props.getProperty("CONFIG_KEY_G6_SECRET_KEY", g6SecretKey);

        // Install tracking information
        tapjoyAppId = props.getProperty("CONFIG_KEY_TAPJOY_APP_ID", tapjoyAppId);
        mobilePlusPackageName = props.getProperty("CONFIG_KEY_MOBILE_PLUS_PACKAGE_NAME", mobilePlusPackageName);

        // NPS Survey ID Information
        if (props.containsKey("NPS_SURVEY_ID")) {
            // The Integer is unboxed into the int field; a non-numeric value throws
            // NumberFormatException out of onCreate, as parseInt does for the ZTRACK keys below.
            npsSurveyId = Integer.valueOf(props.getProperty("NPS_SURVEY_ID"));
        }

        // ZTrack initialization information
        if (props.containsKey("ZTRACK_GAMEID")) {
            ztrackGameId = Integer.parseInt(props.getProperty("ZTRACK_GAMEID"));
        }

        // Tablets prefer ZTRACK_CLIENTID_TABLET and fall back to ZTRACK_CLIENTID when it is
        // missing; phones read only ZTRACK_CLIENTID. Example: a tablet whose properties hold only
        // ZTRACK_CLIENTID gets that value.
        if (ServiceLocator.isTablet() && props.containsKey("ZTRACK_CLIENTID_TABLET")) {
            ztrackClientId = Integer.parseInt(props.getProperty("ZTRACK_CLIENTID_TABLET"));
        } else if (props.containsKey("ZTRACK_CLIENTID")) {
            ztrackClientId = Integer.parseInt(props.getProperty("ZTRACK_CLIENTID"));
        }
    }

    protected abstract String getAnalyticsKey();

    /**
     * Sets up the application model; called before the services are initialized.
     */
    protected abstract void setupAppModel();

    protected abstract String getFlurryApiKey();

    protected abstract Refreshable getRefreshable();

    /**
     * null unless overridden; getPrivacyUrl(Context) passes that through unchanged.
     */
    protected String getPrivacyUrl() {
        return null;
    }

    public abstract String getUserAgent();

    /**
     * Returns additional keys handed to the event bus on startup.
     */
    protected List<String> getAdditionalKeys() {
        // Returns a fresh empty list on each call.
        return new ArrayList<String>();
    }

    /**
     * Invoked once from onCreate; derived classes may override it.
     */
    protected void onAppInit() {
    }

    protected abstract void initServices();

    protected abstract void initAdsConfig();

    protected abstract FragmentFactory createFragmentFactory();

    protected abstract String getDeviceTag();

    protected abstract String getSessionTag();

    protected abstract String getUserTag();

    protected abstract String getRegion();

    protected abstract String getLocaleTag();

    protected abstract String getLanguageTag();

    protected abstract String getStoreId();

    protected abstract String getPlatformId();

    protected abstract String getApiBaseUrl();

    protected abstract String getVariant();

    protected abstract String getCountryCode();

    public abstract StoreVariant getStoreVariant();

    /**
     * null unless a subclass overrides it.
     */
    protected String getTrackingToken() {
        return null;
    }

    protected abstract AdConfig getAdConfig();

    /**
     * Both login flags default to false; only usesFacebookLogin is exposed statically, through
     * usesFacebook.
     */
    protected boolean usesFacebookLogin() {
        return false;
    }

    protected boolean shouldUseFacebookLogin() {
        return false;
    }

    /**
     * Joins software name and platform name with no separator, then adds the version name.
     * Example: softwareName "Game" with GooglePlayStorePaid and version name "2.1" gives base +
     * "?bundle=GameAndroidPaid&version=2.1".
     */
    public final String buildUrl(String base) {
        return base + "?bundle=" + softwareName + getStoreVariant().getPlatformName() + "&version=" +
            AppInfo.getVersionName(this);
    }

    public abstract String getGameName();

    public abstract String getRegionCode();

    /** Name of the app-side framework build. */
    protected abstract String getFrameworkName();

    /** The help page. */
    public abstract String getHelpUrl();

    /** The celebrity tournament server. */
    protected abstract String getCelebTournamentServer();

    public abstract String getTermsOfServiceUrl();

    public abstract String getAccountSupportUrl();

    /** The game support page, without parameters. */
    protected abstract String getSupportUrl();

    protected abstract String getWebsiteUrl();

    protected abstract String getNewsUrl();

    protected abstract String getTickerUrl();

    /** The store page to upgrade from: the optional upgrade or the forced one. */
    protected abstract String getUpgradeUrl(boolean optional);

    protected abstract String getAppDisplayName();

    protected abstract String getAppFullName();

    /** Base url of the cross-promotion icons. */
    public abstract String getIconBaseUrl();

    /** True while an earlier install's data still needs migrating. */
    protected boolean needsMigration() {
        return false;
    }

    protected abstract String getNoAdsProductId();

    public void showStartupPromotions() {
    }

    protected boolean isLocalized() {
        return false;
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    /**
     * This flag and the four after it default to false here.
     */
    public boolean isLapseEnabled() {
        return false;
    }

    public boolean isNewInstallEnabled() {
        return false;
    }

    public boolean isNewInstallVariantTwo() {
        return false;
    }

    public boolean isNewInstallVariantThree() {
        return false;
    }

    public boolean isLonelyBonusAvailable() {
        return false;
    }

    /** Restarts the app into its launch screen. */
    public abstract void restartApp();

    /**
     * Defaults to false, so the celeb tournament counts as enabled unless overridden.
     */
    public boolean isCelebTournamentDisabled() {
        return false;
    }

    /**
     * Empty lifecycle hooks for the game list and game board screens.
     */
    public void onGameListResumed() {
    }

    public void onGameListPaused() {
    }

    public void onGameBoardResumed() {
    }

    /**
     * The url with the support parameters (user, device, build) appended as its query.
     */
    protected final String appendUrlParams(String url) {
        // buildSupportUrlParams always begins with '&' (the uid pair or the isFB pair), so
        // substring(1) drops it to form the first query pair. Example: "U" becomes
        // "U?uid=42&isFB=false&CsLayoutId=WEB_MOBILE..." and so on.
        return url + "?" + buildSupportUrlParams().substring(1);
    }

    /**
     * Every static accessor taking a Context resolves the application through fromContext, so each
     * throws IllegalStateException when the manifest names another Application class.
     */
    public static String getWebsiteUrl(Context ctx) {
        return fromContext(ctx).getWebsiteUrl();
    }

    public static String getCelebTournamentUrl(Context ctx) {
        return fromContext(ctx).getCelebTournamentServer();
    }

    public static String getUpgradeUrl(Context ctx, boolean optional) {
        return fromContext(ctx).getUpgradeUrl(optional);
    }

    /**
     * Reports needsMigration, which is false unless overridden.
     */
    public static boolean isUpgradePending(Context ctx) {
        return fromContext(ctx).needsMigration();
    }

    public static String getNewsUrl(Context ctx) {
        return fromContext(ctx).getNewsUrl();
    }

    public static String getTickerUrl(Context ctx) {
        return fromContext(ctx).getTickerUrl();
    }

    /**
     * Returns the value stored by readPropertiesIntoFields.
     */
    public static String getServiceUrl(Context ctx) {
        return fromContext(ctx).serviceUrl;
    }

    public static String getFacebookAppId(Context ctx) {
        return fromContext(ctx).facebookAppId;
    }

    /** The inventory key of the product that turns the ads off. */
    public static String getNoAdsProductId(Context ctx) {
        return fromContext(ctx).getNoAdsProductId();
    }

    /** Host (and port) of the service url. */
    public final String getServerHost() {
        return java.net.URI.create(serviceUrl).getRawAuthority();
    }

    public static String getShortAppName(Context ctx) {
        return fromContext(ctx).getAppDisplayName();
    }

    public static String getGameTitle(Context ctx) {
        return fromContext(ctx).getAppFullName();
    }

    public static String getSoftwareName(Context ctx) {
        return fromContext(ctx).softwareName;
    }

    /**
     * Returns true or throws; the only check is the type check inside fromContext.
     */
    public static boolean isAppReady(Context ctx) {
        fromContext(ctx);
        return true;
    }

    private static WFApplication fromContext(Context ctx) {
        // Checks the application context, not ctx itself, so any Activity or Service of the app
        // works as ctx.
        if (!(ctx.getApplicationContext() instanceof WFApplication)) {
            StringBuilder sb = new StringBuilder();
            // The message includes the loaded application object so a wrong manifest entry shows
            // which class was actually used.
            sb.append("The Application '");
            sb.append(ctx.getApplicationContext());
            sb.append("' isn't a WFApplication; verify that the manifest is correct");
            throw new IllegalStateException(sb.toString());
        }
        WFApplication app = (WFApplication) ctx.getApplicationContext();
        return app;
    }

    /*
     * A short cut to getting the ApplicationInstance
     */
    public static WFApplication getInstance() {
        // Null until onCreate has run past super.onCreate.
        return sInstance;
    }

    /**
     * null unless overridden.
     */
    public String getServerOverride() {
        return null;
    }

    public static String getDeviceTag(Context ctx) {
        return fromContext(ctx).getDeviceTag();
    }

    public static String getSessionTag(Context ctx) {
        return fromContext(ctx).getSessionTag();
    }

    public static String getUserTag(Context ctx) {
        return fromContext(ctx).getUserTag();
    }

    public static String getRegion(Context ctx) {
        return fromContext(ctx).getRegion();
    }

    public static String getLocaleTag(Context ctx) {
        return fromContext(ctx).getLocaleTag();
    }

    public static String getLanguageTag(Context ctx) {
        return fromContext(ctx).getLanguageTag();
    }

    public static String getStoreId(Context ctx) {
        return fromContext(ctx).getStoreId();
    }

    public static String getPlatformId(Context ctx) {
        return fromContext(ctx).getPlatformId();
    }

    public static boolean usesFacebook(Context ctx) {
        return fromContext(ctx).usesFacebookLogin();
    }

    public static String getApiBaseUrl(Context ctx) {
        return fromContext(ctx).getApiBaseUrl();
    }

    public static String getVariant(Context ctx) {
        return fromContext(ctx).getVariant();
    }

    public static String getCountryCode(Context ctx) {
        return fromContext(ctx).getCountryCode();
    }

    public static String getTrackingToken(Context ctx) {
        return fromContext(ctx).getTrackingToken();
    }

    public static String getAdKey(Context ctx, boolean xpromo) {
        return fromContext(ctx).getAdKey(xpromo);
    }

    public static String getPrivacyUrl(Context ctx) {
        return fromContext(ctx).getPrivacyUrl();
    }

    public static AdConfig getAdConfig(Context ctx) {
        return fromContext(ctx).getAdConfig();
    }

    public static StoreVariant getStoreVariant(Context ctx) {
        return fromContext(ctx).getStoreVariant();
    }

    /** The key under which the server reports when the user was last active. */
    protected abstract String getLastActiveAtKey();

    /** The key under which the server reports the user's active game count. */
    protected abstract String getActiveGameCountKey();

    /** The url of the encrypted remote config. */
    protected abstract String getConfigUrl();

    public abstract String getAppUuid();

    /**
     * Maps to the subclass key for when the user was last active.
     */
    public static String getDateKey(Context ctx) {
        return fromContext(ctx).getLastActiveAtKey();
    }

    /**
     * Maps to the subclass key for the active game count.
     */
    public static String getIntKey(Context ctx) {
        return fromContext(ctx).getActiveGameCountKey();
    }

    public static String getGameType(Context ctx) {
        return fromContext(ctx).gameType;
    }

    /**
     * The api key is the subclass app uuid.
     */
    public static String getApiKey(Context ctx) {
        return fromContext(ctx).getAppUuid();
    }

    public static String getEncryptedServiceUrl(Context ctx, String apiKey) {
        // apiKey is appended as given, without URL encoding, after the config url.
        return fromContext(ctx).getConfigUrl() + "?api_key=" + apiKey;
    }

    public String getAppName(Context c) {
        // Reads the name from the string resources of c rather than from this application.
        return c.getString(StringIds.appName);
    }

    /** True on an xlarge screen, the flag readPropertiesIntoFields stores. */
    public static boolean isTablet(Context ctx) {
        // fromContext runs only for its type check; the result is the flag set in
        // readPropertiesIntoFields.
        fromContext(ctx);
        return ServiceLocator.isTablet();
    }

    public static String getPngExtension() {
        return ".png";
    }

    public static String getXpromoIconsDir() {
        return "XpromoIcons";
    }

    /**
     * The game support page of the context's application, with the support parameters (from
     * getInstance() and the service locator) appended as its query.
     */
    public static String getSupportUrl(Context ctx) {
        // The support page comes from the ctx application while the parameters come from
        // getInstance and the global locator; in a running app these are the same Application
        // object.
        WFApplication app = fromContext(ctx);
        return app.appendUrlParams(app.getSupportUrl());
    }

    /*
     * Builds the query parameters appended to the support form URL.
     */
    private static String buildSupportUrlParams() {
        // Every pair is prefixed with '&', which appendUrlParams strips from the first one.
        StringBuilder sb = new StringBuilder();

        User currentUser = ServiceLocator.getMainModel().getCurrentUser();
        // When an access token is enabled the uid is the facebook id, otherwise the game user id;
        // isFB reports the same flag.
        boolean usesFacebook = ServiceLocator.getDataStore().isAccessTokenEnabled();
        // Taken from the singleton, so this must run after onCreate has set sInstance.
        Context appContext = getInstance();

        // Append the UID
        if (currentUser != null) {
            sb.append("&uid=");
            sb.append(usesFacebook ? Long.toString(ServiceLocator.getMainModel().getCurrentUser().getFacebookId())
                : Long.toString(ServiceLocator.getMainModel().getCurrentUser().getId()));
        }

        // Append the isFB
        sb.append("&isFB=");
        sb.append(Boolean.toString(usesFacebook));

        sb.append("&CsLayoutId=");
        sb.append("WEB_MOBILE");

        sb.append("&CsAppTypeId=");
        sb.append("ANDROID_APP");

        sb.append("&CsTargetId=");
        sb.append("CONTACT_US");

        // The preferred name is split at its last space: "A B C" gives FirstName "A B" and
        // LastName "C", while a name with no space gives only FirstName. Both parts go through the
        // one-argument URLEncoder.encode, which uses the platform default charset.
        if (currentUser != null) {
            // Add the first name and last name
            String userName = currentUser.getPreferredName();
            int lastSpaceLocale = userName.lastIndexOf(" ");
            sb.append("&FirstName=");
            if (lastSpaceLocale == -1) {
                sb.append(URLEncoder.encode(userName));
            } else {
                sb.append(URLEncoder.encode(userName.substring(0, lastSpaceLocale)));
                sb.append("&LastName=");
                sb.append(URLEncoder.encode(userName.substring(lastSpaceLocale + 1)));
            }
        }

        // Device model, OS name and OS release are appended without encoding.
        sb.append("&CsDeviceModel=");
        sb.append(android.os.Build.MODEL);

        sb.append("&ClientOS=");
        sb.append("Android");

        sb.append("&ClientOSVersion=");
        sb.append(android.os.Build.VERSION.RELEASE);

        // Append the version number
        try {
            // If the package lookup fails the exception is swallowed and GameBuildVersion is
            // simply left out.
            sb.append("&GameBuildVersion="
                + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return sb.toString();
    }

    /**
     * Override to indicate that the application wants to receive public push support
     */
    public boolean isPushEnabled() {
        return false;
    }

    /**
     * Override to indicate that suggested friends is allowed
     */
    public boolean isSuggestedFriendsAllowed() {
        // Follows ClientConfig.isSuggestedFriendsEnabled unless overridden.
        return ClientConfig.isSuggestedFriendsEnabled();
    }

    /**
     * Override to enable interstitial ads. Returns false by default.
     */
    public boolean isInterstitialEnabled() {
        return false;
    }

    /**
     * Override to indicate that the application wants to receive user
     * segmentation information to deliver to analytics.
     */
    protected abstract String getUserSegment();

    /**
     * Override to indicate that the application wants to receive user
     * cohort information to deliver to analytics.
     */
    protected abstract String getUserCohort();

    /**
     * Returns the user segmentation information of the application.
     */
    public static String getUserSegment(Context context) {
        return fromContext(context).getUserSegment();
    }

    /**
     * Returns the user cohort information of the application.
     */
    public static String getUserCohort(Context context) {
        return fromContext(context).getUserCohort();
    }

    /**
     * Returns the app's version name.
     */
    public static String getAppVersion() {
        // Depends on getInstance, which is null before onCreate.
        return AppInfo.getVersionName(getInstance());
    }

    /**
     * This is called in response to a session start callback. It is
     * used to send session level tracking.
     */
    @Override
    public final void onSessionStart() {
        // Tracking runs on a new minimum-priority thread so the session-start callback returns at
        // once; the method is final, so subclasses change the work through
        // sendOnceASessionTracking instead.
        new Thread() {
            @Override
            public void run() {
                // Set the thread name and priority
                setName("zTrackOnceASessionThread");
                setPriority(Thread.MIN_PRIORITY);

                // Send the tracking
                sendOnceASessionTracking();
            }
        }.start();
    }

    /**
     * Calls the tracking that needs to be done once a session.
     */
    protected void sendOnceASessionTracking() {
        // Send a tracking event with the minutes since the last move for each of the active games.
        List<Game> games = ServiceLocator.getSessionModel().getActiveGames(0);
        // Only games in state YourMove or TheirMove are measured; null entries and other states
        // are skipped.
        for (Game g : games) {
            if (g != null && (g.getState() == DisplayState.YourMove || g.getState() == DisplayState.TheirMove)) {
                // The move list comes from the request queue and its last element is taken as the
                // latest move; a null or empty list skips the game.
                List<Move> moves = ServiceLocator.getRequestQueue().findByGameId(g.getId());
                if (moves != null && moves.size() > 0) {
                    Move lastMove = moves.get(moves.size() - 1);
                    if (lastMove != null) {
                        // Get the minutes since the last move
                        long minutes = ((System.currentTimeMillis() - lastMove.getCreatedAt().getTime()) / 1000) / 60;

                        // Send the tracking if data integrity is good
                        if (minutes >= 0) {
                            // A negative age, from a move timestamp later than the device clock,
                            // is not sent. YourMove is counted under "my_turn" and TheirMove under
                            // "your_turn"; the default case cannot be reached after the filter
                            // above.
                            switch (g.getState()) {
                            case YourMove:
                                com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("game_stats", "my_turn", "minutes_since_last_move", null, null, String.valueOf(minutes), null);
                                break;
                            case TheirMove:
                                com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("game_stats", "your_turn", "minutes_since_last_move", null, null, String.valueOf(minutes), null);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Only this device summary event is guarded and logged as a warning on failure; an
        // exception in the per-game loop above ends the tracking thread before this point.
        try {
            com.meldelix.toybox.ServiceLocator.getAnalytics()
                .countEvent("SKU", AppInfo.getVersionNameString(getApplicationContext()), android.os.Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, null, null);
        } catch (Exception e) {
            Log.w(logTag, "Error loading once at startup data" + e, e);
        }
    }

    public void flushTracking() {
        com.meldelix.toybox.ServiceLocator.getAnalytics().flush(true);
    }

    /**
     * Set current language
     *
     * @param lang
     */
    public abstract void setLanguage(Language lang);

    /**
     * Returns the current language set for the user
     */
    public abstract Language getCurrentLanguage();

    /**
     * Sets the language in a delayed manner
     * @param lang
     * @param delay
     * @param onLanguageChanged
     */
    public abstract void setApplicationLocaleAndReboot(Language lang, long delay, final Runnable onLanguageChanged);

    /**
     * Called when a request to refresh the app's games is made.
     */
    public abstract void refreshGames();

    /**
     * Checks whether we can add more games the user
     */
    public static boolean canAddMoreGames() {
        // Strict less-than against the configured maximum: with a maximum of 20, 19 active games
        // allows one more and 20 does not.
        List<Game> currentGames = ServiceLocator.getAnalyticsTracker().findActiveGames();
        return (currentGames.size() < ClientConfig.getMaxActiveGamesForCreate());
    }

    /**
     * Checks whether this user has at most 10 games
     */
    public static boolean hasFewGames() {
        List<Game> currentGames = ServiceLocator.getAnalyticsTracker().findActiveGames();
        // Inclusive bound: 10 active games still counts as few, 11 does not.
        return (currentGames.size() <= 10);
    }

    /**
     * Called when the application is being backgrounded
     */
    public abstract void onAppBackgrounded();

    public boolean isLeaderboardEnabled() {
        return false;
    }

    public boolean isTournamentEnabled() {
        return false;
    }

    public boolean isWebViewEnabled() {
        return false;
    }

    public boolean isCoinStoreEnabled() {
        return false;
    }

    public final boolean isStartupDone() {
        return startupDone;
    }

    /**
     * Once marked, startup stays done for the life of this object.
     */
    public final void markStartupDone() {
        startupDone = true;
    }

    public boolean isOfflineAllowed() {
        return false;
    }

    /**
     * Defaults to false; with isInterstitialEnabled also false, initMobileAds never starts the ad
     * manager.
     */
    public boolean isRewardedEnabled() {
        return false;
    }

    /**
     * The slot arrays and namespace are null unless overridden; initMobileAds hands them to the ad
     * manager.
     */
    public String[] getInterstitialSlots() {
        return null;
    }

    public String[] getRewardedSlots() {
        return null;
    }

    public String getAdSlotNamespace() {
        return null;
    }

    /**
     * Both ids are 0 when their property was absent.
     */
    public int getZtrackGameId() {
        return ztrackGameId;
    }

    public int getZtrackClientId() {
        return ztrackClientId;
    }

    /**
     * Synchronized so the direct call from initStartup and calls from the session-model listener
     * cannot run concurrently.
     */
    final synchronized void initMobileAds() {
        boolean interstitialEnabled = isInterstitialEnabled();
        boolean rewardedEnabled = isRewardedEnabled();

        // Returns early when no ad type is enabled, or when rewarded ads are enabled but there is
        // no current user. Example: interstitial on, rewarded off and no user proceeds with only
        // interstitial slots; both on with no user returns without touching the manager.
        if (!(interstitialEnabled || rewardedEnabled) || (rewardedEnabled && !ServiceLocator.getMainModel().hasCurrentUser())) {
            return;
        }

        boolean hasInitialized = false;
        // Initialization happens only when the manager reports it is not yet initialized; the slot
        // namespace is cleared just before, and each slot array is passed only for its enabled ad
        // type.
        if (!MobileAdManager.isInitialized()) {
            MobileAdManager.clearSlot(getAdSlotNamespace());
            MobileAdManager.initialize(
                getApplicationContext(),
                getZtrackGameId(),
                getZtrackClientId(),
                interstitialEnabled ? getInterstitialSlots() : null,
                rewardedEnabled ? getRewardedSlots() : null,
                new AdLoadedListener() {
                    @Override
                    public void onAdLoaded(RewardClaim ad) {
                        // Each loaded ad first notifies onAdLoaded, then is handed to the player
                        // model, whose callback maps success to onAdsReady and an error to
                        // onAdsFailed.
                        WFApplication.this.onAdLoaded();
                        ServiceLocator.getPlayerModel().requestAd(
                            ad,
                            new Callback() {
                                @Override
                                public void onSuccess(Object result) {
                                    WFApplication.this.onAdsReady();
                                }

                                @Override
                                public void onError(ErrorCode errorCode, String errorMsg) {
                                    WFApplication.this.onAdsFailed();
                                }
                            });
                    }
                });

            // Counted only when this call performed the initialization.
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEventTimed("ad_tracking", "initialized", "zade", null, null, null, null, true);
            hasInitialized = true;
        }
        // Pass the user's ids to the ad SDK.
        User user = ServiceLocator.getMainModel().getCurrentUser();
        // Runs on every call, initialized or not, so a changed user refreshes the ids. The user id
        // goes under two keys, and the facebook id is set only when positive, otherwise removed so
        // a previous user's id does not stay attached.
        if (user != null) {
            TargetingValue userId = new TargetingValue(Long.toString(user.getId()));
            MobileAdManager.getInstance().putCustomParam("alternateUserId.gwfId", userId);
            MobileAdManager.getInstance().putCustomParam("alternateUserId.appNetworkUserId", userId);
            if (user.getFacebookId() > 0) {
                TargetingValue facebookId = new TargetingValue(Long.toString(user.getFacebookId()));
                MobileAdManager.getInstance().putCustomParam("alternateUserId.facebookId", facebookId);
            } else {
                MobileAdManager.getInstance().removeCustomParam("alternateUserId.facebookId");
            }
        }

        // Only a call that performed initialization reaches release, after the custom params are
        // set.
        if (hasInitialized) {
            MobileAdManager.getInstance();
            MobileAdManager.release();
        }
    }

    /**
     * Empty callbacks for subclasses, invoked from the ad loaded listener and the player model
     * callback set up in initMobileAds.
     */
    public void onAdLoaded() {
    }

    public void onAdsReady() {
    }

    public void onAdsFailed() {
    }
}
