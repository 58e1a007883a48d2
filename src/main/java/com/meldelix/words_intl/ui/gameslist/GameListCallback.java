/*
 * Host callbacks that open help, the game list or settings and report a closed menu, plus dialog
 * registration.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public abstract interface GameListCallback
  extends DialogRegistrar
{
  public abstract void openHelp(int[] paramArrayOfInt);
  
  public abstract void openGameList();
  
  public abstract void openSettings();
  
  public abstract void onMenuClosed();
}
