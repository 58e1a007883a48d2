/*
 * Constant names used as intent-extra and argument keys for leaderboard screens.
 */
package com.meldelix.words_intl.ui.leaderboard;

public enum LeaderboardExtra {
    MissionGroupName,
    LeaderboardName,
    HeaderTitle,
    isOverallLeaderboard,
    LastLoadConfigName,
    LaunchedFromGameDetails,
    BubbleUpGameId,
    ThemeName
}
