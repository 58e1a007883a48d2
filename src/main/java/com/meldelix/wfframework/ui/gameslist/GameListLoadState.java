/*
 * Package-private load phases: an initial pair and a click pair, each loading then loaded.
 */
package com.meldelix.wfframework.ui.gameslist;

enum GameListLoadState
{
	InitialLoading,
	InitialLoaded,
	ClickLoading,
	ClickLoaded
}
