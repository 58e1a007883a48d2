package com.meldelix.words_intl.ui.gameslist;

/**
 * Position-indexed source of menu row count, icon resource id, title and optional badge text.
 */
public abstract interface MenuOptionProvider
{
  public abstract int getCount();
  
  public abstract int getIconResId(int paramInt);
  
  public abstract String getTitle(int paramInt);
  
  public abstract String getBadgeText(int paramInt);
}
