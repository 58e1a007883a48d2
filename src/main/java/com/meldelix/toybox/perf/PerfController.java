package com.meldelix.toybox.perf;

import android.content.Context;

/**
 * Controller interface for performance features.
 * 
 */
public interface PerfController {
    /**
     * @see  PerfManager#beginScope()
     */
	void beginScope();

    /**
     * @see  PerfManager#endScope()
     */
    void endScope();

    /**
     * @see  PerfManager#loadUid(Context)
     */
    void loadUid(Context context);
	
    /**
     * @see  PerfManager#getTxBytes()
     */
    long getTxBytes();
    
    /**
     * @see  PerfManager#getRxBytes()
     */
    long getRxBytes();
	
	/**
	 * @see  PerfManager#registerSessions
	 */
	void registerSessions(NetworkPerfTracker provider);

	/**
	 * @see  PerfManager#registerEvents
	 */
	void registerEvents(PerfTracker provider);

	/**
	 * @see  PerfManager#recordTraffic
	 */
	void recordTraffic(long last, long sent, long received);

	/**
	 * @see  PerfManager#dispatchEvent
	 */
	void dispatchEvent(Context context, int key);

	/**
	 * @see  PerfManager#dispatchKeyValue
	 */
	void dispatchKeyValue(Context context, int key, Object k, Object v);

    /**
     * @see  PerfManager#dispatchTraffic
     */
	void dispatchTraffic(Context context, int key, long received, long sent, long duration);

    /**
     * @see  PerfManager#setActive
     */
	void setActive(int key, boolean active);

	/**
	 * @see  PerfManager#isActive
	 */
	boolean isActive(int key);

	/**
	 * @see  PerfManager#tickEvent
	 */
	void tickEvent(int key);
}
