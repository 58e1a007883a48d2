/*
 * Holds the period, category and scope chosen for a leaderboard request and combines them into the
 * key that LeaderboardFragment.fetchLeaderboard loads.
 */
package com.meldelix.words_intl.ui.leaderboard;

public final class LeaderboardQuery
{
  private LeaderboardPeriod period;
  private BoardConfig category;
  private LeaderboardScope scope;

  public final LeaderboardPeriod getPeriod()
  {
    return this.period;
  }

  public final void setPeriod(LeaderboardPeriod paramLeaderboardPeriod)
  {
    this.period = paramLeaderboardPeriod;
  }

  public final BoardConfig getCategory()
  {
    return this.category;
  }

  public final void setCategory(BoardConfig paramBoardConfig)
  {
    this.category = paramBoardConfig;
  }

  public final LeaderboardScope getScope()
  {
    return this.scope;
  }

  public final void setScope(LeaderboardScope paramLeaderboardScope)
  {
    this.scope = paramLeaderboardScope;
  }

  /**
   * Needs all three fields set. For example, AllTime, a category keyed "k" and Global give
   * "global_leaderboard_all_time_k&extras=gobal", while Friends adds nothing after the category.
   */
  public final String getLeaderboardKey()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("global_leaderboard_");
    localStringBuilder.append(this.period.getKey());
    localStringBuilder.append("_");
    localStringBuilder.append(this.category.getKey());
    localStringBuilder.append(this.scope.getExtras());
    return localStringBuilder.toString();
  }
}
