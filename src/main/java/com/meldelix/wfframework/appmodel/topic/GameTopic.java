/*
 * Topic that pairs an ErrorCode, held in the field named game, with a String payload under a
 * caller-chosen name.
 */
package com.meldelix.wfframework.appmodel.topic;

import com.meldelix.wfframework.appmodel.ErrorCode;

public class GameTopic extends Topic {

	private ErrorCode game;
	private String payload;
	
	public GameTopic(String topicName, ErrorCode game, String payload) {
		super(topicName);
		this.game = game;
		this.payload = payload;
	}

	public final ErrorCode getGame() {
		return game;
	}
	
	
	public final String getPayload() {
		return payload;
	}

}
