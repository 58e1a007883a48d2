package com.meldelix.words_intl.suggestions;

import android.content.SharedPreferences;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.LeaderboardModel;
import com.meldelix.words_intl.data.WordsDataStore;

import java.util.Date;

public final class WeeklyLeaderboardState extends LeaderboardModel {

	@Override
	public final boolean usesCache() {
		// usesCache and isLoggedIn both return the same config flag.
		return WordsAppConfig.isCoachMarkOff();
	}

	public static String leaderboardMetricKey() {
		return WordsAppConfig.isGroupTwoOrThree() ? "global_leaderboard_this_week_total_points" : "global_leaderboard_this_week_number_of_words";
	}

	@Override
	public final boolean isLoggedIn() {
		return WordsAppConfig.isCoachMarkOff();
	}

	///  Time left until the weekly reset, read from the shared preferences when not loaded yet.
	@Override
	public final String getToken() {
		if (lastUpdated == null) {
			SharedPreferences prefs = ((WordsDataStore)ServiceLocator.getConfigStore()).getPreferences();
			// -1 means no reset date was ever stored, and in that case an empty string is
			// returned.
			long time = prefs.getLong("leaderboard_this_week_date_last_reset", -1);
			if (time == -1) {
				return "";
			}
			lastUpdated = new Date(time);
		}
		long now = System.currentTimeMillis();
		// 604800000 ms = 7 × 86,400,000, so the reset falls seven days after the last one.
		long future = lastUpdated.getTime() + 604800000L;

		long remain = future - now;
		String remainTime = "";
		// Once the reset time has passed, an empty string is returned until a new date is stored.
		if (remain < 0) {
			remainTime = "";
		}
		else if (remain < 3600000L) {
			// Truncated. For example, 90 seconds shows "1 Minute" and 150 seconds shows "2
			// Minutes".
			int minutes = Math.max(1, (int) (remain / 60000L));
			remainTime = minutes + " Minute" + (minutes > 1 ? "s" : "");
		}
		else if (remain < 86400000L) {
			int hours = (int) (remain / 3600000L);
			remainTime = hours + " Hour" + (hours > 1 ? "s" : "");
		}
		else {
			// Truncated. For example, 36 hours shows "1 Day".
			int days = (int) (remain / 86400000L);
			remainTime = days + " Day" + (days > 1 ? "s" : "");
		}

		return remainTime;
	}

	@Override
	protected final void setLastUpdated(Date last_i) {
		// Compares references, so only the very same Date instance skips the write.
		if (lastUpdated != last_i) {
			lastUpdated = last_i;
			SharedPreferences.Editor editor = ((WordsDataStore) ServiceLocator.getConfigStore()).getPreferences().edit();
			// commit() writes synchronously before returning.
			editor.putLong("leaderboard_this_week_date_last_reset", last_i.getTime()).commit();
		}
	}

	@Override
	public final int getLevel() {
		// Returns 2 while no opt-out variant is stored. It then stores 0 under both keys, so every
		// later call returns 0.
		SharedPreferences prefs = ((WordsDataStore)ServiceLocator.getConfigStore()).getPreferences();
		int optOut = prefs.getInt("leaderboards_displayed_welcome_opt_out_variant", -1);
		prefs.getInt("leaderboards_displayed_welcome_metric_variant", -1);
		WordsAppConfig.getRetryCount();
		WordsAppConfig.getMovesListCap();

		// The welcome is shown only while no variant has been stored yet
		boolean showIt = (optOut == -1);
		int value = showIt ? 2 : 0;
		if (value != 0) {
			prefs.edit().putInt("leaderboards_displayed_welcome_opt_out_variant", 0)
					.putInt("leaderboards_displayed_welcome_metric_variant", 0).commit();
		}
		return value;
	}
}
