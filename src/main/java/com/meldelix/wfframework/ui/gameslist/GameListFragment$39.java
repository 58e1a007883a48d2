/*
 * Holds two static lookup tables that turn an enum constant's ordinal into a fixed case number
 * from 1 upward, for use by switch statements over DisplayState and ActionType. Each table is
 * sized to its enum's constant count when the class initializes, and any constant not listed keeps
 * the default 0, which matches no numbered case.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.model.ActionType;
import com.meldelix.wfframework.model.DisplayState;

final class GameListFragment$39 {
    // Ordinal lookup tables used by switch statements over these enums
    static final int[] $SwitchMap$com$meldelix$wfframework$model$GameState = new int[DisplayState.values().length];
    static final int[] $SwitchMap$com$meldelix$wfframework$model$ActionType;

    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for a constant absent from
        // the enum at run time skips only that entry and the remaining entries are still filled.
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.YourMove.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.Matchmaking.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.TheirMove.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.Draw.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.OutOfSync.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.TheyWon.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.YouWon.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.DeclinedInvite.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.Unknown.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$GameState[DisplayState.Hidden.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        // Built the same way for ActionType, from BROWSER_VIEW at 1 through NONE at 7; for
        // example, a switch reading OPEN_URL looks up its ordinal and gets case 2.
        $SwitchMap$com$meldelix$wfframework$model$ActionType = new int[ActionType.values().length];
        try {
            $SwitchMap$com$meldelix$wfframework$model$ActionType[ActionType.BROWSER_VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$ActionType[ActionType.OPEN_URL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$ActionType[ActionType.OPEN_FB_FRIENDS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$ActionType[ActionType.SILENT_URL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$ActionType[ActionType.PLAY_OR_INSTALL_URL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$ActionType[ActionType.COLLECT_REWARD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$wfframework$model$ActionType[ActionType.NONE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
