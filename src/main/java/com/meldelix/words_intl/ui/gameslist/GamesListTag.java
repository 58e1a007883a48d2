/*
 * Empty marker interface; it declares no members of its own.
 */
package com.meldelix.words_intl.ui.gameslist;

public interface GamesListTag {
}
