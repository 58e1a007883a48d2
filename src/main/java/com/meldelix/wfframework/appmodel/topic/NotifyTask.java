/*
 * Runnable that EventBus submits to its single executor; it looks up the listener map for the
 * topic and calls onTopic on each listener, one after another, on that executor thread.
 */
package com.meldelix.wfframework.appmodel.topic;

import java.util.WeakHashMap;

final class NotifyTask implements Runnable {


	private final Topic topic;
	final EventBus bus;

	public NotifyTask(EventBus bus, Topic topic) {
		this.bus = bus;
		this.topic = topic;
	}

	@Override
	public final void run() {

		if (topic != null && bus.listeners != null) {

			WeakHashMap<TopicListener, Boolean> set = null;

			synchronized (bus.listeners) {
				// The lock covers only this lookup, so the listeners run while the bus lock is not
				// held.
				set = bus.listeners.get(topic.getTopicName());
			}

			if (set != null) {
				for (TopicListener l : set.keySet()) {
					l.onTopic(topic);
				}
			}
		}

	}

}
