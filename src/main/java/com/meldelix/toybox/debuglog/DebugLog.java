package com.meldelix.toybox.debuglog;

import java.util.List;

/**
 * Debug Log
 *
 */
	
public interface DebugLog {

	/**
	 * Add the entry
	 * 
	 * @param entry the debug message to add
	 */
	void add(String entry);

    /**
     * Adds the entry with stack trace.
     *
     * @param stackEntry the debug message to add with stack trace
     */
    void addWithStackTrace(String stackEntry);

	/**
	 * @return the entry count
	 */
	int size();	
	
	/**
	 * @return the entries
	 */
	List<String> getEntries();

	/**
	 * Add device info to DebugLog.
	 */
	void logDeviceInfo();
}
