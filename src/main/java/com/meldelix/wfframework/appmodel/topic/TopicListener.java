package com.meldelix.wfframework.appmodel.topic;

/**
 * Receives topics published on the EventBus. The bus holds listeners weakly,
 * so a strong reference must be kept while subscribed.
 * */
public interface TopicListener {

	/**
	 * Called on the bus's executor thread, never on the publishing thread.
	 */
	void onTopic(Topic topic);
	
}
