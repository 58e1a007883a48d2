package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.RewardClaim;
import com.meldelix.toybox.patcher.FileDownloadRequest;
import com.meldelix.toybox.utils.TaskRunner;
import com.meldelix.wfframework.R;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.GameInfo;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.general.LocaleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GameAppModel extends BaseManager implements SettingsStore
{
   private List<GameInfo> xpromoGameTypes;
   private List<GameInfo> defaultXpromoGameTypes;

    @Override()
    public final void configure(Context context, String appId, String serverUrl, String dataServerUrl) {
        super.init(context);

        // The config store must be open before the system user lookup and save below.
        ServiceLocator.getConfigStore().init(context, "WFDatabase", appId, 170);
        ServiceLocator.getDataStore().configure(serverUrl, dataServerUrl);

        // Always automatically create the system user (id 4)
        if (ServiceLocator.getConfigStore().getUser(4L) == null) {
            // Id 4 is the system user that SuggestedFriendsProvider.addCandidate skips.
            ServiceLocator.getConfigStore().saveUser(new User(4L, context.getString(R.string.system_user_name)), false);
        }

        // Hand the logged in user to the data store
        if (ServiceLocator.getMainModel().hasCurrentUser()) {
            // The data store gets the current user before it connects.
            ServiceLocator.getDataStore().setSession(ServiceLocator.getMainModel().getCurrentUser());
        }
        
        // The data store sends the Facebook access token only while Facebook is connected.
        if( com.meldelix.toybox.ServiceLocator.getNetworking().isConnected() )
        {
            ServiceLocator.getDataStore().enableAccessToken();
        }
        
        // The cache is loaded before the session, main and game models are initialized.
        ServiceLocator.getCacheLoader().findAll();
        ServiceLocator.getSessionModel().init(context);
        ServiceLocator.getMainModel().init(context);
        ServiceLocator.getGameModel().init(context);
        ServiceLocator.getSoundManager().setContext(context);
        ServiceLocator.getSettingsModel().init(context);
    }
    
    /**
     * Returns the stored current EULA date.
     *
     * @return the current EULA date, or null if none is stored.
     */
    @Override()
    public final Date getLastSync() {
        // 0 is the default when nothing is stored, and it maps to null.
        long lastSync = com.meldelix.toybox.ServiceLocator.getReporter().getLong("CurrentEulaDate", 0L);
        return lastSync == 0 ? null : new Date(lastSync);
    }

    @Override()
    public final void reset() {
        AppModelCallback cb = new AppModelCallback(getContext(), null) {
                @Override()
                public final void onData(Object data) {
                }

                @Override()
                public final void onSuccess(Object result) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            };
        // Uploads the debug log's entries on a background thread.
        ServiceLocator.getDataStore().uploadLogs(getContext(), com.meldelix.toybox.ServiceLocator.getLogger().getEntries(), cb, ThreadMode.BackgroundThread);
    }

    /**
     * Runs a pending database reset, if any.
     *
     * @param callback callback which is notified when done.
     */
    @Override()
    public final void refresh(final Callback<Void> callback) {
        (new Thread() {
                @Override()
                public final void run() {

                    // Success and error run the same cleanup, and both report success to the
                    // caller.
                    Callback listener = new Callback() {
                                @Override()
                                public final void onSuccess(Object input) {
                                    // clear the cache
                                    ServiceLocator.getConfigStore().clearAllData();

                                    // reset the last sync key
                                    com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);

                                    // force the user to login again if needed
                                    if (ServiceLocator.getMainModel().hasCurrentUser()) {
                                        // Clearing the registered flag forces the user to log in
                                        // again.
                                        RetryState retryState = ServiceLocator.getMainModel().getSnapshot();
                                        retryState.setRegistered(false);
                                        ServiceLocator.getMainModel().saveSnapshot(retryState);
                                    }

                                    com.meldelix.toybox.ServiceLocator.getLogSink().cancelAll2(getContext());

                                    // reset the dbReset stat
                                    com.meldelix.toybox.ServiceLocator.getReporter().putBoolean("DbReset", false);

                                    // let the client know that we're done
                                    callback.onSuccess(null);
                                }

                                @Override()
                                public final void onError(ErrorCode errorCode, String errorMessage) {
                                    // clear the cache
                                    ServiceLocator.getConfigStore().clearAllData();

                                    // reset the last sync key
                                    com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);

                                    // force the user to login again if needed
                                    if (ServiceLocator.getMainModel().hasCurrentUser()) {
                                        RetryState retryState = ServiceLocator.getMainModel().getSnapshot();
                                        retryState.setRegistered(false);
                                        ServiceLocator.getMainModel().saveSnapshot(retryState);
                                    }

                                    com.meldelix.toybox.ServiceLocator.getLogSink().cancelAll2(getContext());

                                    // reset the dbReset stat
                                    com.meldelix.toybox.ServiceLocator.getReporter().putBoolean("DbReset", false);

                                    // errors are reported to the client as success
                                    callback.onSuccess(null);
                                }
                            };

                    boolean gameDbReset = com.meldelix.toybox.ServiceLocator.getReporter().getBoolean("GameDbReset", false);
                    boolean dbReset = com.meldelix.toybox.ServiceLocator.getReporter().getBoolean("DbReset", false);

                    // dbReset takes precedence, so at most one kind of reset runs per call. The
                    // full reset cleans up through listener.
                    if (dbReset) {
                        // run the full reset
                        ServiceLocator.getMainModel().clearAll(listener);
                    } else if (gameDbReset) {
                        // just do a game data reset
                        ServiceLocator.getConfigStore().clearGameData();

                        // reset the last sync key
                        com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);

                        // force the user to login again if needed
                        if (ServiceLocator.getMainModel().hasCurrentUser()) {
                            RetryState retryState = ServiceLocator.getMainModel().getSnapshot();
                            retryState.setRegistered(false);
                            ServiceLocator.getMainModel().saveSnapshot(retryState);
                        }

                        com.meldelix.toybox.ServiceLocator.getLogSink().cancelAll2(getContext());

                        // reset the gameDbReset stat
                        com.meldelix.toybox.ServiceLocator.getReporter().putBoolean("GameDbReset", false);

                        // let the client know that we're done
                        callback.onSuccess(null);
                    }
                    
                    // the callback is notified here when no reset is pending
                    if (!dbReset && !gameDbReset) {
                        callback.onSuccess(null);
                    }
                }
            }).start();
    }

    /**
     * Retrieves dbReset state.
     *
     * @return true if a database reset or game database reset is pending.
     */
    @Override()
    public final boolean isEnabled() {
        boolean gameDbReset = com.meldelix.toybox.ServiceLocator.getReporter().getBoolean("GameDbReset", false);
        boolean dbReset = com.meldelix.toybox.ServiceLocator.getReporter().getBoolean("DbReset", false);
        return gameDbReset || dbReset;
    }

    /**
     * @return true if the configured minimum client version is above this client's version.
     */
    @Override()
    public final boolean isUpgradeRequired() {
        // -1 when not stored. Only a positive value is compared. Example: minimum 120 with version
        // 115 returns true.
        int minimumClient = com.meldelix.toybox.ServiceLocator.getReporter().getInt("MinimumClientVersion", -1);

        if (minimumClient > 0) {
            if (minimumClient > (com.meldelix.toybox.ServiceLocator.getReporter().getVersionCode())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fetch the settings.
     *
     * @param callback notified once the settings have been fetched.
     */
    @Override()
    public final void fetchSettings(Callback<Map<String, Object>> callback) {
        ServiceLocator.getDataStore().getEncryptedData(getContext(),
                                        new AppModelCallback(getContext(), callback) {
                                            @Override()
                                            public final void onSuccess(Object result) {
                                                // we're done with our call to the server
                                                if (callback != null) {
                                                    // The caller is notified before the patcher is
                                                    // started.
                                                    callback.onSuccess(null);
                                                }

                                                boolean isPatcherEnabled = ClientConfig.isPatcherEnabled();

                                                // if the patcher is enabled then start it
                                                if (isPatcherEnabled) {
                                                    com.meldelix.toybox.ServiceLocator.getTracker().start(ClientConfig.getPatchServer());
                                                }

                                                // if the patcher is enabled and the tracker supports url changes then update it.
                                                if (isPatcherEnabled && com.meldelix.toybox.ServiceLocator.getTracker().isReady()) {
                                                    String url = ClientConfig.getPatchServer();
                                                    com.meldelix.toybox.ServiceLocator.getTracker().start(url);
                                                }
                                            }

                                            @Override()
                                            public final void onData(Object data) {
                                                // data must be a Map, otherwise a ClassCastException
                                                // is thrown.
                                                Map<String, Object> results = (Map<String, Object>) data;

                                                // process the settings, if we have any
                                                if (results != null) {
                                                    ServiceLocator.getStatsTracker();
                                                    // Server values override the client config only when
                                                    // settings were returned.
                                                    ClientConfig.applyServerOverrides(results);
                                                }
                                            }

                                            @Override()
                                            public final void onError(int errorCode, com.meldelix.wfframework.request.ErrorCode errorType, String errorMessage) {
                                                super.onError(errorCode, errorType, errorMessage);
                                            }
                                        },
                                        ThreadMode.BackgroundThreadCallbackToUI);
    }

    /**
     * Sets the xpromo game types.
     *
     * @param gameTypes list of game types.
     */
    @Override()
    public final void addEntries(List<GameInfo> gameTypes) {
        // Stored by reference; null is allowed.
        xpromoGameTypes = gameTypes;
    }

    /**
     * Sets the default xpromo game types.
     *
     * @param gameTypes list of default gametypes.
     */
    @Override()
    public final void removeEntries(List<GameInfo> gameTypes) {
        defaultXpromoGameTypes = gameTypes;
    }

    /**
     * @return the xpromo game types, or null when the default types should be used.
     */
    @Override()
    public final List<GameInfo> getEntries() {
        if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("use-default-xpromo-game-types")) {
            return null;
        } else {
            return xpromoGameTypes;
        }
    }

    /**
     * @return the default xpromo game types, or an empty list if none were set.
     */
    @Override()
    public final List<GameInfo> getPendingEntries() {
        if (defaultXpromoGameTypes != null) {
            return defaultXpromoGameTypes;
        }

        // A new empty list each call; changes to it are not kept.
        return new ArrayList();
    }

    /**
     * Returns the tile for the first letter of the given text.
     *
     * @param letter to lookup a tile for.
     *
     * @return a Tile object for the letter provided, or the blank tile for empty input.
     */
    @Override()
    public Tile lookup(String letter) {
        Tile tile;

        if (letter != null && letter.length() > 0) {
            // Only the first character, upper-cased, selects the tile. If upper-casing yields more
            // than one character, only its first is switched on.
            letter = LocaleUtils.toUpperCaseForLocale(letter.substring(0, 1));

            switch (letter.charAt(0))
            {
                // Each letter A to Z gets a fixed byte value. Any other character falls to the
                // default, which uses Tile(letter) without one.
                case 'A':
                    tile = new Tile("A", (byte) 1);
                    break;

                case 'B':
                    tile = new Tile("B", (byte) 4);
                    break;

                case 'C':
                    tile = new Tile("C", (byte) 4);
                    break;

                case 'D':
                    tile = new Tile("D", (byte) 2);
                    break;

                case 'E':
                    tile = new Tile("E", (byte) 1);
                    break;

                case 'F':
                    tile = new Tile("F", (byte) 4);
                    break;

                case 'G':
                    tile = new Tile("G", (byte) 3);
                    break;

                case 'H':
                    tile = new Tile("H", (byte) 3);
                    break;

                case 'I':
                    tile = new Tile("I", (byte) 1);
                    break;

                case 'J':
                    tile = new Tile("J", (byte) 10);
                    break;

                case 'K':
                    tile = new Tile("K", (byte) 5);
                    break;

                case 'L':
                    tile = new Tile("L", (byte) 2);
                    break;

                case 'M':
                    tile = new Tile("M", (byte) 4);
                    break;

                case 'N':
                    tile = new Tile("N", (byte) 2);
                    break;

                case 'O':
                    tile = new Tile("O", (byte) 1);
                    break;

                case 'P':
                    tile = new Tile("P", (byte) 4);
                    break;

                case 'Q':
                    tile = new Tile("Q", (byte) 10);
                    break;

                case 'R':
                    tile = new Tile("R", (byte) 1);
                    break;

                case 'S':
                    tile = new Tile("S", (byte) 1);
                    break;

                case 'T':
                    tile = new Tile("T", (byte) 1);
                    break;

                case 'U':
                    tile = new Tile("U", (byte) 2);
                    break;

                case 'V':
                    tile = new Tile("V", (byte) 5);
                    break;

                case 'W':
                    tile = new Tile("W", (byte) 4);
                    break;

                case 'X':
                    tile = new Tile("X", (byte) 8);
                    break;

                case 'Y':
                    tile = new Tile("Y", (byte) 3);
                    break;

                case 'Z':
                    tile = new Tile("Z", (byte) 10);
                    break;

                default:
                    tile = new Tile(letter);
                    break;
            }
        } else {
            // null or empty input gives Tile.BLANK.
            tile = Tile.BLANK;
        }

        return tile;
    }


    /**
     * Download the asset from the server.
     *
     * @param fileName  Name of our downloaded file.
     * @param url       url to get the file from.
     * @param targetDir Name of the folder to save the file to.
     * @param callback  callback which is fired upon success or error.
     */
    @Override()
    public final void submit(String fileName, String url, String targetDir, final Callback<DownloadResult> callback) {

        // Copied into finals so the anonymous request can capture them.
        final String assetName = fileName;
        final String assetUrl = url;
        final String assetDir = targetDir;

        FileDownloadRequest request = new FileDownloadRequest(getContext(), assetName, assetUrl, assetDir, null) {
            @Override
            public final void onCleanup() {
                if (callback != null) {
                    // Any nonzero errorCode is reported as RemoteContentFetchFailed.
                    if (errorCode != 0) {
                        callback.onError(ErrorCode.RemoteContentFetchFailed, getErrorMessage());
                    } else {
                        // On success the callback gets back the same name, url and directory it
                        // was given.
                        callback.onSuccess(new DownloadResult(assetName, assetUrl, assetDir));
                    }
                }
            }
        };

        TaskRunner task = new TaskRunner(getContext(), request);
        task.start();
    }


    /**
     * Get url for invite request
     */
    @Override
    public final void fetchValue(String value, Callback<String> callback) {
        final String userId = value;

        AppModelCallback cb = new AppModelCallback(getContext(), callback) {
                @Override()
                public final void onData(Object data) {
                }

                @Override()
                public final void onSuccess(Object result) {
                    // result is cast to String and passed straight to the caller.
                    String url = (String)result;
                    callback.onSuccess(url);
                }
            };

        ServiceLocator.getDataStore().sendKey(getContext(), "request", "invite_user", userId, cb, ThreadMode.BackgroundThreadCallbackToUI);
    }

    @Override
    public final void requestAd(RewardClaim rewardClaim, Callback<Boolean> callback) {
        AppModelCallback cb = new AppModelCallback(getContext(), callback) {
                @Override()
                public final void onData(Object data) {
                }

                @Override()
                public final void onSuccess(Object result) {
                    // result is cast to Boolean and passed straight to the caller.
                    Boolean success = (Boolean)result;
                    callback.onSuccess(success);
                }
            };

        ServiceLocator.getDataStore().grantZadeReward(getContext(), rewardClaim, cb, ThreadMode.BackgroundThreadCallbackToUI);
    }
}
