/*
 * What follows: another move in this game, or a new game.
 */
package com.meldelix.words_intl.ui.game;

enum NextGameAction {
	NextMove,
	NewGame;
}
