/*
 * Carries sets of game ids and a map from game id to GameOutcome, plus a synced flag, under a
 * topic name chosen by the caller.
 */
package com.meldelix.wfframework.appmodel.topic;

import com.meldelix.wfframework.appmodel.GameOutcome;

import java.util.Map;
import java.util.Set;

public final class GameSyncTopic extends Topic {

	private final Set<Long> ids;
	private final Set<Long> otherIds;
	private final Set<Long> completedIds;
	private final Map<Long, GameOutcome> results;
	private final Set<Long> resignedIds;
	private final Set<Long> pendingIds;
	private final boolean synced;

	/**
	 * The order of the arguments is ids, otherIds, pendingIds, completedIds, results, resignedIds,
	 * synced; pendingIds comes before completedIds, which differs from the order of the fields.
	 */
	public GameSyncTopic(String topicName, Set<Long> ids, Set<Long> otherIds, Set<Long> pendingIds, Set<Long> completedIds, Map<Long, GameOutcome> results, Set<Long> resignedIds,
			boolean synced) {
		super(topicName);
		// The collections are stored as passed and the getters return them as they are, so the
		// publisher and the listeners share the same instances.
		this.ids = ids;
		this.otherIds = otherIds;
		this.pendingIds = pendingIds;
		this.completedIds = completedIds;
		this.results = results;
		this.resignedIds = resignedIds;
		this.synced = synced;
	}

	public final Set<Long> getIds() {
		return ids;
	}

	public final Set<Long> getOtherIds() {
		return otherIds;
	}

	public final Set<Long> getPendingIds() {
		return pendingIds;
	}

	public final Set<Long> getCompletedIds() {
		return completedIds;
	}

	public final Map<Long, GameOutcome> getResults() {
		return results;
	}

	public final Set<Long> getResignedIds() {
		return resignedIds;
	}

	public final boolean isSynced() {
		return synced;
	}
}
