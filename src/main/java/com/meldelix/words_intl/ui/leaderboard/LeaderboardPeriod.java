/*
 * Defines the three selectable time ranges for a leaderboard. The key feeds
 * LeaderboardQuery.getLeaderboardKey, the label is shown by PeriodSelectorAdapter, and each
 * constant carries a row background drawable.
 */
package com.meldelix.words_intl.ui.leaderboard;

import com.meldelix.words_intl.R;

public enum LeaderboardPeriod
{
  ThisWeek("this_week", "This Week"), LastWeek("last_week", "Last Week"), AllTime("all_time", "All Time");

  private String key;
  private String label;
  private int backgroundRes;

  private LeaderboardPeriod(String paramString1, String paramString2)
  {
    this.key = paramString1;
    this.label = paramString2;
    this.backgroundRes = R.drawable.leaderboard_selector_item_states_middle;
  }

  /**
   * Changes the drawable for this constant everywhere in the process, because each enum constant
   * is a single shared instance.
   */
  public final void setBackgroundRes(int paramInt)
  {
    this.backgroundRes = paramInt;
  }

  public final String getKey()
  {
    return this.key;
  }

  public final String getLabel()
  {
    return this.label;
  }

  public final int getBackgroundRes()
  {
    return this.backgroundRes;
  }
}
