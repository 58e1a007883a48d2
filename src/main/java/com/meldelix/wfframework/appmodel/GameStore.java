/*
 * Contract for a game store that is initialised with a Context, reports readiness and per-name
 * counts, and answers sync requests through a Callback.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.model.NamedCount;

import java.util.List;

public interface GameStore {

	void init(Context context);

	void requestSync(String pollType, long gameId, Callback<Boolean> callback);

	boolean hasGame(String gameId);

	int getCount(String gameName);

	boolean isReady();

	List<NamedCount> getGames();
}
