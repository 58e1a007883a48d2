/*
 * Wraps one ranked leaderboard row with its resolved game user and display flags.
 * LeaderboardFragment sets game either at once or when a user fetch succeeds.
 */
package com.meldelix.words_intl.ui.leaderboard;

import com.meldelix.wfframework.model.RankedItem;
import com.meldelix.wfframework.model.User;

public final class LeaderboardEntry
{
  public boolean isResolved;
  public boolean isCurrentUser;
  public RankedItem rawEntry;
  public User game;
  public boolean isVisible;
  public boolean isPinned;
  private String cachedName;
  final LeaderboardFragment owner;

  public LeaderboardEntry(LeaderboardFragment paramLeaderboardFragment, RankedItem paramRankedItem)
  {
    this.owner = paramLeaderboardFragment;
    this.isResolved = false;
    this.cachedName = null;
    this.rawEntry = paramRankedItem;
  }

  /**
   * Returns null while game is unresolved, and otherwise caches the preferred name on the first
   * call, so later changes to game are not picked up.
   */
  public final String getDisplayName()
  {
    if (this.cachedName == null)
    {
      if (this.game == null)
        return null;
      this.cachedName = this.game.getPreferredName();
    }
    return this.cachedName;
  }
}
