/*
 * Publisher constants for the game list, including a NONE value.
 */
package com.meldelix.wfframework.ui.gameslist;

public enum GameListPublisher
{
	NONE,
	RENTAVIK,
	MELDELIX,
}
