/*
 * Bundles the result of one sync: games, moves, a user, a label-to-count map and three more typed
 * lists. Each is stored as given and exposed through a getter.
 */
package com.meldelix.wfframework.model;

import java.util.List;
import java.util.Map;

public final class SyncPayload {
	private List<Game> games;
	private List<Move> moves;
	private List<ChatMessage> friends;
	private User user;
	private List<GameInfo> rewards;
	private List<LocalNotification> leaderboards;
	/**
	 * Only labelCounts is declared final, but no member here reassigns any field after
	 * construction.
	 */
	private final Map<String, Integer> labelCounts;

	public SyncPayload(List<Game> games, List<Move> moves, List<ChatMessage> friends, User user,
		List<GameInfo> rewards, List<LocalNotification> leaderboards, Map<String, Integer> labelCounts) {
		this.games = games;
		this.moves = moves;
		this.friends = friends;
		this.user = user;
		this.rewards = rewards;
		this.leaderboards = leaderboards;
		this.labelCounts = labelCounts;
	}

	public final List<Game> getGames() {
		return this.games;
	}

	public final List<Move> getMoves() {
		return this.moves;
	}

	public final List<ChatMessage> getFriends() {
		return this.friends;
	}

	public final User getUser() {
		return this.user;
	}

	public final List<GameInfo> getRewards() {
		return this.rewards;
	}

	public final List<LocalNotification> getLeaderboards() {
		return this.leaderboards;
	}

	public final Map<String, Integer> getLabelCounts() {
		return this.labelCounts;
	}
}
