/*
 * GameTopic fixed to message-topic-submit-move-error that adds a Move; getGame() returns the
 * inherited ErrorCode and getGame2() returns the Move.
 */
package com.meldelix.wfframework.appmodel.topic;

import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Move;

public final class MoveErrorTopic extends GameTopic {

	private final Move game;

	public MoveErrorTopic(Move game, ErrorCode errorCode, String payload) {
		super("message-topic-submit-move-error", errorCode, payload);
		this.game = game;
	}
	
	public final Move getGame2() {
		return game;
	}
	
}
