/*
 * Lists the reasons a refresh can start: timer, empty database, game or load.
 */
package com.meldelix.wfframework.model;

public enum RefreshTrigger {
	Timer,
	EmptyDB,
	Game,
	Load
}
