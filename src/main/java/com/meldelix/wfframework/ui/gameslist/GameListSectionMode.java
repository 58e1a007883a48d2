/*
 * Section modes for the game list, returned by GameListDataSource.getSortMode.
 */
package com.meldelix.wfframework.ui.gameslist;

public enum GameListSectionMode
{
	None,
	
	WithinYourTurn,
	
	FirstCell,
}
