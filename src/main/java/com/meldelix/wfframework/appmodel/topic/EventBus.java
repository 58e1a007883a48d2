package com.meldelix.wfframework.appmodel.topic;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Process-wide singleton. Listeners are grouped per topic name. Delivery runs on one background
 * thread, so listeners are called one at a time, in publish order.
 */
public class EventBus {

	private static final EventBus instance = new EventBus();
	public static final EventBus getInstance() {
		return instance;
	}
	
	private static final String TAG = EventBus.class.getSimpleName();

	/**
	 * Guarded by its own monitor. It is package-visible because NotifyTask reads it directly.
	 * Inner maps hold listeners weakly, and the Boolean is only a placeholder.
	 */
	Map<String, WeakHashMap<TopicListener, Boolean>> listeners = new HashMap<String, WeakHashMap<TopicListener, Boolean>>();

	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private EventBus() {
	}

	/**
	 * Subscribes to the given topic. If the listener is already subscribed for
	 * the topic, nothing happens. Subscriptions are automatically removed if
	 * there are no hard references to the listener.
	 */
	public final void subscribe(String topicName, TopicListener listener) {
		if (topicName == null || listener == null) {
			throw new IllegalArgumentException();
		}

		synchronized (listeners) {
			WeakHashMap<TopicListener, Boolean> map = listeners.get(topicName);
			// A topic's map is created on first subscribe and is never removed, even when it
			// becomes empty.
			if (map == null) {
				map = new WeakHashMap<TopicListener, Boolean>();
				listeners.put(topicName, map);
			} else {
				if (map.containsKey(listener)) {
					return;
				}
			}
			map.put(listener, true);
		}

	}

	/**
	 * A null element throws from the single-topic overload after the earlier elements are already
	 * subscribed.
	 */
	public final void subscribe(String[] topicName, TopicListener listener) {
		if (topicName == null || topicName.length == 0 || listener == null) {
			throw new IllegalArgumentException();
		}

		for (int x = 0; x < topicName.length; x++) {
			subscribe(topicName[x], listener);
		}
	}

	/**
	 * A null listener is passed through to remove, so nothing is thrown. Empty topic maps remain.
	 */
	public final void unsubscribeAll(TopicListener listener) {
		synchronized (listeners) {
			for (WeakHashMap<TopicListener, Boolean> l : listeners.values()) {
				l.remove(listener);
			}
		}
	}

	/**
	 * Removes the given listener from the given topic.
	 */
	public final void unsubscribe(String topicName, TopicListener listener) {
		if (topicName == null || listener == null) {
			throw new IllegalArgumentException();
		}

		synchronized (listeners) {
			WeakHashMap<TopicListener, Boolean> map = listeners.get(topicName);
			if (map != null) {
				map.remove(listener);
			}
		}
	}

	/**
	 * Publishes the given topic asynchronously. Subscribers are notified on the
	 * bus's executor thread.
	 */
	public final void publish(Topic topic) {
		if (topic == null || topic.getTopicName() == null) {
			return;
		}

		synchronized (listeners) {
			// Publishing to a name that never had a subscriber is dropped without queuing a task.
			if (!listeners.containsKey(topic.getTopicName())) {
				return;
			}
		}

		// Listeners are looked up again when the task runs, so subscription changes made in
		// between take effect.
		executor.submit(new NotifyTask(this, topic));

	}
}
