package com.meldelix.words_intl.ui.gameslist;

/**
 * Receives the chosen MenuOption together with an int array.
 */
public abstract interface MenuSelectionListener
{
  public abstract void onMenuOptionSelected(MenuOption paramMenuOption, int[] paramArrayOfInt);
}
