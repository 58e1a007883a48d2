package com.meldelix.words_intl.ui.gameslist;

/**
 * Decides for each MenuOption whether it is shown and what badge it carries.
 */
public abstract interface MenuOptionFilter
{
  public abstract boolean isAllowed(MenuOption paramMenuOption);
  
  public abstract String getBadgeText(MenuOption paramMenuOption);
}
