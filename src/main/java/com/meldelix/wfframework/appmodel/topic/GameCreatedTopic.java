/*
 * Topic with the fixed name message-topic-game-created, holding the Game it was built with.
 */
package com.meldelix.wfframework.appmodel.topic;

import com.meldelix.wfframework.model.Game;

public final class GameCreatedTopic extends Topic {

	private final Game event;
	
	public GameCreatedTopic(Game event) {
		super("message-topic-game-created");
		this.event = event;

	}
	
}
