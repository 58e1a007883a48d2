/*
 * Fixed set of navigation-menu entries, each pairing an icon resource key with a string resource
 * id for its title, in this declaration order.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.NavigationImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.words_intl.R;

public enum MenuOption
{
  Games(NavigationImages.Games, R.string.txt_menu_option_games),
  News(NavigationImages.News, R.string.txt_menu_option_news),
  Friends(NavigationImages.Friends, R.string.txt_menu_option_friends),
  Settings(NavigationImages.Settings, R.string.txt_menu_option_settings),
  Help(NavigationImages.Help, R.string.txt_menu_option_help),
  Cancel(NavigationImages.Cancel, R.string.txt_menu_option_cancel);
  
  /**
   * Both fields are set once by the constructor and never reassigned, so every entry's icon and
   * title stay constant.
   */
  private ResourceKey icon;
  private int titleResId;
  
  private MenuOption(ResourceKey paramResourceKey, int paramInt)
  {
    this.icon = paramResourceKey;
    this.titleResId = paramInt;
  }
  
  public final ResourceKey getIcon()
  {
    return this.icon;
  }
  
  public final int getTitleResId()
  {
    return this.titleResId;
  }
}
