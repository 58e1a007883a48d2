package com.meldelix.words_intl;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.GameRepository;
import com.meldelix.wfframework.appmodel.GameRepository2;
import com.meldelix.wfframework.appmodel.GameStore;
import com.meldelix.wfframework.appmodel.MoveStore;
import com.meldelix.wfframework.appmodel.SessionStore;
import com.meldelix.wfframework.appmodel.SettingsStore;
import com.meldelix.wfframework.data.DataService;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.parse.ResponseParser;
import com.meldelix.wfframework.request.ServiceApi;
import com.meldelix.words_intl.cache.MatchmakingOpponentCache;
import com.meldelix.words_intl.cache.TilePlacementCache;
import com.meldelix.words_intl.cache.TileRackCache;
import com.meldelix.words_intl.suggestions.SuggestionManager;

/**
 * The Words app's view of the framework's ServiceLocator. Each setter takes the model the app
 * registers under its own name and puts it in the ServiceLocator slot of that model's type; the
 * getters read the same slots. The Words cache tables and the suggestion registry are kept here.
 */
public final class ComponentLocator {

    private static TileRackCache cache = null;

    private static TilePlacementCache store = null;

    private static MatchmakingOpponentCache manager = null;

    private static SuggestionManager registry = null;

    /** True on XLARGE screens (set by WFApplication.readPropertiesIntoFields). */
    public static boolean isTablet() {
        return ServiceLocator.isTablet();
    }

    public static GameRepository getMainModel() {
        return ServiceLocator.getMainModel();
    }

    public static GameRepository2 getSessionModel() {
        return ServiceLocator.getSessionModel();
    }

    public static SettingsStore getPlayerModel() {
        return ServiceLocator.getPlayerModel();
    }

    public static DataService getConfigStore() {
        return ServiceLocator.getConfigStore();
    }

    /** The game center (DefaultWordsGameCenter) fills the session-model slot. */
    public static void setGameModel(GameRepository2 model) {
        ServiceLocator.setSessionModel(model);
    }

    /** The session manager fills the main-model slot. */
    public static void setSessionModel(GameRepository model) {
        ServiceLocator.setMainModel(model);
    }

    /** The preferences store (WordsPreferences) fills the config-store slot. */
    public static void setDataStore(DataService service) {
        ServiceLocator.setConfigStore(service);
    }

    /** The service manager (GameServiceImpl) fills the data-store slot. */
    public static void setConnectionManager(ServiceApi service) {
        ServiceLocator.setDataStore(service);
    }

    /** The response parser (OpponentParserImpl) fills the connection-manager slot. */
    public static void setFriendsModel(ResponseParser parser) {
        ServiceLocator.setConnectionManager(parser);
    }

    /** The app model (AvatarRenderer) fills the player-model slot. */
    public static void setImageLoader(SettingsStore model) {
        ServiceLocator.setPlayerModel(model);
    }

    /** The leaderboard model (WeeklyLeaderboardState) fills the friends-model slot. */
    public static void setTutorialModel(SessionStore model) {
        ServiceLocator.setFriendsModel(model);
    }

    /** The client config (WordsAppConfig) fills the stats-tracker slot. */
    public static void setConfigStore(ClientConfig config) {
        ServiceLocator.setStatsTracker(config);
    }

    /** The suggested-friends provider (SuggestedFriendsManager) fills the user-profile slot. */
    public static void setPlayerModel(MoveStore profile) {
        ServiceLocator.setUserProfile(profile);
    }

    /** The games model (PurchasedFeatures) fills the settings-model slot. */
    public static void setCommonModel(GameStore model) {
        ServiceLocator.setSettingsModel(model);
    }

    /** The tile rack table, built on first use. */
    public static TileRackCache getCache() {
        if (cache == null) {
            cache = new TileRackCache();
        }
        return cache;
    }

    /** The tile placement table, built on first use. */
    public static TilePlacementCache getStore() {
        if (store == null) {
            store = new TilePlacementCache();
        }
        return store;
    }

    /** The matchmaking opponent table, built on first use. */
    public static MatchmakingOpponentCache getManager() {
        if (manager == null) {
            manager = new MatchmakingOpponentCache();
        }
        return manager;
    }

    /** The suggestion registry, built on first use. */
    public static SuggestionManager getRegistry() {
        if (registry == null) {
            registry = new SuggestionManager();
            // A BaseManager sends its requests with the context init gives it.
            registry.init(com.meldelix.wfframework.WFApplication.getInstance());
        }
        return registry;
    }
}
