/*
 * Menu fragment that always allows Games and Settings and defers every other option to the base
 * rule.
 */
package com.meldelix.words_intl.ui.gameslist;

public class WordsMenuFragment
  extends MenuFragment
{
  public final boolean isAllowed(MenuOption paramMenuOption)
  {
    return (paramMenuOption != MenuOption.Games) && (paramMenuOption != MenuOption.Settings) ? super.isAllowed(paramMenuOption) : true;
  }
}
