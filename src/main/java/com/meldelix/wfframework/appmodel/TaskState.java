/*
 * States a BackgroundTask moves through: WAITING, RUNNING, then FINISHED or FAILED.
 */
package com.meldelix.wfframework.appmodel;

public enum TaskState {
	WAITING, 
	RUNNING, 
	FINISHED, 
	FAILED;
}
