/*
 * Two public static switches, both true until some code assigns them.
 */
package com.meldelix.wfframework;

public final class FeatureFlags
{
	public static boolean debugEnabled = true;
	public static boolean loggingEnabled = true;
}
