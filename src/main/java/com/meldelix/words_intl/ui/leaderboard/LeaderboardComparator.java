/*
 * Sorts RankedItem rows for the leaderboard list and is used by LeaderboardFragment.applyResponse
 * before entries are built. Rows with a positive score come before any row without one, and higher
 * scores come first. Among rows without a score, it uses the recent opponents map of the current
 * user through the static LeaderboardFragment.isRecentOpponent. It then uses the last-active date
 * of the game from the main model, so it reads shared model state on every comparison.
 */
package com.meldelix.words_intl.ui.leaderboard;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.RankedItem;
import com.meldelix.wfframework.model.User;

import java.util.Comparator;

// Orders by score, then recent opponents, then most recent activity.
final class LeaderboardComparator
  implements Comparator
{
  /**
   * The fragment argument is not stored, because every lookup the comparison needs goes through
   * static calls.
   */
  LeaderboardComparator(LeaderboardFragment paramLeaderboardFragment)
  {
  }

  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    RankedItem localRankedItem1 = (RankedItem)paramObject1;
    RankedItem localRankedItem2 = (RankedItem)paramObject2;
    if ((localRankedItem1.getScore() > 0.0D) && (localRankedItem2.getScore() > 0.0D))
    {
      // Descending order: with scores 120 and 80 this returns -1, so the 120 row sorts first, and
      // equal scores tie.
      if (localRankedItem1.getScore() > localRankedItem2.getScore())
        return -1;
      if (localRankedItem1.getScore() == localRankedItem2.getScore())
        return 0;
      return 1;
    }
    // Any positive score beats a zero or negative one, whatever the other criteria say.
    if ((localRankedItem1.getScore() > 0.0D) && (localRankedItem2.getScore() <= 0.0D))
      return -1;
    if ((localRankedItem2.getScore() > 0.0D) && (localRankedItem1.getScore() <= 0.0D))
      return 1;
    if (LeaderboardFragment.isRecentOpponent(localRankedItem1.getId()) && !LeaderboardFragment.isRecentOpponent(localRankedItem2.getId()))
      return -1;
    if (!LeaderboardFragment.isRecentOpponent(localRankedItem1.getId()) && LeaderboardFragment.isRecentOpponent(localRankedItem2.getId()))
      return 1;
    // Two recent opponents tie without consulting dates, so their relative order is left to the
    // sort.
    if (LeaderboardFragment.isRecentOpponent(localRankedItem1.getId()) && LeaderboardFragment.isRecentOpponent(localRankedItem2.getId()))
      return 0;
    User localUser1 = ServiceLocator.getMainModel().getGame(localRankedItem1.getId());
    User localUser2 = ServiceLocator.getMainModel().getGame(localRankedItem2.getId());
    if ((localUser1 == null) && (localUser2 == null))
      return 0;
    // Rows whose game or date is missing on both sides tie.
    if (((localUser1 == null) || (localUser1.getLastGameActiveDate() == null)) && ((localUser2 == null) || (localUser2.getLastGameActiveDate() == null)))
      return 0;
    if ((localUser1 != null) && (localUser1.getLastGameActiveDate() != null))
    {
      if ((localUser2 != null) && (localUser2.getLastGameActiveDate() != null))
        return localUser2.getLastGameActiveDate().compareTo(localUser1.getLastGameActiveDate());
      return -1;
    }
    return 1;
  }
}
