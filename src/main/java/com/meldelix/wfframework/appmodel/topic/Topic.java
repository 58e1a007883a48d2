/*
 * Base type for bus events: EventBus uses the topic name to pick the subscribers.
 */
package com.meldelix.wfframework.appmodel.topic;

public class Topic {

	private final String topic;

	public Topic(String topic) {
		this.topic = topic;
	}

	public final String getTopicName() {
		return topic;
	}
}
