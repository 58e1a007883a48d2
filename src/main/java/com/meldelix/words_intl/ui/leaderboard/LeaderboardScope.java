/*
 * Defines the two leaderboard scopes, each with an extras suffix, a name and an entry cap.
 * LeaderboardQuery appends the suffix verbatim, and Friends has an empty suffix with a cap of 0.
 */
package com.meldelix.words_intl.ui.leaderboard;

public enum LeaderboardScope
{
  Friends("", "friends", 0), 
  Global("&extras=gobal", "global", 250);

  private String extrasParam;
  private String scopeName;
  private int maxEntries;

  private LeaderboardScope(String paramString1, String paramString2, int paramInt)
  {
    this.extrasParam = paramString1;
    this.scopeName = paramString2;
    this.maxEntries = paramInt;
  }

  public final String getExtras()
  {
    return this.extrasParam;
  }

  public final String getKey()
  {
    return this.scopeName;
  }

  public final int getMaxEntries()
  {
    return this.maxEntries;
  }
}
