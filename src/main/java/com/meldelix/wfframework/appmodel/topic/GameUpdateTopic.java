/*
 * Topic carrying one GameModel reference under a caller-chosen name for bus listeners.
 */
package com.meldelix.wfframework.appmodel.topic;

import com.meldelix.wfframework.appmodel.GameModel;

public final class GameUpdateTopic extends Topic {

	private final GameModel game;
	
	public GameUpdateTopic(String topicName, GameModel game) {
		super(topicName);
		this.game = game;
	}

	public final GameModel getGame() {
		return game;
	}
	
}
