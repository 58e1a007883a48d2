/*
 * Lists the leaderboard dialogs, and LeaderboardFragment uses each constant's ordinal as the
 * dialog id, so reordering the constants changes every id.
 */
package com.meldelix.words_intl.ui.leaderboard;

public enum LeaderboardDialog {
   Progress,
   BitmapGenerationProgress,
   CreatingGame,
   TimeSelectorMenu,
   LeaderboardFetchError,
   ShowOptOutModal,
   OptOutError,
   SuggestedFriend,
   CreateGame,
   GameCreateError,
   LeaderboardsOptOutAreYouSure;
}
