package com.meldelix.words_intl.ui.leaderboard;

/**
 * The leaderboard metric picked with the footer buttons. The key is the metric part of the
 * leaderboard key (see LeaderboardQuery and WeeklyLeaderboardState.leaderboardMetricKey).
 */
public enum BoardConfig
{
  TotalPoints("total_points", "Total Points", "total points"),
  TotalWords("number_of_words", "Words Played", "words played"),
  AverageWord("average_word_score", "Average Word", "average word score");

  private String key;
  private String buttonText;
  private String description;

  private BoardConfig(String paramString1, String paramString2, String paramString3)
  {
    this.key = paramString1;
    this.buttonText = paramString2;
    this.description = paramString3;
  }

  public final String getKey()
  {
    return this.key;
  }

  public final String getButtonText()
  {
    return this.buttonText;
  }

  public final String getDescription()
  {
    return this.description;
  }
}
