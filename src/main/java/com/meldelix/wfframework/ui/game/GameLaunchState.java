package com.meldelix.wfframework.ui.game;

/**
 * Launch options handed from the game list to the game screen it opens next. chatDeferred comes
 * from a chat notification's ChatDefer extra and applies to that one launch.
 */
public final class GameLaunchState {
    public static boolean chatDeferred = false;
}
