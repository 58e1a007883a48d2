/*
 * Words-specific game list built on the framework GameListView. hasCustomDialog picks at most one
 * special cell and stores the choice in cellMode; onSpecialCellShown, hasSpecialCell,
 * onCustomDialogClick and getCellMode all read that stored mode, so hasCustomDialog must run first
 * for the current promo card. loadDashboard builds two preview cells from the player model, and
 * the adapter from createAdapter inflates the celebrity banner itself. The view also sets tiled
 * backgrounds, withholds ads once the profile state is ready, and gates social media, inline moves
 * and the weekly leaderboard on config flags.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.model.GameInfo;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.ui.gameslist.GameListAdapter2;
import com.meldelix.wfframework.ui.gameslist.GameListCellType;
import com.meldelix.wfframework.ui.gameslist.GameListView;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.suggestions.ProfileState;
import com.meldelix.words_intl.suggestions.WeeklyLeaderboardState;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WordsGameListView
  extends GameListView
{
  /**
   * Null until the first loadDashboard call, so getViews returns null before then; rebuilt
   * on every call.
   */
  private List<View> customCells;
  // 0: none, 1: suggested user, 2: celebrity banner, 3: game creation limit
  private int cellMode = 0;
  
  public WordsGameListView(Context paramContext)
  {
    super(paramContext);
    setupBackgrounds();
  }
  
  public WordsGameListView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setupBackgrounds();
  }
  
  public WordsGameListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    setupBackgrounds();
  }
  
  /**
   * Called from every constructor after super; a missing view is skipped, and an out-of-memory
   * error while decoding leaves that image unset instead of failing construction.
   */
  private void setupBackgrounds()
  {
    RelativeLayout localRelativeLayout = (RelativeLayout)findViewById(R.id.content_list_background);
    if (localRelativeLayout != null) {
      try
      {
        localRelativeLayout.setBackgroundResource(R.drawable.default_app_bg_tiled);
      }
      catch (OutOfMemoryError localOutOfMemoryError1) {}
    }
    ImageView localImageView = (ImageView)findViewById(R.id.splashLogo);
    if (localImageView != null) {
      try
      {
        localImageView.setImageResource(R.drawable.wffwk_splash_meldelix_logo);
      }
      catch (OutOfMemoryError localOutOfMemoryError2) {}
    }
  }
  
  public final GameListAdapter2 createAdapter()
  {
    return new GameListAdapter2(getContext())
    {
      // The celebrity banner's cell type has no framework layout (it carries 0): Words draws it.
      protected View createRowView(int position, View view, ViewGroup parent, GameListCellType cellType, ViewGroup recycledView)
      {
        if (cellType == GameListCellType.CelebrityBanner) {
          return LayoutInflater.from(getContext()).inflate(R.layout.wwf_celeb_banner, recycledView);
        }
        return super.createRowView(position, view, parent, cellType, recycledView);
      }
    };
  }
  
  public final void loadDashboard()
  {
    // The list object is created once and then reused, so a list previously returned by getViews
    // changes when this runs again.
    if (this.customCells == null) {
      this.customCells = new ArrayList();
    }
    this.customCells.clear();
    List localList = com.meldelix.wfframework.ServiceLocator.getPlayerModel().getEntries();
    int i;
    if (localList != null) {
      i = localList.size();
    } else {
      i = 0;
    }
    // There are always exactly two cells: with one game entry, the first is that game's cell and
    // the second a loading cell; with a null or empty list, both are loading cells.
    this.customCells.add((localList != null) && (i > 0) ? createGameCell((GameInfo)localList.get(0)) : createLoadingCell());
    this.customCells.add((localList != null) && (i > 1) ? createGameCell((GameInfo)localList.get(1)) : createLoadingCell());
  }
  
  public final List<View> getViews()
  {
    return this.customCells;
  }
  
  protected final boolean hasCustomDialog(PromoCard paramPromoCard)
  {
    // Defaults to true, and only the branch with no qualifying new user sets it to false, so modes
    // 2 and 3 always report a custom dialog.
    boolean bool1 = true;
    // Reset first so that a mode from an earlier call never carries over.
    this.cellMode = 0;
    // Priority order: celebrity banner (event enabled and not a tablet), then creation limit while
    // the data source is loading, then a suggested new user.
    if ((ServiceLocator.getEventBus().isEnabled("celeb_tournament")) && (!com.meldelix.wfframework.ServiceLocator.isTablet()))
    {
      this.cellMode = 2;
    }
    else if (getDataSource().isLoading())
    {
      this.cellMode = 3;
    }
    else
    {
      boolean bool2 = false;
      // Outside variant B no user is ever suggested, so the result is false with mode 0.
      if (WordsAppConfig.isSuggestedFriendsVariantB())
      {
        // these promo cards take precedence over the suggested user cell
        boolean bool3 = false;
        if (paramPromoCard != null) {
          switch (paramPromoCard.getType())
          {
          case XPROMO_OFFER: 
          case XPROMO_REWARD: 
          case OLD_VERSION: 
          case OLD_OS_VERSION: 
          case MERGE_FAILURE: 
          case SURVEY: 
          case FACEBOOK_CONNCTED: 
            bool3 = true;
            break;
          default: 
            break;
          }
        }
        if (!bool3)
        {
          // A single new user anywhere in the list is enough; a null list counts as none.
          List localList = getDataSource().getUsers();
          if (localList != null)
          {
            Iterator localIterator = localList.iterator();
            while (localIterator.hasNext()) {
              if (((UserProfile)localIterator.next()).isNew())
              {
                bool2 = true;
                break;
              }
            }
          }
        }
      }
      if (bool2) {
        this.cellMode = 1;
      } else {
        bool1 = false;
      }
    }
    return bool1;
  }
  
  protected final void onSpecialCellShown()
  {
    if (this.cellMode == 2)
    {
      // Every mode uses the first-left-tab background; only the celebrity banner records an
      // analytics view event.
      addCell(GameListCellType.CelebrityBanner, MenuCellImages.MenuCellBackground_FirstLeftTab);
      ServiceLocator.getAnalytics().countEvent("flows", "gamelist_custom_cell", "celeb_challenge", null, "viewed", "1", null);
    }
    else if (this.cellMode == 3)
    {
      addCell(GameListCellType.GameCreationLimit, MenuCellImages.MenuCellBackground_FirstLeftTab);
    }
    else
    {
      addCell(GameListCellType.CustomDialogHeader, MenuCellImages.MenuCellBackground_FirstLeftTab);
    }
  }
  
  public final boolean hasSpecialCell()
  {
    return this.cellMode != 0;
  }
  
  protected final void onCustomDialogClick()
  {
    // Clicks do nothing unless the suggested-user mode is active.
    if (this.cellMode == 1)
    {
      ServiceLocator.getAnalytics().countEvent("flows", "gamelist_custom_cell", "social_matchmaking_marketing", null, null, null, null);
      List localList = getDataSource().getUsers();
      if (localList != null)
      {
        Iterator localIterator = localList.iterator();
        UserProfile localUserProfile;
        // Finds the first new user in list order and opens that user's details; when no user is
        // new, the loop returns without opening anything.
        do
        {
          if (!localIterator.hasNext()) {
            return;
          }
          localUserProfile = (UserProfile)localIterator.next();
        } while (!localUserProfile.isNew());
        getCallbacks().showGameDetails(this, localUserProfile);
      }
    }
  }
  
  public final void hideLoadingOverlay()
  {
    super.hideLoadingOverlay();
    RelativeLayout localRelativeLayout = (RelativeLayout)findViewById(R.id.loading);
    try
    {
      localRelativeLayout.setBackgroundResource(R.drawable.default_app_bg_tiled);
    }
    catch (OutOfMemoryError localOutOfMemoryError1) {}
    // The tiled drawable is taken to be a layer list whose first layer is a bitmap. mutate gives
    // this view its own drawable state, so setting repeat tiling in X and Y does not alter other
    // users of the same resource.
    LayerDrawable localLayerDrawable = (LayerDrawable)localRelativeLayout.getBackground();
    if (localLayerDrawable != null)
    {
      BitmapDrawable localBitmapDrawable = (BitmapDrawable)localLayerDrawable.getDrawable(0);
      localBitmapDrawable.mutate();
      localBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
  }
  
  public final boolean canShowAds()
  {
    boolean bool;
    // The settings model is cast to ProfileState, and once it is ready ads are withheld outright;
    // otherwise the base rule decides.
    if (((ProfileState)com.meldelix.wfframework.ServiceLocator.getSettingsModel()).isReady()) {
      bool = false;
    } else {
      bool = super.canShowAds();
    }
    return bool;
  }
  
  public final int getCellMode()
  {
    return this.cellMode;
  }
  
  public final boolean isSocialMediaEnabled()
  {
    // Social media shows unless the hide_dashboard event is enabled.
    return !ServiceLocator.getEventBus().isEnabled("hide_dashboard");
  }
  
  public final boolean isInlineMode()
  {
    return WordsAppConfig.isMovesListEnabled();
  }
  
  public final boolean isLeaderboardEnabled()
  {
    // findIndexByName returns Integer.MAX_VALUE when there is no entry for the weekly metric
    // key.
    return findIndexByName(WeeklyLeaderboardState.leaderboardMetricKey()) != Integer.MAX_VALUE;
  }
}
