/*
 * Adapts either a bare opponent name or a User to the UserProfile interface. The given label is
 * reported through getLocale, and the index through getLevel.
 */
package com.meldelix.wfframework.model;

import java.util.Date;

public final class GameSummary implements UserProfile {
	private String opponentName;
	private String label;
	private User game;
	private int index;

	public GameSummary(String opponentName, String label) {
		this.opponentName = opponentName;
		this.label = label;
		// -1 marks a summary without a User.
		this.index = -1;
	}

	public GameSummary(User game, String label, int index) {
		this.opponentName = game.getPreferredName();
		this.label = label;
		this.game = game;
		this.index = index;
	}

	@Override
	public final boolean isNew() {
		return false;
	}

	@Override
	public final long getXp() { return 0L; }

	@Override
	public final String getDisplayName() {
		return opponentName;
	}

	@Override
	public final int getLevel() {
		return index;
	}

	@Override
	public final String getLocale() {
		return label;
	}

	/**
	 * Without a User this gives -1, and getLastActiveDate gives null. With a User they give the
	 * user's ID and last game active date.
	 */
	@Override
	public final long getCoin() {
		return game != null ? game.getId() : -1L;
	}

	@Override
	public final Date getLastActiveDate() {
		return game != null ? game.getLastGameActiveDate() : null;
	}
}
