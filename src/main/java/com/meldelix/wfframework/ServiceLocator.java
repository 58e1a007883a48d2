/*
 * Acts as a global registry of shared services, models and database tables, each held in a static
 * field. Most getters create a fixed default implementation on the first call and return that same
 * object afterwards. Setters let the app install its own implementation for some of them, and
 * passing null to such a setter makes the next getter build a fresh default. getUserProfile has no
 * default and returns whatever setUserProfile stored, which is null until then. The tablet flag is
 * separate state that the app sets and reads through isTablet.
 */
package com.meldelix.wfframework;

import com.meldelix.wfframework.appmodel.AuthHeaderInterceptor;
import com.meldelix.wfframework.appmodel.GameRepository2;
import com.meldelix.wfframework.appmodel.GameRepository;
import com.meldelix.wfframework.appmodel.MoveStore;
import com.meldelix.wfframework.appmodel.tutorial.TutorialCallback;
import com.meldelix.wfframework.listing.CatalogApi;
import com.meldelix.wfframework.listing.CatalogManager;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.db.tables.ChatMessageTable;
import com.meldelix.wfframework.db.tables.GameInventoryTable;
import com.meldelix.wfframework.db.tables.InventoryTable;
import com.meldelix.wfframework.db.tables.LeaderboardTable;
import com.meldelix.wfframework.db.tables.MovesTable;
import com.meldelix.wfframework.request.ServiceApi;
import com.meldelix.wfframework.parse.ResponseParser;

/**
 * Holds the shared service and model instances, creating defaults lazily.
 */
public final class ServiceLocator {

    /**
     * Stays false until setTablet is called; nothing in this class derives it from the display.
     */
    private static boolean tablet = false;

    /**
     * @return true on extra-large (tablet) screens
     */
    public static boolean isTablet() {
        return tablet;
    }

    /**
     * Set whether the screen is extra-large (a tablet)
     *
     * @param value
     */
    public static void setTablet(boolean value) {
        tablet = value;
    }

    /**
     * Each field below starts null; whichever runs first, the getter's default construction or the
     * setter, decides the object that later calls receive.
     */
    private static GameRepository mainModel = null;

    private static GameRepository2 sessionModel = null;

    private static com.meldelix.wfframework.appmodel.ChatCenter gameModel = null;

    private static com.meldelix.wfframework.appmodel.SettingsStore playerModel = null;

    private static com.meldelix.wfframework.appmodel.SessionStore friendsModel = null;

    private static ServiceApi dataStore = null;

    private static com.meldelix.wfframework.data.DataService configStore = null;

    private static com.meldelix.wfframework.appmodel.GameStore settingsModel = null;

    private static ResponseParser connectionManager = null;

    private static com.meldelix.wfframework.db.tables.UserCache analyticsHelper = null;

    private static com.meldelix.wfframework.db.tables.GameTable analyticsTracker = null;

    private static MovesTable requestQueue = null;

    private static ChatMessageTable downloadQueue = null;

    private static InventoryTable cacheLoader = null;

    private static GameInventoryTable assetLoader = null;

    private static LeaderboardTable imageLoader = null;

    private static ClientConfig statsTracker = null;

    private static CatalogApi soundManager = null;

    private static AuthHeaderInterceptor commonModel = null;

    private static TutorialCallback tutorialModel = null;


    /**
     * Unlike the other fields, this one has no lazy default, so it holds only what setUserProfile
     * stored.
     */
    private static MoveStore userProfile = null;

    /**
     * @return an instance of the ServiceManager
     */
    public static ServiceApi getDataStore() {
        // Construction happens only while the field is null, e.g. calling setDataStore(custom)
        // before the first call means no ServiceManager is ever built, while calling
        // setDataStore(null) afterwards makes the next call build a new one.
        if (ServiceLocator.dataStore == null) {
            ServiceLocator.dataStore = new com.meldelix.wfframework.request.ServiceManager();
        }
        return ServiceLocator.dataStore;
    }

    /**
     * @return an instance of the DataManager
     */
    public static com.meldelix.wfframework.data.DataService getConfigStore() {
        if (ServiceLocator.configStore == null) {
            ServiceLocator.configStore = new com.meldelix.wfframework.data.DataManager();
        }
        return ServiceLocator.configStore;
    }

    /**
     * @return an instance of the model for this game, by default it is GameListModel
     */
    public static com.meldelix.wfframework.appmodel.GameStore getSettingsModel() {
        if (ServiceLocator.settingsModel == null) {
            // The default is GameListModel, typed as GameStore; setSettingsModel can replace it.
            ServiceLocator.settingsModel = new com.meldelix.wfframework.appmodel.GameListModel();
        }
        return ServiceLocator.settingsModel;
    }

    /**
     * @return an instance of the response parser, by default it is DefaultSerializer
     */
    public static ResponseParser getConnectionManager() {
        if (ServiceLocator.connectionManager == null) {
            ServiceLocator.connectionManager = new com.meldelix.wfframework.parse.DefaultSerializer();
        }
        return ServiceLocator.connectionManager;
    }

    public static GameRepository getMainModel() {
        // The default is SessionManager behind the GameRepository type; setMainModel replaces it.
        if (ServiceLocator.mainModel == null) {
            ServiceLocator.mainModel = new com.meldelix.wfframework.appmodel.SessionManager();
        }

        return ServiceLocator.mainModel;
    }

    public static com.meldelix.wfframework.appmodel.ChatCenter getGameModel() {
        if (ServiceLocator.gameModel == null) {
            ServiceLocator.gameModel = new com.meldelix.wfframework.appmodel.DefaultChatCenter();
        }

        return ServiceLocator.gameModel;
    }

    /**
     * @return the current session model
     */
    public static GameRepository2 getSessionModel() {
        if (ServiceLocator.sessionModel == null) {
            // The default is DefaultGameCenter behind the GameRepository2 type; setSessionModel
            // replaces it.
            ServiceLocator.sessionModel = new com.meldelix.wfframework.appmodel.DefaultGameCenter();
        }

        return ServiceLocator.sessionModel;
    }

    public static com.meldelix.wfframework.appmodel.SettingsStore getPlayerModel() {
        if (ServiceLocator.playerModel == null) {
            ServiceLocator.playerModel = new com.meldelix.wfframework.appmodel.GameAppModel();
        }

        return ServiceLocator.playerModel;
    }

    public static com.meldelix.wfframework.appmodel.SessionStore getFriendsModel() {
        if (friendsModel == null) {
            // Uses the field without the class prefix, but it is the same static field the setter
            // writes.
            friendsModel = new com.meldelix.wfframework.appmodel.LeaderboardModel();
        }

        return friendsModel;
    }

    public static com.meldelix.wfframework.db.tables.UserCache getAnalyticsHelper() {
        if (ServiceLocator.analyticsHelper == null) {
            // The table getters from here on build their concrete class directly. Of these, only
            // getStatsTracker has a matching setter; each of the others keeps the first object it
            // created.
            ServiceLocator.analyticsHelper = new com.meldelix.wfframework.db.tables.UserCache();
        }
        return ServiceLocator.analyticsHelper;
    }

    public static com.meldelix.wfframework.db.tables.GameTable getAnalyticsTracker() {
        if (ServiceLocator.analyticsTracker == null) {
            ServiceLocator.analyticsTracker = new com.meldelix.wfframework.db.tables.GameTable();
        }
        return ServiceLocator.analyticsTracker;
    }

    public static MovesTable getRequestQueue() {
        if (ServiceLocator.requestQueue == null) {
            ServiceLocator.requestQueue = new MovesTable();
        }
        return ServiceLocator.requestQueue;
    }

    public static ChatMessageTable getDownloadQueue() {
        if (ServiceLocator.downloadQueue == null) {
            ServiceLocator.downloadQueue = new ChatMessageTable();
        }

        return ServiceLocator.downloadQueue;
    }


    public static InventoryTable getCacheLoader() {
        if (ServiceLocator.cacheLoader == null) {
            ServiceLocator.cacheLoader = new InventoryTable();
        }

        return ServiceLocator.cacheLoader;
    }

    public static GameInventoryTable getAssetLoader() {
        if (ServiceLocator.assetLoader == null) {
            ServiceLocator.assetLoader = new GameInventoryTable();
        }

        return ServiceLocator.assetLoader;
    }

    public static LeaderboardTable getImageLoader() {
        if (ServiceLocator.imageLoader == null) {
            ServiceLocator.imageLoader = new LeaderboardTable();
        }

        return ServiceLocator.imageLoader;
    }

    public static ClientConfig getStatsTracker() {
        if (ServiceLocator.statsTracker == null) {
            ServiceLocator.statsTracker = new ClientConfig();
        }

        return ServiceLocator.statsTracker;
    }

    public static AuthHeaderInterceptor getCommonModel() {
        if (ServiceLocator.commonModel == null) {
            ServiceLocator.commonModel = new AuthHeaderInterceptor();
        }

        return ServiceLocator.commonModel;
    }

    public static CatalogApi getSoundManager() {
        if (ServiceLocator.soundManager == null) {
            // Returns a CatalogManager behind the CatalogApi interface, created on first use like
            // the others.
            ServiceLocator.soundManager = new CatalogManager();
        }

        return ServiceLocator.soundManager;
    }

    public static MoveStore getUserProfile() {
        // Returns null until setUserProfile has been called, so callers must handle null.
        return ServiceLocator.userProfile;
    }

    /**
     * The setters store their argument as given, with no null check, e.g. setMainModel(null)
     * followed by getMainModel() returns a new SessionManager.
     */
    public static void setMainModel(GameRepository model) {
        mainModel = model;
    }

    /**
     * @param model the session model
     */
    public static void setSessionModel(GameRepository2 model) {
        sessionModel = model;
    }

    public static void setPlayerModel(com.meldelix.wfframework.appmodel.SettingsStore model) {
        playerModel = model;
    }

    public static void setConfigStore(com.meldelix.wfframework.data.DataService service) {
        configStore = service;
    }

    public static void setSettingsModel(com.meldelix.wfframework.appmodel.GameStore model) {
        settingsModel = model;
    }

    public static void setDataStore(ServiceApi service) {
        dataStore = service;
    }

    public static void setConnectionManager(ResponseParser parser) {
        connectionManager = parser;
    }

    public static void setFriendsModel(com.meldelix.wfframework.appmodel.SessionStore model) {
        friendsModel = model;
    }

    public static void setStatsTracker(ClientConfig config) {
        ServiceLocator.statsTracker = config;
    }

    /**
     * Passing null clears the profile, and getUserProfile then returns null again because it has
     * no default.
     */
    public static void setUserProfile(MoveStore profile) {
        ServiceLocator.userProfile = profile;
    }
}
