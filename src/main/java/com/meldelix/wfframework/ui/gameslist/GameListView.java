/*
 * Runs the game list screen. It inflates a layout with a header, a news ticker, a pull-to-refresh
 * list and an ad slot, and gives itself to the list adapter as both model and listener.
 * rebuildCells walks the data source and appends row types to cellTypes, with matching backgrounds
 * in cellBackgrounds, and records where each game section and the suggested-friends block start.
 * getRowAt, getIconAt, getGameAt and getUserAt later read those lists and indexes back for the
 * adapter and the click handler. Row clicks and header buttons go to the GameListController set
 * through setCallbacks. setDataSource must be called before rebuildCells or any getter that reads
 * dataSource.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.mobileads.BannerContainer;
import com.meldelix.sdk.mobileads.MobileAdManager;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.toybox.analytics.EventBuilder;
import com.meldelix.toybox.analytics.EventType;
import com.meldelix.toybox.ads.AdConfig;
import com.meldelix.toybox.ads.AdListener;
import com.meldelix.toybox.ads.AdParam;
import com.meldelix.toybox.ads.rentavik.RentavikAdConfig;
import com.meldelix.toybox.ads.ui.AdView;
import com.meldelix.toybox.ads.meldelix.MeldelixAdConfig;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.patcher.Patcher;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.FeatureFlags;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.MainMenuImages;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.SdkCompat;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ViewIds2;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.TaskState;
import com.meldelix.wfframework.listing.Bootstrap;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameInfo;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.model.PromoType;
import com.meldelix.wfframework.model.RankedItem;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.perf.PerfTimerIds;
import com.meldelix.wfframework.ui.general.ActivityHeader;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.newsticker.NewsTickerListener;
import com.meldelix.wfframework.ui.newsticker.NewsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * initViews passes this view to the adapter as both its model and its listener, so the interface
 * methods below are what the adapter calls to get rows, games and clicks.
 */
public class GameListView extends RelativeLayout implements GameListController2, GameListListener2{

    /**
     * Tag for the error logs written by updateAd and getUserAt.
     */
    private static final String LOG_TAG = GameListView.class.getSimpleName();

    /**
     * Receives user actions. Many handlers check it for null, but onBackPressed,
     * onCopyrightClicked, onSupportClicked, onFacebookClicked, onDeleteGame, onGameDeclined, the
     * ticker's onLoadFinished, the pull-to-refresh handler and hideLoadingOverlay call it
     * directly, so those need it set.
     */
    GameListController callbacks;
    /**
     * Supplies games, labels, friends and counts. It is assigned by setDataSource and read by
     * rebuildCells and by most model getters, and only some of those getters guard against null.
     */
    GameListDataSource dataSource;

    ActivityHeader header;
    Button closeNewsButton;
    NewsView newsView;
    PullToRefreshListView listView;
    /**
     * FrameLayout that holds the current banner. Its visibility is changed by pauseAd, resumeAd,
     * clearAd and the loaded-ad height check.
     */
    ViewGroup adContainer;

    /**
     * The banner currently placed in adContainer, either a BannerContainer or an AdView. It is
     * null when no banner exists, and clearAd removes it before a new one is created.
     */
    private ViewGroup adView;

    GameListAdapter2 adapter = null;

    /**
     * Records whose banner is currently shown. updateAd compares it with the configured AdConfig
     * type and rebuilds the banner only when they differ.
     */
    protected GameListPublisher adType = GameListPublisher.NONE;
    
    /**
     * Row type for each list position. rebuildCells rebuilds it from scratch, and getRowAt,
     * getTotalCount and containsCell read it.
     */
    private List<GameListCellType> cellTypes = new ArrayList<GameListCellType>();
    /**
     * Background for each row, kept index-aligned with cellTypes because addCell is the only place
     * that appends to either list. A null entry means the row has no menu-cell background.
     */
    private List<MenuCellImages> cellBackgrounds = new ArrayList<MenuCellImages>();

    /**
     * Dashboard cells produced by cellLoader on its background pass. The field is null until the
     * first run delivers a result, and getViews returns it as is.
     */
    List<View> loadedViews;
    /**
     * The last custom-cell promo type and xpromo id. rebuildCells compares against them so the
     * viewed event is sent only when one of them changes between rebuilds.
     */
    private PromoType lastPromoType;
    private String lastPromoText;

    /**
     * Section start positions within cellTypes, or -1 when the section is absent. getGameAt and
     * getUserAt subtract them to turn a list position into an offset within a data-source list.
     */
    private int yourMoveStartIndex = -1;
    private int suggestedFriendsStartIndex = -1;
    private int theirMoveStartIndex = -1;
    private int gameOverStartIndex = -1;
    /**
     * Set when a pull-to-refresh starts, so that showHeader does not also show the header spinner.
     * resetHeader clears it.
     */
    boolean suppressHeader;

    /**
     * Inflates a count cell in its busy state. The spinner is shown, and the action button is made
     * INVISIBLE so it still takes up layout space.
     */
    protected final View createLoadingCell(){

        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.cellLayout, null);
        ProgressBar progress = (ProgressBar) view.findViewById(ViewIds.progressBar);
        Button button = (Button) view.findViewById(ViewIds.actionButton);
        progress.setVisibility(View.VISIBLE);
        button.setVisibility(View.INVISIBLE);

        return view;
    }
    
    /**
     * Builds a label row for a dashboard slot. A click reports the same slot index to
     * onItemSelected.
     */
    private View createLabelCell(final int index) {
        View view = createCountCell(dataSource.getLabelAt(index), 0, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (callbacks != null) {
                    callbacks.onItemSelected(GameListView.this, index);
                }
            }
        });
        int indexValue = dataSource.getIndexFor(index);
        // A positive getIndexFor value is used as the resource for the action button background.
        // Zero or less leaves the layout's default.
        if (indexValue > 0) {
            UiHelper.setBackgroundFromResource(getContext(), view, ViewIds.actionButton, null, indexValue);
        }
        return view;
    }

    /**
     * Builds the dashboard views off the main thread and hands the list to onResult, which stores
     * it in loadedViews for getViews. The first two slots are always filled: with a game cell when
     * that many entries exist, otherwise with a loading cell. For example, one entry gives a game
     * cell followed by a loading cell.
     */
    private BackgroundTask<List<View>> cellLoader = new BackgroundTask<List<View>>() {
        @Override
        protected void onResult(final List<View> result) {
            loadedViews = result;
        }

        @Override
        protected List<View> doInBackground() {
            List<View> tmpViews = new ArrayList<View>();
    
            List<GameInfo> loadedGames = com.meldelix.wfframework.ServiceLocator.getPlayerModel().getEntries();
            // A null entry list is treated the same as an empty one.
            int gamesCount = loadedGames == null ? 0 : loadedGames.size();
            tmpViews.add(loadedGames == null || gamesCount <= 0 ? createLoadingCell() : createGameCell(loadedGames.get(0)));
            tmpViews.add(loadedGames == null || gamesCount <= 1 ? createLoadingCell() : createGameCell(loadedGames.get(1)));

            // On a tablet with no games, two more loading cells make four. With games, up to
            // two more game cells are added, so three games yield three views. On a phone, two
            // label cells make four views.
            if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
                if (loadedGames == null || gamesCount == 0) {
                    tmpViews.add(createLoadingCell());
                    tmpViews.add(createLoadingCell());
                }else {
                    if (gamesCount > 2) {
                        tmpViews.add(createGameCell(loadedGames.get(2)));    
                    }
                    if (gamesCount > 3) {
                        tmpViews.add(createGameCell(loadedGames.get(3)));    
                    }
                }
            } else {
                tmpViews.add(createLabelCell(0));
                tmpViews.add(createLabelCell(1));
            }
            return tmpViews;
        }
        
    };

    /**
     * Called from every constructor. It inflates gameList into this layout and wires the adapter,
     * list, news ticker, header and close button. The adapter gets its model, listener and image
     * loader before it is handed to listView.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.gameList, this);
        adapter = createAdapter();
        adapter.setModel(this);
        adapter.setListener(this);
        adapter.setImageLoader(bitmapLoadListener);

        listView = (PullToRefreshListView) findViewById(ViewIds.listView);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(adapter);
        // A pull gesture marks the header as suppressed and asks the controller to show its
        // loading state. getCallbacks() is not null-checked here.
        listView.setOnRefreshListener(new Refreshable() {

            @Override
            public void onComplete() {
                suppressHeader = true;
                getCallbacks().showLoading();
            } 
        });

        newsView = (NewsView) findViewById(ViewIds.newsView);
        newsView.setListener(newsTickerListener);
        
        final String playUrl = WFApplication.getNewsUrl(getContext());
        final String installUrl = WFApplication.getTickerUrl(getContext());
        newsView.setUrls(playUrl, installUrl);

        header = (ActivityHeader) findViewById(ViewIds.header);
        header.setProgressVisible(false);

        // The close-news button starts GONE. newsTickerListener shows it on onTickerShow and hides
        // it on onTickerHide.
        closeNewsButton = (Button) findViewById(ViewIds.closeNewsButton);
        closeNewsButton.setVisibility(View.GONE);
        closeNewsButton.setOnClickListener(closeNewsClickListener);
        // ARGB colour: alpha 0x88, about 53 percent opacity, over black.
        closeNewsButton.setBackgroundColor(0x88000000);

        header.setRightPanelVisible(true);
        header.setButtonClickListener(createGameClickListener);

        adContainer = (FrameLayout) findViewById(ViewIds.adContainer);

        // The splash logo image is replaced only when the app defines AppSplashScreenLogo;
        // otherwise the layout's own image stays.
        if(ResourceValues.getInstance().hasValue(AppImages.AppSplashScreenLogo)){
            ImageView splashLogo = (ImageView) findViewById(ViewIds.splashLogo);
            UiHelper.setImageFromResource(getContext(), splashLogo, AppImages.AppSplashScreenLogo);
            splashLogo.setAdjustViewBounds(true);
        }

        UiHelper.setImageFromResource(getContext(), header, ViewIds.createGameButton, 
                MainMenuImages.CreateGameBarButton);
    }

    /**
     * Factory for the list adapter, called once from initViews during construction. A subclass
     * override runs before that subclass's own field initializers, so it cannot rely on them.
     */
    public GameListAdapter2 createAdapter() {
        final GameListAdapter2 adapter = new GameListAdapter2(getContext());
        return adapter;
    }

    public final void rebuildCells(final boolean requiresUpdate){
        if (requiresUpdate) {
            // Pending games fill the your-move section, the snapshot fills the their-move section
            // and getGames fills the game-over section.
            final List<Game> yourMoves = dataSource.getPendingGames();
            final List<Game> theirMoves = dataSource.getGamesSnapshot();
            final List<Game> gameOvers = dataSource.getGames();
            boolean customDialogShown = false;

            // Passed to isEntryAvailable with slot numbers 1 to 4 to decide where each lobby
            // webview pair goes.
            GameList challengables = dataSource.getGameEntry(false, null);

            cellTypes.clear();
            cellBackgrounds.clear();

            // Reset so that a section missing this time cannot leave a stale start index for
            // getGameAt or getUserAt.
            yourMoveStartIndex = -1;
            suggestedFriendsStartIndex = -1;
            theirMoveStartIndex = -1;
            gameOverStartIndex = -1;

            // FirstCell mode puts the create-game header at the very top. WithinYourTurn mode
            // instead puts it inside the your-move section further down.
            if (dataSource.getSortMode() == GameListSectionMode.FirstCell) {
                addCell(GameListCellType.CreateGameHeader, null);
            }

            if (dataSource.isEntryAvailable(challengables, 1)) {
                addCell(GameListCellType.WebviewHeader, null);
                addCell(GameListCellType.GameLobbyWebView, null);
            }
            if (dataSource.isShowingNotice()) {
                if (isLeaderboardEnabled()) {
                    addCell(GameListCellType.LeaderboardHeader, null);
                    addCell(GameListCellType.Leaderboard, MenuCellImages.MenuCellBackground_OnlyLeftTab);
                }
            }

            addCell(GameListCellType.YourMoveHeader, null);

            // When user info exists and the subclass cannot show its own special cell, a
            // CustomDialogHeader row is added. In every branch that shows something,
            // customDialogShown becomes true, which changes the backgrounds of the rows that
            // follow in the your-move section.
            if(dataSource.getUserInfo() != null) {
                if(hasCustomDialog(dataSource.getUserInfo())) {
                    onSpecialCellShown();
                    customDialogShown = true;
                } else {
                    final PromoType newPromoType = dataSource.getUserInfo().getType();
                    // Stays empty when the promo has no action, so the equals comparison below has
                    // a non-null receiver.
                    String newPromoText = "";
                    if(dataSource.getUserInfo().getAction() != null)  {
                        newPromoText = dataSource.getUserInfo().getAction().getXpromoId();
                    }
                    
                    // Log our custom dialog metrics depending on the dialog type
                    if(newPromoType == PromoType.XPROMO_OFFER || newPromoType == PromoType.XPROMO_REWARD) {
                        // check both the statuses and the text shown
                        boolean freshLoad = newPromoType != lastPromoType;
                        // For example, the same XPROMO_OFFER type with a changed xpromo id sends
                        // one event, while an unchanged type and id pair sends none.
                        boolean textLoad = !newPromoText.equals(lastPromoText);
                        
                        if(freshLoad || textLoad) {
                            new EventBuilder(EventType.Count).setKingdom("flows").setPhylum("gamelist_custom_cell").setClassName("viewed").setFamily(newPromoText).send();
                        }
                    } 
                    
                    // Updated for every promo type, not only the two logged ones. Switching from
                    // another type back to an xpromo type therefore counts as a fresh load.
                    lastPromoType = newPromoType;
                    lastPromoText = newPromoText;

                    addCell(GameListCellType.CustomDialogHeader, MenuCellImages.MenuCellBackground_FirstLeftTab);
                    customDialogShown = true;
                }
            } else {
                if(hasCustomDialog(null)) {
                    onSpecialCellShown();
                    customDialogShown = true;
                }
            }

            if (dataSource.getSortMode() == GameListSectionMode.WithinYourTurn) {
                addCell(GameListCellType.CreateGameHeader, customDialogShown ? MenuCellImages.MenuCellBackground_Middle : MenuCellImages.MenuCellBackground_FirstLeftTab);
            }

            // The start index is the row count before the games are appended, so the first
            // your-move game sits exactly at this position.
            yourMoveStartIndex = getTotalCount();
            // The right tab is used (leftTab false) and the section stays open (closesGroup
            // false). disableTop is set when a custom cell or an in-section create header already
            // opened the group, so the first game then gets Middle instead of a first-tab
            // background.
            final int yourMoveCount = addGameCells(yourMoves, true, false, customDialogShown ? true : dataSource.getSortMode() == GameListSectionMode.WithinYourTurn);

            // An empty your-move section gets a filler row only outside WithinYourTurn mode. The
            // row is Welcome when there are no their-move games either, and WaitingForMoves
            // otherwise.
            if (yourMoveCount == 0) {
                if (dataSource.getSortMode() != GameListSectionMode.WithinYourTurn) {
                    addCell(theirMoves.isEmpty() ? GameListCellType.Welcome : GameListCellType.WaitingForMoves, customDialogShown ? MenuCellImages.MenuCellBackground_Middle : MenuCellImages.MenuCellBackground_FirstLeftTab);
                }
            }

            // Suggested friends need a network connection, the allowed flag and few games. The
            // start index is recorded even when the friend count turns out to be zero.
            if (FileUtils2.isNetworkAvailable(getContext())) {
                if (WFApplication.getInstance().isSuggestedFriendsAllowed() && WFApplication.hasFewGames()) {
                    suggestedFriendsStartIndex = getTotalCount();
                    final int numSuggestedFriends = dataSource.getFriendsCount();
                    for(int i = 0; i < numSuggestedFriends; ++i) {
                        if (isInlineMode()) {
                            addCell(GameListCellType.SuggestedFriendInline, MenuCellImages.MenuCellBackground_Middle);
                        } else {
                            addCell(GameListCellType.SuggestedFriend, MenuCellImages.MenuCellBackground_Middle);
                        }
                    }
                }
            }

            // A null recent-friends list triggers dataSource.refresh. The row itself depends only
            // on getPageSize: 1 adds the single variant, 3 adds the multi variant, and any other
            // size adds nothing.
            if (WFApplication.getInstance().isLonelyBonusAvailable()) {
                if (dataSource.getRecentFriends() == null) {
                    dataSource.refresh();
                }

                switch (dataSource.getPageSize()) {
                    case 1:addCell(GameListCellType.LonleyUXSingle, MenuCellImages.MenuCellBackground_Middle);
                        break;
                    case 3:addCell(GameListCellType.LonleyUXMulti, MenuCellImages.MenuCellBackground_Middle);
                        break;
                }
            }
            
            // The social row closes the your-move group. It takes the plain Last background unless
            // the dashboard row follows, which then carries DashboardLast.
            final MenuCellImages lastCellBackground = isSocialMediaEnabled() ? MenuCellImages.MenuCellBackground_SocialMedia : MenuCellImages.MenuCellBackground_Last;
            
            // Devices where supportsFroyo is false get the FacebookButton row instead of the
            // SocialMedia row.
            if (SdkCompat.supportsFroyo()) {
                addCell(GameListCellType.SocialMedia, lastCellBackground);    
            } else {
                addCell(GameListCellType.FacebookButton, lastCellBackground);
            }
            
            if (isSocialMediaEnabled()) {
                // Starts the background build of the views that getViews returns, before the
                // Dashboard row is added.
                loadDashboard();
                addCell(GameListCellType.Dashboard, MenuCellImages.MenuCellBackground_DashboardLast);
            }

            if (dataSource.isEntryAvailable(challengables, 2)) {
                addCell(GameListCellType.WebviewHeader, null);
                addCell(GameListCellType.GameLobbyWebView, null);
            }
            final int theirMovesCount;
            if(!theirMoves.isEmpty()) {
                addCell(GameListCellType.TheirMoveHeader, null);
                // Set after the header is added, so the start index points at the first their-move
                // game.
                theirMoveStartIndex = getTotalCount();
                // Their-move games use the right tab and close their group.
                theirMovesCount = addGameCells(theirMoves, false, true, false);
            }else{
                theirMovesCount = 0;
                theirMoveStartIndex = -1;
            }

            if (dataSource.isEntryAvailable(challengables, 3)) {
                addCell(GameListCellType.WebviewHeader, null);
                addCell(GameListCellType.GameLobbyWebView, null);
            }

            if(!gameOvers.isEmpty()) {
                addCell(GameListCellType.GameOverHeader, null);
                gameOverStartIndex = getTotalCount();
                // Game-over games use a left tab only when their-move games were listed. For
                // example, zero their-move games and two finished games give FirstRightTab, then
                // Last.
                addGameCells(gameOvers, theirMovesCount != 0, true, false);
            }else{
                gameOverStartIndex = -1;
            }

            if (dataSource.isEntryAvailable(challengables, 4)) {
                addCell(GameListCellType.WebviewHeader, null);
                addCell(GameListCellType.GameLobbyWebView, null);
            }
            // The bottom create-game row appears when no create-game header was added, or when the
            // data source reports more games. So at least one create-game entry is always in the
            // list.
            if (!containsCell(GameListCellType.CreateGameHeader) || dataSource.hasMoreGames()) {

                addCell(GameListCellType.CreateGame, null);
            }
            addCell(GameListCellType.Copyright, null);
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }else if(listView != null) {
            // Redraws the rows already on screen without touching cellTypes.
            listView.invalidateViews();
        }
    }

    /**
     * Runs Bootstrap.initialize on every call, then allows ads only while the session model is not
     * syncing. destroyAd, pauseAd, resumeAd and updateAd all consult it.
     */
    public boolean canShowAds() {
        
        Bootstrap.initialize();
        
        return !com.meldelix.wfframework.ServiceLocator.getSessionModel().isSyncing();
    }

    /**
     * Releases the banner through the API for its type. Unlike clearAd, it leaves adView, adType
     * and the container's child in place.
     */
    public final void destroyAd() {

        if(canShowAds() || adView != null) {
            if(adView != null) {
                if(adView instanceof BannerContainer) {
                    MobileAdManager.getInstance().destroyAdView((BannerContainer)adView);
                }
                if(adView instanceof AdView) {
                    ((AdView)adView).destroy();
                }
            }
        }
    }

    /**
     * An AdView is paused only while ads are allowed. A BannerContainer is handled by collapsing
     * adContainer instead, whatever canShowAds returns.
     */
    public final void pauseAd() {
        if(canShowAds() && adView != null && adView instanceof AdView) {
            ((AdView)adView).pause();
        }else if(adView instanceof BannerContainer) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes pauseAd: an AdView is resumed and asked to load again, and a BannerContainer's
     * container is shown again. Nothing happens while ads are not allowed or no banner exists.
     */
    public final void resumeAd() {
        if(canShowAds()) {
            if(adView != null) {
                if(adView instanceof AdView) {
                    AdView ad = (AdView) adView;
                    ad.resume();
                    ad.load();
                } else if(adView instanceof BannerContainer) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Matches the banner to the configured AdConfig type. When ads are not allowed, it clears any
     * banner and records NONE. Otherwise it creates a banner of the configured kind only when
     * adType differs, so repeated calls keep the existing banner. An unrecognised config type is
     * only logged, and the current banner stays.
     */
    public final void updateAd() {

        AdConfig adConfig = WFApplication.getAdConfig(getContext());
        if (!canShowAds()) {
            if (GameListPublisher.NONE != adType) {
                clearAd();
            }
            adType = GameListPublisher.NONE;
        } else if (adConfig instanceof MeldelixAdConfig) {
            if (GameListPublisher.MELDELIX != adType) {
                clearAd();
                // adType becomes MELDELIX only once a container is created, which needs an
                // initialized MobileAdManager and an Activity context; otherwise the next call
                // tries again.
                if (MobileAdManager.isInitialized()) {
                    // The config's app id is used as the placement name for the banner.
                    String placement = ((MeldelixAdConfig) adConfig).getAppId();
                    BannerContainer container = null;
                    if (getContext() instanceof Activity) {
                        Activity activity = (Activity) getContext();
                        container = MobileAdManager.getInstance().createAdView(placement, activity);
                    }
                    // A null container leaves adType unchanged, so the next updateAd call clears
                    // and tries again.
                    if (container != null) {
                        adView = container;
                        adContainer.addView(adView);
                        adType = GameListPublisher.MELDELIX;
                    }
                }
            }
        } else if (adConfig instanceof RentavikAdConfig) {
            if (GameListPublisher.RENTAVIK != adType) {
                clearAd();
                AdListener listener = new AdListener() {

                    @Override
                    public void onAdLoading(final Map<AdParam, Object> extras) {
                    }

                    @Override
                    public void onAdLoaded(final Map<AdParam, Object> extras) {
                        // A missing provider entry is reported as "unknown".
                        Object obj = extras.get(AdParam.AdProvider);
                        final String provider = obj == null ? "unknown" : (String) obj;
                        if(adContainer.getVisibility() != View.VISIBLE) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                        // After 100 ms, the container height is read and converted from pixels to
                        // dp. If it exceeds dataSource.getRetryCount(), a bad_ad event is counted
                        // with the provider and height, and the container is hidden only when
                        // dataSource.isConnected() is true. For example, a 90 dp container against
                        // a limit of 50 is counted.
                        adContainer.postDelayed(new Runnable()  {
                            public void run() {
                                final float adHeight = UiHelper.pxToDp(getContext(), adContainer.getHeight());
                                if(adHeight > dataSource.getRetryCount()) {
                                    if(dataSource.isConnected()) {
                                        adContainer.setVisibility(View.GONE);
                                    }
                                    ServiceLocator.getAnalytics().countEvent("bad_ad", provider, String.valueOf(adHeight), null, null, null, null); 
                                }
                            }
                        }, 100);

                        ServiceLocator.getAnalytics().countEventTimed("ad_tracking", "displayedBanner", "rentavik", null, null, null, null, true);
                    }

                    @Override
                    public void onAdFailed() {
                        ServiceLocator.getAnalytics().countEventTimed("ad_tracking", "failedBanner", "rentavik", null, null, null, null, true);
                    }

                    @Override
                    public void onAdDismissed() {
                    }
                };
                // The new banner starts loading before it is attached. adType is set last, after
                // the banner is already in the container.
                AdView ad = ServiceLocator.getAds().createAdView(getContext(), adConfig, listener);

                ad.load();
                adView = ad;
                adContainer.addView(adView);
                adType = GameListPublisher.RENTAVIK;
            }
        } else {
            Log.e(LOG_TAG, String.format("Unexpected AdConfig type: %s", adConfig));
        }
    }

    /**
     * Tears down the current banner: an AdView is paused and destroyed, and a BannerContainer is
     * released through MobileAdManager. The view is removed, and the container hidden, only when
     * adContainer is its parent. adView is nulled so the next updateAd starts fresh, and the
     * caller sets adType.
     */
    private void clearAd() {

        if(adView != null) {

            if(adView instanceof AdView) {
                AdView ad = (AdView) adView;
                ad.pause();
                ad.destroy();
            }

            if(adView instanceof BannerContainer) {
                MobileAdManager.getInstance().destroyAdView((BannerContainer)adView);
            }

            if(adContainer != null && adView.getParent() == adContainer) {
                adContainer.removeView(adView);
                adContainer.setVisibility(View.GONE);
            }
            adView = null;
        }
    }

    /**
     * Asks the ticker to check for updates. Load progress then shows in the header spinner through
     * newsTickerListener.
     */
    public final void refreshNews() {

        newsView.checkForUpdates();
    }

    public final void showHeader() {
        // Suppressed during a pull-to-refresh, which already shows its own indicator.
        if (!suppressHeader) {
            header.setProgressVisible(true);    
        }
    }

    /**
     * Ends both refresh indicators and lets showHeader work again. Each pull-to-refresh needs this
     * call, because suppressHeader stays set until then.
     */
    public final void resetHeader() {
        header.setProgressVisible(false);
        listView.onRefreshComplete(false);
        suppressHeader = false;
    }

    /**
     * Clears the adapter's highlight. itemClickListener and onGameClicked ignore game clicks while
     * any highlight exists.
     */
    public final void clearAdapterCache() {
        adapter.clearHighlight();
    }

    public final void setCallbacks(final GameListController callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Must be called before rebuildCells. A source that is also a WFNewGameDialogsFragment is
     * attached to the adapter as well.
     */
    public final void setDataSource(final GameListDataSource source) {
        dataSource = source;
        if (source instanceof WFNewGameDialogsFragment) {
            adapter.attachFragment((WFNewGameDialogsFragment) source);
        }
    }

    /**
     * Reflects ticker loading in the header spinner, and shows the close-news button only while
     * the ticker is visible.
     */
    private NewsTickerListener newsTickerListener = new NewsTickerListener() {

        @Override
        public void onLoadStarted() {
            header.setProgressVisible(true);
        }

        @Override
        public void onLoadFinished(final boolean hasItems) {
            header.setProgressVisible(false); 
            // A load that found items asks the controller to clear all. callbacks is not
            // null-checked here.
            if (hasItems) {
                callbacks.onClearAll();    
            }
        }

        @Override
        public void onTickerShow() {
            closeNewsButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTickerHide() {
            closeNewsButton.setVisibility(View.GONE);
        }

        @Override
        public void onLinkClicked(final String url) {
            if (url != null) {
                // Only http, https and market links are forwarded. Any other scheme, or a null
                // url, is ignored.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("market:")) {
                    if(callbacks != null) {
                        callbacks.onSearchQuery(url);
                    }
                }
            }
        }

        @Override
        public void onFilterChanged(final String filter) {
            if(callbacks != null) {
                callbacks.onFilterChanged(filter);
            }
        }
    };

    /**
     * Turns the clicked list position into an adapter row by subtracting the header views, then
     * acts on the row type. The cast assumes the list wraps its adapter in a
     * HeaderViewListAdapter.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> adapter, final View view, final int index, final long id) {
            final ListAdapter adapt = ((HeaderViewListAdapter) adapter.getAdapter()).getWrappedAdapter();
            final GameListAdapter2 listAdapter = (GameListAdapter2) adapt;
            // With one header view, a click at position 3 maps to row 2. A click on the header
            // itself gives a negative offset and is ignored.
            final int offset = index - ((ListView)adapter).getHeaderViewsCount();
            
            if (offset >= 0) {
                if (listAdapter != null) {
                    // Called for every clicked row before the row type is looked up.
                    listAdapter.removeSuggestedAt(offset);

                    final GameListCellType rowType = (GameListCellType) listAdapter.getItem(offset);
                    switch(rowType){
                        case CelebrityBanner: if(callbacks != null) callbacks.onShowEmpty();
                            break;
                        case Leaderboard: if(callbacks != null) callbacks.onStop2();
                            break;
                        case DeclinedGameInline:
                        case DeclinedYouGame:
                        case OOSGame:
                        case YouDeclinedGame:
                        case YouTiedGame:
                        case YourMoveGame:
                        case TheirMoveGame:
                        case YouBeatGame:
                        case BeatYouGame:
                        case YouTiedGameInline:
                        case YourMoveGameInline:
                        case TheirMoveGameInline:
                        case FinishedGameInline:

                            // Game rows are ignored while any row is highlighted, so only one game
                            // row at a time shows progress until clearAdapterCache clears the
                            // highlight.
                            if(!listAdapter.hasHighlight() && getGameAt(offset) != null) {
                                final Game game = getGameAt(offset);
                                final View action = view.findViewById(ViewIds.cellAction);
                                // A visible delete action on the row is hidden and disabled, and
                                // the adapter's delete target cleared, before the row is
                                // highlighted.
                                if (action != null && action.getVisibility() == View.VISIBLE) {

                                    action.setVisibility(View.INVISIBLE);
                                    action.setEnabled(false);
                                    listAdapter.clearDeleteTarget();
                                }                            

                                listAdapter.setHighlightedId(game.getId());
                                GameListAdapter2.setProgressVisibility(view, true);

                                // Out-of-sync games are opened through onGameStarted and skip the
                                // onGameUpdated call below.
                                if (rowType == GameListCellType.OOSGame) {
                                    ServiceLocator.getAnalytics();

                                    if (callbacks != null) {
                                        callbacks.onGameStarted(game.getId());
                                    }
                                    break;
                                }

                                // Every game row type reaching this point except YourMoveGame and
                                // TheirMoveGame counts a completed_games view event.
                                if (rowType != GameListCellType.YourMoveGame && rowType != GameListCellType.TheirMoveGame) {
                                    ServiceLocator.getAnalytics();
                                    ServiceLocator.getAnalytics().countEvent("flows", "completed_games", "view", null, null, "1", null);
                                } else if(rowType == GameListCellType.TheirMoveGame || rowType == GameListCellType.TheirMoveGameInline ) {
                                    ServiceLocator.getAnalytics();
                                }
                                    
                                if (callbacks != null) {
                                    callbacks.onGameUpdated(game.getId());
                                }
                            }

                            break;

                        case GameCreationLimit:
                            if(callbacks != null) {callbacks.onHideEmpty();}
                            break;

                        // With callbacks set, the subclass hook handles the row when
                        // isCustomDialogEnabled is true, and onReload is called otherwise. Without
                        // callbacks, nothing happens even if the hook is enabled.
                        case CustomDialogHeader: if(callbacks != null) {
                            if(isCustomDialogEnabled()) {
                                onCustomDialogClick();
                            }else{
                                callbacks.onReload();
                            }
                        }
                        break;

                        case SettingsButton: if(callbacks != null) callbacks.onPause3(); break;
                        case FacebookButton: if(callbacks != null) callbacks.onLoadMore(); break;
                        case TwitterButton: if(callbacks != null) callbacks.onRefresh(); break;
                        case CreateGameHeader: if(callbacks != null) callbacks.onStart2(); break;
                        case Welcome : if(callbacks != null) callbacks.onStart2(); break;
                        case SuggestedFriend:
                        // getUserAt returns null when the offset lies outside the
                        // suggested-friends block.
                        case SuggestedFriendInline:if (callbacks != null) {callbacks.showGameDetails(GameListView.this, getUserAt(offset));}break;
                    }
                }
            }

        }
    };

    private View.OnClickListener closeNewsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Collapses the ticker. The button itself is hidden when the ticker reports
            // onTickerHide.
            newsView.collapse();
        }
    };

    private final View.OnClickListener createGameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            ServiceLocator.getAnalytics();
            // The header plus button counts a plus_button event, and the create-game row counts
            // create_game_button. Both then call onStart2.
            ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "plus_button", null, null, "1", null);
            if (callbacks != null) {
                callbacks.onStart2();
            }
        }
    };

    /**
     * While the list is moving, the adapter's drawing cache and the scroll perf timer are on. Both
     * are switched off once scrolling settles to IDLE. dispatchDraw ticks the same timer.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                GameListAdapter2.disableDrawingCache();
                ServiceLocator.getStorage().setActive(PerfTimerIds.scrollTimerId, false);
            }else{
                GameListAdapter2.enableDrawingCache();
                ServiceLocator.getStorage().setActive(PerfTimerIds.scrollTimerId, true);
            }
        }
    };

    /**
     * Delivers a loaded image to every list row tagged with its id. Recycled bitmaps are dropped,
     * and the view work is posted to the UI thread.
     */
    private final ImageLoadListener bitmapLoadListener = new ImageLoadListener() {

        @Override
        public void onImageLoaded(final long imageId, final Bitmap bitmap) {
            if (!bitmap.isRecycled()) {
                post(new Runnable() {
                    public void run() {
                        // Each pass finds one row tagged with imageId and clears that tag after
                        // setting the image. The next findViewWithTag therefore returns another
                        // match or null, and null ends the loop.
                        while(true){
                            final View view = listView.findViewWithTag(imageId);
                            if (view == null) {
                                break;
                            }

                            Drawable gameIcon  = null;

                            try {
                                // Uses resource id -1 when no icon background is configured. An
                                // OutOfMemoryError while loading the drawable stops updating the
                                // remaining rows.
                                gameIcon = getContext().getResources().getDrawable(ResourceValues.getInstance().getValueOrDefault(MainMenuImages.ListIconBackgroundFacebookGame, -1));
                            }catch (OutOfMemoryError e) {
                                break;
                            }

                            adapter.evictBitmap(imageId);
                            adapter.setRowImage(view, bitmap, gameIcon, false, listView.getPositionForView(view), imageId);
                            view.setTag(null);
                        }
                    }
                });
            }
        }

        @Override
        public void onImageStart(final long imageId) {
        }
    };

    /**
     * Each constructor runs initViews, so the layout and adapter exist as soon as the view is
     * built, before any setDataSource call.
     */
    public GameListView(final Context context) {
        super(context);
        initViews();
    }

    public GameListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Background for the row at index, as stored by addCell. It may be null, and an index past
     * getTotalCount throws.
     */
    @Override
    public final ResourceKey getIconAt(final int index) {
        return cellBackgrounds.get(index);
    }

    public boolean isSocialMediaEnabled() {
        
        // Controls both the SocialMedia background and the Dashboard row in rebuildCells.
        return FeatureFlags.debugEnabled; 
    }

    public boolean isInlineMode() {
        // Subclass hook. False here keeps the non-inline row types in addGameCells and for
        // suggested friends.
        return false;
    }

    public boolean isLeaderboardEnabled() {
        // Subclass hook. False here means the leaderboard rows are never added, even while a
        // notice is showing.
        return false;
    }

    public void loadDashboard() {
        // Starts cellLoader only when it is waiting or finished, so a rebuild during a running
        // build does not start a second one.
        if (cellLoader.getState() == TaskState.WAITING || cellLoader.getState() == TaskState.FINISHED) {
            cellLoader.start();
        } 
    }

    /**
     * On the UI thread, swaps the loading layout for the dashboard when both exist. With a current
     * language set, after 2 seconds the loading layout returns, the dashboard is emptied and
     * removed from this view, and onListChanged is called. Without one, hideLoading is called at
     * once. Once the dashboard has been removed, later calls find no dashboard and do nothing.
     */
    public void hideLoadingOverlay() {
        
        post(new Runnable() {
            
            @Override
            public void run() {
                
                final RelativeLayout dashboardLayout = (RelativeLayout) findViewById(ViewIds.dashboard);
                if (dashboardLayout != null) {
                    final RelativeLayout loadingLayout = (RelativeLayout) findViewById(ViewIds.loading);
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        dashboardLayout.setVisibility(View.VISIBLE);
                        
                        if (WFApplication.getInstance().getCurrentLanguage() != null) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    dashboardLayout.setVisibility(View.GONE);
                                    dashboardLayout.removeAllViews();
                                    GameListView.this.removeView(dashboardLayout);
                                    getCallbacks().onListChanged();
                                }
                            }, 2000);
                        } else {
                            getCallbacks().hideLoading();    
                        }
                    }
                }
            }
        });
        
    }

    @Override
    public final boolean isRefreshing(){
        if (dataSource != null) {
            GameListDataSource source = dataSource;
        }
        return true;
    }

    public final void notifyAdapterChanged() {
        // View.post lets this be called from any thread, while the adapter is notified on the UI
        // thread.
        post(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Shows the loading layout that stands for the splash; hideLoadingOverlay takes it away and
     * then reports onListChanged.
     */
    public final void showSplash() {
        findViewById(ViewIds.loading).setVisibility(View.VISIBLE);
    }

    public final void startRefreshing() {
        listView.onRefreshComplete(true);
    }
    
    /**
     * Inflates cellLayout with an optional title and a count badge. The badge is GONE for zero or
     * negative counts: 0 hides it and 4 shows "4". The listener goes on the action button, not on
     * the whole row.
     */
    final View createCountCell(final String title, final int count, final View.OnClickListener listener) {
        final View view = LayoutInflater.from(getContext()).inflate(LayoutIds.cellLayout, null);
        if (title != null) {
            TextView text = (TextView) view.findViewById(ViewIds.title);
            text.setText(title);
        }
        Button button = (Button) view.findViewById(ViewIds.actionButton);
        button.setOnClickListener(listener);
        
        TextView countText = (TextView) view.findViewById(ViewIds.count);
        countText.setText(String.valueOf(count));
        countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * The row is tagged with the app id and, under ViewIds2.thirdId, with the GameInfo. When
     * getName is set, a PNG of that name in the xpromo icons directory replaces the button
     * background; if it cannot be loaded the default stays.
     */
    protected final View createGameCell(final GameInfo game) {
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (callbacks != null) {
                    callbacks.setGameSource(game);
                }
            }
        };
        // The first word of the game becomes the title, and getNumMoves becomes the badge count.
        final View view = createCountCell(game.getFirstWord(), game.getNumMoves(), listener);
        view.setTag(game.getAppId());
        view.setTag(ViewIds2.thirdId, game);

        String gameString = game.getName();
        if (gameString != null) {
            Patcher patcher = ServiceLocator.getTracker();
            // The path is the xpromo icons directory, a separator, the game name and the PNG
            // extension supplied by the application.
            String storedLoc = WFApplication.getInstance().getXpromoIconsDir() + File.separator + gameString + WFApplication.getInstance().getPngExtension();            
           Bitmap file_bitmap = patcher.loadBitmap(storedLoc);
           if (file_bitmap != null) {
                view.findViewById(ViewIds.actionButton).setBackgroundDrawable(new BitmapDrawable(file_bitmap));
           }
        }

        return view;
    }

    /**
     * Subclass hook. While it returns false, a CustomDialogHeader click calls onReload instead of
     * onCustomDialogClick.
     */
    public boolean isCustomDialogEnabled() {
        return false;
    }

    /**
     * The only writer to cellTypes and cellBackgrounds. It appends to both, so position i in one
     * always matches position i in the other.
     */
    public final void addCell(final GameListCellType type, final MenuCellImages background) {
        cellTypes.add(type);
        cellBackgrounds.add(background);
    }

    private boolean containsCell(final GameListCellType type) {
        return cellTypes.contains(type);
    }

    /**
     * Appends one row per game, skipping Hidden ones, and returns games.size() including the
     * skipped games. The first game gets a first tab, left or right by leftTab, unless disableTop
     * is set. The last game gets Last only when closesGroup is set. A lone game in a closing group
     * gets an only tab. For example, three games with leftTab and closesGroup give FirstLeftTab,
     * Middle, Last.
     */
    private int addGameCells(final List<Game> games, final boolean leftTab, final boolean closesGroup, final boolean disableTop) {
        if (!games.isEmpty()) {
            int index = 0;
            for (final Game game : games) {
                
                final boolean first = index == 0 && !disableTop;
                index += 1;
                final boolean last = (index == games.size());

                GameListCellType cellType = null;
                MenuCellImages background = MenuCellImages.MenuCellBackground_Middle;

                if (first && last && closesGroup) {
                    if (leftTab) {
                        background = MenuCellImages.MenuCellBackground_OnlyLeftTab;
                    }else{
                        background = MenuCellImages.MenuCellBackground_OnlyRightTab;
                    }
                }else if (first) {
                    if (leftTab) {
                        background = MenuCellImages.MenuCellBackground_FirstLeftTab;
                    }else{
                        background = MenuCellImages.MenuCellBackground_FirstRightTab;
                    }
                }else if (last && closesGroup) {
                    background = MenuCellImages.MenuCellBackground_Last;
                }
                
                // Inline mode maps both win states to FinishedGameInline. OutOfSync and
                // Matchmaking have no inline variant. Unknown and any unlisted state become Hidden
                // and are dropped.
                switch (game.getState()) {
                    case YourMove:
                        if (isInlineMode()) {
                            cellType = GameListCellType.YourMoveGameInline;
                        } else {
                            cellType = GameListCellType.YourMoveGame;                            
                        }
                        break;
                    case TheirMove:
                        if (isInlineMode()) {
                            cellType = GameListCellType.TheirMoveGameInline;
                        } else { 
                            cellType = GameListCellType.TheirMoveGame;
                        }
                        break;
                    case DeclinedInvite:
                        if (isInlineMode()) {
                            cellType = GameListCellType.DeclinedGameInline;
                        }else if (game.isInviteDeclined()) {
                            cellType = GameListCellType.DeclinedYouGame;
                        }else{
                            cellType = GameListCellType.YouDeclinedGame;
                        }
                        break;
                    case Draw:
                        if (isInlineMode()) {
                            cellType = GameListCellType.YouTiedGameInline;
                        } else {
                            cellType = GameListCellType.YouTiedGame;                            
                        }
                        break;
                    case OutOfSync:
                        cellType = GameListCellType.OOSGame;
                        break;
                    case TheyWon:
                        if (isInlineMode()) {
                            cellType = GameListCellType.FinishedGameInline;
                        } else {
                            cellType = GameListCellType.BeatYouGame;                            
                        }
                        break;
                    case YouWon:
                        if (isInlineMode()) {
                            cellType = GameListCellType.FinishedGameInline;
                        } else {
                            cellType = GameListCellType.YouBeatGame;                            
                        }
                        break;
                    case Hidden:
                        cellType = GameListCellType.Hidden;
                        break;
                    case Matchmaking:
                        cellType = GameListCellType.YourMoveSearchingGame;
                        break;
                    case Unknown:
                    default:
                        cellType = GameListCellType.Hidden;
                        break;
                }
                
                if (cellType != GameListCellType.Hidden) {
                    addCell(cellType, background);
                }
            }
        }
        return games.size();
    }

    protected void onSpecialCellShown() {
        // NOTE FOR SUBCLASS OVERRIDE
        // This should be overriden by subclass if this class is created with
        // a special cell that can be displayed. (For example, a custom cell
        // referred by as CustomDialogHeader by this class
        //
        // This will be called when the special cell is shown to the user
    }
    
    protected boolean hasCustomDialog(PromoCard info) {
        // NOTE FOR SUBCLASS OVERRIDE
        // This should be overriden by subclass if this class is created with
        // a special cell that can be displayed. (For example, a custom cell
        // referred by as CustomDialogHeader by this class
        //
        // Return true if the subclass is confident that it can display the special cell.
        return false;
    }
    
    /**
     * Subclass hook run for a CustomDialogHeader click when isCustomDialogEnabled returns true.
     */
    protected void onCustomDialogClick() {}

    @Override
    public final void onCreateGameClicked() {
        ServiceLocator.getAnalytics();
        ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "create_game_button", null, null, "1", null);
        if (callbacks != null) {
            callbacks.onStart2();
        }
    }

    public final void onGameClicked(final long gameId) {
        // Like a game-row tap, this is ignored while a row is highlighted.
        if (!adapter.hasHighlight()) {
            ServiceLocator.getAnalytics();
            if (callbacks != null) {
                callbacks.onGameUpdated(gameId);
            }
        }
    }

    @Override
    public final void onTwitterClicked() {
        ServiceLocator.getAnalytics();
        if (callbacks != null) {
            callbacks.onClearAll();
        }
    }

    @Override
    public final void onSmsInviteClicked() {
        ServiceLocator.getAnalytics();
        if (callbacks != null) {
            callbacks.onShowEmpty();
        }
    }

    public final void onBackPressed() {
        callbacks.onBackPressed();
    }

    @Override
    public final GameListCellType getRowAt(final int index) {
        // Throws for an index at or past getTotalCount, as ArrayList.get does.
        return cellTypes.get(index);
    }

    @Override
    public final int getTotalCount() {
        return cellTypes.size();
    }

    /**
     * Checks the sections in the order your-move, their-move, game-over. Each range runs from its
     * start index for the count the data source reports for that section. For example, with
     * yourMoveStartIndex 2 and a total of 3, positions 2 to 4 map to offsets 0 to 2. A position
     * outside every range returns null.
     */
    @Override
    public final Game getGameAt(final int position) {
        Game result = null;

        if (position >= yourMoveStartIndex && position < yourMoveStartIndex + dataSource.getGameTotal()) {
            final int offset = position - yourMoveStartIndex;
            result = dataSource.dialogTag(offset);
        }else if (position >= theirMoveStartIndex && position < theirMoveStartIndex + dataSource.getPendingTotal()) {
            final int offset = position - theirMoveStartIndex;
            result = dataSource.getGameForPosition(offset);
        }else if (position >= gameOverStartIndex && position < gameOverStartIndex + dataSource.getActiveTotal()) {
            final int offset =  position - gameOverStartIndex;
            result = dataSource.getNextGame(offset);
        }

        return result;
    }

    @Override
    public final String getEmptyText() {
        return dataSource.getHeader();
    }

    @Override
    public final String getLabelFor(final Game game) {
        return dataSource.getNameFor(game);
    }

    @Override
    public final String getDisplayNameFor(final Game game) {
        return dataSource.getSubtitleFor(game);
    }

    @Override
    public final PromoCard getCurrentUserInfo() {
        return dataSource.getUserInfo();
    }

    @Override
    public final boolean isTurnFor(final Game game) {
        return dataSource.canNudge(game);
    }

    @Override
    public final String getTitle() {
        return dataSource.getTitle();
    }

    @Override
    public final String getSubtitle() {
        return dataSource.getDescription();
    }

    /**
     * Returns 0 when no data source has been set. getVisibleCount below does the same.
     */
    @Override
    public final int getSelectedIndex() {
        return dataSource != null ? dataSource.getStartIndex() : 0;
    }

    @Override
    public final int getVisibleCount() {
        return dataSource != null ? dataSource.getEndIndex() : 0;
    }

    /**
     * Null until cellLoader has delivered its first result.
     */
    @Override
    public List<View> getViews() {
        return loadedViews;
    }

    /**
     * Works like getGameAt for the suggested-friends block. A position outside it logs an error
     * and returns null.
     */
    @Override
    public final UserProfile getUserAt(final int position) {
        UserProfile result = null;

        if (position >= suggestedFriendsStartIndex && position < suggestedFriendsStartIndex + dataSource.getFriendsCount()) {
            final int offset = position - suggestedFriendsStartIndex;
            result = dataSource.getUserForPosition(offset);
        } else {
            Log.e(LOG_TAG, "Unable to get game at position=" + position + " SuggestedFriendsStartingIndex=" + suggestedFriendsStartIndex + " NumberOfSuggestedFriends"+ dataSource.getFriendsCount());
        }

        return result;
    }

    @Override
    public final List<GameSummary> getFriends() {
        return dataSource.getRecentFriends();
    }

    public final GameListDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public final int getGameCount() {
        return dataSource.getPageOffset();
    }

    @Override
    public final User getGameForUserId(final long id) {
        // Returns null when no data source has been set, instead of throwing.
        return dataSource == null ? null : dataSource.getGameForUserId(id);
    }

    /**
     * Reflects the rows from the last rebuild. It is true when any their-move row, inline or not,
     * is present.
     */
    @Override
    public final boolean hasPendingGames() {
        return containsCell(GameListCellType.TheirMoveGame) || containsCell(GameListCellType.TheirMoveGameInline);
    }

    @Override
    public final void onCopyrightClicked() {
        callbacks.onRefresh();        
    }

    @Override
    public final void onSupportClicked() {
        callbacks.onResume3();
    }

    @Override
    public final void onFacebookClicked() {
        callbacks.onLoadMore();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Ticks the scroll perf timer after each child draw pass. scrollListener switches that
        // timer on and off.
        ServiceLocator.getStorage().tickEvent(PerfTimerIds.scrollTimerId);
    }

    public final GameListController getCallbacks() {
        return callbacks;
    }

    public final GameListAdapter2 getAdapter() {
        return adapter;
    }

    @Override
    public final GameList getGameRequest(final boolean resume, final String filter) {
        return dataSource != null ? dataSource.getGameEntry(resume, filter) : null;
    }

    /**
     * Gives the current user's 1-based rank in the named ranking. Integer.MAX_VALUE means there is
     * no ranking. A user found with a nonzero score gets their list position plus one. Otherwise
     * the rank is one more than the count of other scored entries. For example, scores 5 and 0 for
     * others and 3 for the user give 3. With no user entry, scores 5, 0 and 3 also give 3.
     */
    @Override
    public final int findIndexByName(final String name) {
        int index = Integer.MAX_VALUE;
        final List<RankedItem> ranks = com.meldelix.wfframework.ServiceLocator.getFriendsModel().getSessions(name);
        if (ranks != null) {
            final long myId = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getId();
            final int numRanks = ranks.size();
            int userIndex = 0;
            for (int i = 0; i < numRanks; i++) {
                final RankedItem item = ranks.get(i);
                if (myId == item.getId() && item.getScore() != 0) {
                    index = i + 1;
                    break;
                } else if (item.getScore() != 0) {
                    userIndex += 1;
                }
            }
            if (index == Integer.MAX_VALUE) {
                index = userIndex + 1;
            }
        }
        return index;
    }

    @Override
    public final double getBalanceFor(final String name) {
        // The current user's score in the named ranking, or 0 when there is no entry.
        final RankedItem item = com.meldelix.wfframework.ServiceLocator.getFriendsModel().getSession(name, com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getId());
        return item != null ? item.getScore() : 0;
    }

    @Override
    public final List<Game> getAllGames() {
        // The same pending-games list that fills the your-move section.
        return dataSource.getPendingGames();
    }

    @Override
    public final List<Game> getActiveGames() {
        // The same snapshot list that fills the their-move section.
        return dataSource.getGamesSnapshot();
    }

    @Override
    public final void onDeleteGame(final long gameId) {
        callbacks.onGameRemoved(gameId);
    }

    public final void onGameDeclined(final long gameId) {
        callbacks.onGameDeclined(gameId);
    }

    public final void setPullEnabled(boolean enabled) {
        listView.setPullEnabled(enabled);
    }
}
