/*
 * Topic carrying one Move under a caller-chosen name; getGame() returns that Move.
 */
package com.meldelix.wfframework.appmodel.topic;

import com.meldelix.wfframework.model.Move;

public final class MoveTopic extends Topic {

	private final Move game;

	public MoveTopic(String topicName, Move game) {
		super(topicName);
		this.game = game;
	}

	public final Move getGame() {
		return game;
	}

}
