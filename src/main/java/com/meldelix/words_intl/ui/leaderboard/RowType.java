/*
 * Row kinds; their ordinals serve as the adapter's view type numbers.
 */
package com.meldelix.words_intl.ui.leaderboard;

public enum RowType {

    Divider,
    LeaderboardRow
}
