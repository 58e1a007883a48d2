/*
 * Contract for a configurable settings source: syncing, managing current and pending GameInfo
 * entries, fetching values, looking up tiles and requesting rewarded ads. configure takes a
 * Context and three positional strings.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.RewardClaim;
import com.meldelix.wfframework.model.GameInfo;
import com.meldelix.wfframework.tiles.Tile;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface SettingsStore
{
	void configure(Context paramContext, String paramString1, String paramString2, String paramString3);
	/**
	 * refresh, fetchSettings, fetchValue, submit and requestAd answer through their callbacks,
	 * while the other methods return directly.
	 */
	void refresh(Callback<Void> paramCallback);
	List<GameInfo> getEntries();
	List<GameInfo> getPendingEntries();
	void addEntries(List<GameInfo> paramList);
	void removeEntries(List<GameInfo> paramList);
	boolean isEnabled();
	boolean isUpgradeRequired();
	Date getLastSync();
	void fetchSettings(Callback<Map<String, Object>> paramCallback);
	void fetchValue(String paramString, Callback<String> paramCallback);
	Tile lookup(String paramString);
	/**
	 * The three strings are positional. The outcome arrives as a DownloadResult.
	 */
	void submit(String paramString1, String paramString2, String paramString3, Callback<DownloadResult> paramCallback);
	void reset();
	void requestAd(RewardClaim paramRewardClaim, Callback<Boolean> paramCallback);
}
