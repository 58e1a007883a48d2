package com.meldelix.wfframework.perf;

/**
 * Shared perf ids. The session and timer ids stay 0 until PerfTimers.prepareSessions allocates
 * them; the event ids likewise stay 0 until the tracker that registers those events assigns them.
 */
public final class Tracking {
    // sessions, allocated by PerfTimers
    public static int loadGameboardSession;
    public static int hardLaunchLobbySession;
    public static int softLaunchLobbySession;
    public static int createGameSession;
    public static int userLoginSession;

    // timers, allocated by PerfTimers
    public static int loadGameboardTimer;
    public static int gameboardTimer;
    public static int hardLaunchTimer;
    public static int lobbyTimer;
    public static int softLaunchTimer;
    public static int softLaunchLobbyTimer;
    public static int createGameTimer;
    public static int userLoginTimer;

    // events
    public static int GAMES_LIST;
    public static int GAME_SELECTED;
    public static int LIST_CREATED;
    public static int LIST_READY;
    public static int LIST_RESUMED;
    public static int LOGIN;
    public static int ONCE_PER_SESSION;
    public static int NEW_GAME_CATEGORY;
    public static int GAME_SOURCE_GROUP;

    // keys of the values sent with an event
    public static final String NEW_GAME_ACTION = "new_game";
    public static final String GAME_SOURCE_KEY = "game_source";
    /** Key of the create-game session's label in the extras it reports. */
    public static final String createGameLabelKey = "create_game_label";

    private Tracking() {
    }
}
