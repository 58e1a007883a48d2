package com.meldelix.toybox.perf;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class to collect performance counters.  Performance counters tick while they are
 * active; when the manager's outermost scope ends they are reported and reset.
 * 
 * @see  PerfManager
 * @see  PerfCounter
 * @see  PerfSession
 */
public abstract class PerfTracker {
	/**
	 * Counted apart from the session ids in NetworkPerfTracker. Static and shared by all
	 * subclasses, and never reset.
	 */
	private static int idCounter = 0;
	
	/**
	 * Allocates the event ids before the events are added.
	 */
	protected abstract void prepareEvents();
	
	/**
	 * Provides a method for adding events to the manager.  Clients should implement this method
	 * to add instances of their subclassed counter implementations.  Event ids are provided with
	 * the protected allocateId() method.
	 * 
	 * @param  events  The list of events to be added to the manager.
	 */
	protected abstract void addEvents(List<PerfCounter> events);

	protected static final int allocateId() {
		return idCounter++;
	}
	
	/**
	 * Ids are allocated by prepareEvents() before addEvents() reads them. PerfManager stores each
	 * counter at index getKey().
	 */
	public final List<PerfCounter> collectEvents() {
		prepareEvents();
		
		List<PerfCounter> events = new ArrayList<PerfCounter>();
		addEvents(events);
		return events;
	}
}
