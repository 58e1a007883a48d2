/*
 * Feeds a ListView of game-list rows by turning each position into a cell type from the
 * GameListController2 model, then binding a recycled or freshly inflated row in two passes:
 * backgrounds first, then text, click handlers and data. Click handlers only forward to the
 * GameListListener2, which is checked for null when the click happens. Opponent and
 * suggested-friend avatars go through setRowImage, which caches rounded copies in a BitmapCache
 * keyed by image id and records which list position showed each id, so offscreen entries can be
 * evicted when memory runs out. A lobby web view row loads HTML from the model's game request and,
 * through a gesture listener, turns taps into new requests and app launches, tracked by loadState.
 * setModel must be called before the list asks for counts or views, since nearly every method
 * reads the model.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.BitmapCache;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.ChatImages;
import com.meldelix.wfframework.ColorIds;
import com.meldelix.wfframework.CreateGamesDataSource;
import com.meldelix.wfframework.FontManager;
import com.meldelix.wfframework.MainMenuImages;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.PluralIds;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.BitmapListener;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.general.GameLobbyWebView;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.SectionHeader;
import com.meldelix.wfframework.ui.general.TabPosition;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListAdapter2 extends BaseAdapter
{
    private static final String TAG = GameListAdapter2.class.getName();

    protected final Context context;

    /**
     * Handed to the networking service as the load listener on every avatar request made through
     * fetchAvatar; set it before rows are bound so that avatar requests receive it.
     */
    protected ImageLoadListener imageLoader;

    /**
     * May stay null: every click handler fetches it through getListener when the click happens, so
     * it can be set or replaced after rows are bound without rebinding them.
     */
    private GameListListener2 listener;

    /**
     * Holds the rounded avatar copies keyed by image id (a Facebook or user id). Its monitor is
     * also the lock that guards positionIds, so both are read and changed together inside
     * synchronized(bitmapCache).
     */
    private final BitmapCache bitmapCache;

    /**
     * Read by almost every method, so it must be set through setModel before the adapter is
     * attached. The memory recovery path in setRowImage casts it to GameListView to reach its
     * listView, so a model of any other type fails there.
     */
    GameListController2 model;

    /**
     * Binds the new-game flows into LonleyUX rows; attachFragment hands it the fragment those
     * flows work with.
     */
    NewGameFlowHelper fragmentBinder;

    /**
     * Game id whose row shows the progress spinner instead of names; -1 means no row.
     * notifyDataSetChanged resets it.
     */
    private long highlightedId = -1;
    /**
     * Game id whose row shows an enabled delete button; -1 means none. bindGameRow compares it
     * with each game id, and notifyDataSetChanged resets it.
     */
    private long deleteTargetId = -1;

    // FONTS
    protected Typeface mediumTypeface;
    /**
     * Loaded once in the constructor from the FontManager and reused on every bind, so rows never
     * reload fonts.
     */
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    /**
     * Maps a list position to the image id whose rounded bitmap was cached for that row. The
     * eviction step uses it to find cache entries that belong to rows outside the visible range.
     * evictBitmap replaces the whole map, so do not keep references to it.
     */
    private Map<Integer, Long> positionIds;
    /**
     * Ids added through addSuggested; a plain list, so duplicates are kept and lookups are linear.
     */
    private List<Long> suggestedIds;

    /**
     * Created lazily the first time the lobby web view loads and reused afterwards, so every touch
     * listener attached later feeds the same detector and gestureListener.
     */
    GestureDetector gestureDetector;

    /**
     * Static, so it is shared by every adapter instance and holds the lobby web view bound most
     * recently. The static drawing-cache toggles act on it without needing an adapter.
     */
    private static GameLobbyWebView lobbyView;
    
    /**
     * Lobby state machine: InitialLoading becomes InitialLoaded on the first bind that finds a
     * game request, a tap sets ClickLoading, and the next bind loads the new HTML and moves to
     * ClickLoaded. In the two Loaded states a rebind does not reload the page.
     */
    GameListLoadState loadState = GameListLoadState.InitialLoading;
    
    public GameListAdapter2(Context context)
    {
        this.context = context;
        // From HONEYCOMB_MR1 on, the cache uses its default constructor; older releases pass 10 to
        // the other constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            bitmapCache = new BitmapCache();
        else
            bitmapCache = new BitmapCache(10);

        positionIds = new HashMap<Integer, Long>();

        FontManager fontManager = FontManager.getInstance();
        this.mediumTypeface = fontManager.loadTypeface(this.context, TextStyle.DefaultMedium);
        this.regularTypeface = fontManager.loadTypeface(this.context, TextStyle.DefaultRegular);
        this.boldTypeface = fontManager.loadTypeface(this.context, TextStyle.DefaultBold);

        // Created with the context and "games_list"; the fragment it needs arrives later through
        // attachFragment.
        fragmentBinder = new NewGameFlowHelper(context, "games_list");

        suggestedIds = new ArrayList<Long>();
    }
    
    protected final Context getContext()
    {
        return context;
    }
    
    public final void setImageLoader(ImageLoadListener imageLoader)
    {
        this.imageLoader = imageLoader;
    }

    public final void setListener(GameListListener2 listener)
    {
        this.listener = listener;
    }
    public final GameListListener2 getListener()
    {
        return listener;
    }

    public final void setModel(GameListController2 model)
    {
        this.model = model;
    }

    public final GameListController2 getModel()
    {
        return model;
    }

    
    /**
     * Must run before a LonleyUX row is bound if its flows need the fragment, since bindFlows
     * works through this helper.
     */
    public final void attachFragment(WFNewGameDialogsFragment fragment)
    {
        fragmentBinder.setFragment(fragment);
    }

    /**
     * Puts an avatar into the row's rowIcon view and shows or hides the name views. A non-null
     * bitmap is looked up in the cache by imageId; on a miss it is rounded through scaleBitmap,
     * cached, and its position recorded. Rounding that runs out of memory climbs a recovery
     * ladder: clear the cache, refresh networking, evict offscreen entries, retrying after each
     * step, then give up and show the unrounded bitmap. isLogo true means no avatar: names stay
     * visible and the spinner is hidden.
     */
    public final void setRowImage(
        View view,
        Bitmap bitmap,
        Drawable backgroundIcon,
        boolean isLogo,
        int position,
        long imageId)
    {
        ImageView imageView = (ImageView)view.findViewById(ViewIds.rowIcon);
        if (imageView != null)
        {
            // Applied before any bitmap work, so the background shows even when the bitmap is null
            // or rounding fails; a null drawable clears the recycled row's old background.
            imageView.setBackgroundDrawable(backgroundIcon);

            Bitmap retainedBitmap = null;
            if (bitmap != null)
            {
                // Cache lookup, rounding and the positionIds update happen under one lock, so
                // evictBitmap and clearBitmapCache cannot run between the miss and the put.
                synchronized(bitmapCache)
                {
                    // A hit reuses the rounded copy made for an earlier row with the same id and
                    // skips rounding entirely.
                    retainedBitmap = bitmapCache.getBitmap(imageId);
                    if (retainedBitmap == null)
                    {
                        try
                        {
                            retainedBitmap = scaleBitmap(bitmap, imageView, imageId);
                        }
                        catch (OutOfMemoryError e)
                        {
                            // if this happens, clear the cache and then try again
                            bitmapCache.clear();
                            try
                            {
                                retainedBitmap = scaleBitmap(bitmap, imageView, imageId);
                            }
                            catch (OutOfMemoryError e2)
                            {
                                // even after clearing the icon cache we are out of memory,
                                // so refresh the networking service
                                ServiceLocator.getNetworking().refresh();

                                // try again
                                try
                                {
                                    // Third attempt, after both the icon cache and the networking
                                    // service have been asked to release memory.
                                    retainedBitmap = scaleBitmap(bitmap, imageView, imageId);
                                }
                                catch (OutOfMemoryError e3)
                                {
                                    // throw the cached icons of rows well outside the visible range
                                    // out of the cache
                                    int firstVisiblePosition = ((GameListView)model).listView.getFirstVisiblePosition();
                                    int lastVisiblePosition = ((GameListView)model).listView.getLastVisiblePosition();

                                    // Ids shown on screen right now; an id shown both on a visible
                                    // row and on an offscreen row is kept in the cache.
                                    List<Long> visibleIds = new ArrayList<Long>();
                                    // Same monitor as the enclosing block; Java locks are
                                    // reentrant, so this nested block cannot deadlock the thread
                                    // that already holds it.
                                    synchronized(bitmapCache)
                                    {
                                        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++)
                                        {
                                            Long id = positionIds.get(i);
                                            if (id != null)
                                            {
                                                visibleIds.add(id);
                                            }
                                        }
                                        // Evicts rows above the screen with two rows of margin.
                                        // With firstVisiblePosition 10 the loop covers positions 0
                                        // to 7, so 8 and 9 keep their bitmaps for a short scroll
                                        // back.
                                        for(int i = 0; i < firstVisiblePosition - 2; i++)
                                        {
                                            Long id = positionIds.get(i);
                                            if (id != null && !visibleIds.contains(id))
                                            {
                                                if (bitmapCache.getBitmap(id) != null)
                                                {
                                                    bitmapCache.removeBitmap(id);
                                                    // The position entry is dropped only when its bitmap
                                                    // was still cached; entries whose bitmap had already
                                                    // gone stay in the map.
                                                    positionIds.remove(i);
                                                }
                                            }
                                        }

                                        // Evicts rows below the screen with one row of margin.
                                        // With lastVisiblePosition 20 the loop starts at 22, so
                                        // row 21 keeps its bitmap; it stops at getCount.
                                        for(int i = lastVisiblePosition + 2; i < getCount(); i++)
                                        {
                                            Long id = positionIds.get(i);
                                            if (id != null && !visibleIds.contains(id))
                                            {
                                                if (bitmapCache.getBitmap(id) != null)
                                                {
                                                    bitmapCache.removeBitmap(id);
                                                    positionIds.remove(i);
                                                }
                                            }
                                        }
                                    }

                                    try
                                    {
                                        // Final attempt; if it also fails, retainedBitmap stays
                                        // null and the unrounded bitmap is shown below.
                                        retainedBitmap = scaleBitmap(bitmap, imageView, imageId);
                                    }
                                    catch (OutOfMemoryError e4)
                                    {
                                        // give up, the original bitmap is used below
                                    }

                                }
                            }
                        }

                        // Only a successful rounding is cached, and the position is recorded with
                        // it so the eviction step above can later find this entry by row.
                        if (retainedBitmap != null)
                        {
                            bitmapCache.putBitmap(imageId, retainedBitmap);
                            positionIds.put(position, imageId);
                        }
                    }
                }
            }

            // if we can't make a rounded bitmap, use the original.
            Bitmap finalBitmap = ((retainedBitmap != null) ? retainedBitmap : bitmap);
            // With no bitmap at all this sets null, clearing any avatar left on a recycled row so
            // only the background shows.
            imageView.setImageBitmap(finalBitmap);
        }

        // uniqueName and userName are shown only for logo rows, where the opponent's name text
        // stands in for an avatar.
        View preloadView = (View)view.findViewById(ViewIds.uniqueName);
        if (preloadView != null)
            preloadView.setVisibility(isLogo ? View.VISIBLE : View.GONE);

        preloadView = (View)view.findViewById(ViewIds.userName);
        if (preloadView != null)
            preloadView.setVisibility(isLogo ? View.VISIBLE : View.GONE);

        // Logo rows hide the spinner here; avatar rows leave it to setProgressVisibility, which
        // bindGameRow calls after this.
        if (isLogo)
        {
            ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.rowProgress);
            if (progressBar != null){
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Drops one id from the cache and every position that pointed to it, so a later bind of those
     * rows rounds and caches a fresh bitmap.
     */
    public final void evictBitmap(long id)
    {
        synchronized(bitmapCache)
        {
            bitmapCache.removeBitmap(id);
            
            // A copy is edited instead of the live map, because removing from a HashMap while
            // iterating its entrySet throws ConcurrentModificationException.
            Map<Integer, Long> currentMap = new HashMap<Integer, Long>(positionIds);   // make sure we don't concurrent modify this bad boy
            for (Map.Entry<Integer, Long> entry : positionIds.entrySet())
            {
                // The Long value unboxes for the comparison, so ids are compared by number, not by
                // object identity.
                if (entry.getValue() == id)
                {
                    // id matches, this needs to come out
                    currentMap.remove(entry.getKey());
                }
            }
            
            // The edited copy replaces the field, still under the lock, so no reader sees a
            // half-updated map.
            positionIds = currentMap;
        }
    }

    /**
     * Empties the cache but leaves positionIds as it is; the eviction step checks getBitmap before
     * removing, so stale position entries are skipped there.
     */
    public final void clearBitmapCache()
    {
        synchronized(bitmapCache)
        {
            bitmapCache.clear();
        }
    }

    /**
     * Binds one row. The cell type chooses the layout and both passes. The first switch sets
     * drawables and the second sets text, click handlers and data, then the model's icon for this
     * position is applied as the row background.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GameListCellType cellType = model.getRowAt(position);
        // A recycled view is reused as given; getItemViewType keys recycling on the cell type, so
        // the view already has this type's layout.
        View view = createRowView(position, convertView, parent, cellType, null);

        switch (cellType)
        {
            // Finished, declined and tied rows share the chat bubble, the finished icon background
            // and the delete button image; only the row binding in bindGameRow differs.
            case BeatYouGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundFinished);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.deleteButton, MainMenuImages.DeleteGameButton);
                break;
            case YouBeatGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundFinished);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.deleteButton, MainMenuImages.DeleteGameButton);
                break;
            case YouDeclinedGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundFinished);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.deleteButton, MainMenuImages.DeleteGameButton);
                break;
            case DeclinedYouGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundFinished);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.deleteButton, MainMenuImages.DeleteGameButton);
                break;
            case YouTiedGame:
            case YouTiedGameInline:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundFinished);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.deleteButton, MainMenuImages.DeleteGameButton);
                break;
            // Inline finished and declined rows differ from the full-size ones only in their icon
            // background.
            case FinishedGameInline:
            case DeclinedGameInline:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundFinishedInline);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.deleteButton, MainMenuImages.DeleteGameButton);
                break;
            // The searching row has no delete button and uses the first left-tab cell background
            // on its root.
            case YourMoveSearchingGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.cellRoot, MenuCellImages.MenuCellBackground_FirstLeftTab);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundActive);
                break;
            case YourMoveGameInline:
            case YourMoveGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundActive);
                break;
            case TheirMoveGameInline:
            case TheirMoveGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundActive);
                break;
            case WaitingForMoves:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.cellRoot, MenuCellImages.MenuCellBackground_FirstLeftTab);
                break;
            case Welcome:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.cellRoot, MenuCellImages.MenuCellBackground_FirstLeftTab);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundActive);
                break;
            // Out-of-sync games use the corrupted-game icon background but keep the delete button,
            // like finished games.
            case OOSGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.chatBubble, ChatImages.ChatBubbleBadgeRight);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundCorruptedGame);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.deleteButton, MainMenuImages.DeleteGameButton);
                break;
            case SuggestedFriend:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundFacebookGame);
                break;
            case SuggestedFriendInline:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.rowIcon, MainMenuImages.ListIconBackgroundFacebookGame);
                break;
            case FacebookButton:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.facebookIcon, MainMenuImages.FacebookButtonIcon);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.facebookBadge, MainMenuImages.FacebookButtonIconBadge);
                break;
            // The secondary share icon depends on isLeftTabLayout, which is false here; subclasses
            // that return true get the SMS icon instead of Twitter.
            case SocialMedia:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.facebookIcon, MainMenuImages.FacebookButtonIcon);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.facebookBadge, MainMenuImages.FacebookButtonIconBadge);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.secondaryShareIcon, isLeftTabLayout() ? MainMenuImages.SMSInviteButtonIcon : MainMenuImages.TwitterButtonIcon);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.facebookSection, MenuCellImages.MenuCellBackground_SocialMediaStates);
                UiHelper.setBackgroundFromResource(context, view, ViewIds.secondarySection, MenuCellImages.MenuCellBackground_SocialMediaStates);
                break;
            case Copyright:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.copyrightImage, AppImages.CopyrightImage);
                break;
            case SupportLink:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.supportLink, AppImages.SupportLinkBackground);
                break;
            case CreateGameHeader:
            case CreateGame:
                UiHelper.setBackgroundFromResource(context, view, ViewIds.createGameButton, MainMenuImages.CreateGameButton);
                break;

        }

        // The first switch only sets backgrounds. This one sets text, listeners and data, so it
        // runs second on the new or recycled row.
        switch (cellType)
        {
            case Welcome:
            // SettingsButton gets no background in the first pass but shares Welcome's text and
            // tile binding here.
            case SettingsButton:
                if (view != null)
                {
                    TextView textView = (TextView) view.findViewById(ViewIds.displayText);
                    if (textView != null)
                    {
                        textView.setText(context.getString(StringIds.welcome));

                        // Binds a Tile built here into the row through UiHelper.
                        UiHelper.bindText(view, new Tile((byte)-1, "W", (byte)4));
                    }
                }
                break;

            // Text precedence: offline, then logged in, then an invite or friend count. The break
            // statements inside the ifs leave the whole switch, so on those two paths the badge is
            // not touched.
            case FacebookButton:
                if (view != null)
                {
                    TextView textView = (TextView) view.findViewById(ViewIds.facebookText);
                    if (textView != null)
                    {
                        if(!ServiceLocator.getNetworking().isConnected()){
                            textView.setText(StringIds.facebookOffline);
                            break;
                        }
                        final boolean loggedIn = ServiceLocator.getNetworking().isLoggedIn();
                        if(loggedIn){
                            textView.setText(StringIds.facebookConnected);
                            break;
                        }

                        // Count comes from model.getSelectedIndex, read only when networking has a
                        // user; with no user it stays 0 and the invite text is shown.
                        int selectedCount = 0;
                        if(ServiceLocator.getNetworking().getUser() != null){
                            selectedCount = model.getSelectedIndex();
                        }
                        if (selectedCount <= 0)
                        {
                            textView.setText(StringIds.facebookInvite);
                        }
                        else
                        {
                            // Plural form chosen for selectedCount and the count also filled into
                            // the text, e.g. 3 selects the plural for three friends.
                            textView.setText(LocaleUtils.getPluralString(context, selectedCount, PluralIds.facebookFriends, selectedCount));
                        }
                        TextView badgeView = (TextView) view.findViewById(ViewIds.facebookBadge);
                        if (badgeView != null)
                        {
                            int visibleCount = 0;
                            if(ServiceLocator.getNetworking().getUser() != null){
                                visibleCount = model.getVisibleCount();
                            }
                            // Badge shows the visible count when it is positive and differs from
                            // the selected count: visible 5, selected 2 shows "5"; visible 5,
                            // selected 5 or visible 0 hides it.
                            if ((visibleCount > 0) && (selectedCount != visibleCount))
                            {
                                badgeView.setVisibility(View.VISIBLE);
                                badgeView.setText(String.valueOf(visibleCount));
                            }
                            else
                            {
                                badgeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                break;

            case TwitterButton:
                if (view != null)
                {
                    TextView textView = (TextView) view.findViewById(ViewIds.twitterText);
                    if (textView != null)
                    {
                        textView.setText(StringIds.twitterButton);
                    }
                }
                break;

            // Two sections in one row, each with its own click handler. The Facebook text follows
            // the same precedence as FacebookButton but with else branches, so the secondary
            // section below is bound on every path.
            case SocialMedia:
                if (view != null)
                {
                    TextView textView = (TextView) view.findViewById(ViewIds.facebookTitle);
                    if (textView != null)
                    {
                        textView.setTypeface(mediumTypeface);
                        textView.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleDisplayString, CreateGamesDataSource.displayString));
                    }

                    LinearLayout layout = (LinearLayout) view.findViewById(ViewIds.facebookSection);
                    // A new listener replaces the one left on a recycled row; the listener field
                    // is read only when the click happens.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(getListener() != null){
                                getListener().onFacebookClicked();
                            }
                        }
                    });

                    TextView textView2 = (TextView) view.findViewById(ViewIds.facebookText);
                    if (textView2 != null)
                    {
                        textView2.setTypeface(regularTypeface);
                        // Same order as FacebookButton: offline first, then logged in, then invite
                        // or friend count with the badge.
                        if(!ServiceLocator.getNetworking().isConnected()){
                            textView2.setText(StringIds.socialFacebookOffline);
                        } else {
                            final boolean loggedIn = ServiceLocator.getNetworking().isLoggedIn();
                            if(loggedIn){
                                textView2.setText(StringIds.socialFacebookConnected);
                            } else {
                                int selectedCount = 0;
                                if(ServiceLocator.getNetworking().getUser() != null){
                                    selectedCount = model.getSelectedIndex();
                                }
                                if (selectedCount <= 0) {
                                    textView2.setText(StringIds.socialFacebookInvite);
                                } else {
                                    textView2.setText(LocaleUtils.getPluralString(context, selectedCount, PluralIds.socialFacebookFriends, selectedCount));
                                }

                                TextView badgeView = (TextView) view.findViewById(ViewIds.facebookBadge);
                                if (badgeView != null) {
                                    int visibleCount = 0;
                                    if(ServiceLocator.getNetworking().getUser() != null){
                                        visibleCount = model.getVisibleCount();
                                    }
                                    // Same badge rule as FacebookButton: shown only for a positive
                                    // visible count that differs from the selected count.
                                    if ((visibleCount > 0) && (selectedCount != visibleCount)) {
                                        badgeView.setVisibility(View.VISIBLE);
                                        badgeView.setText(String.valueOf(visibleCount));
                                    } else {
                                        badgeView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    // Twitter strings by default; a left-tab layout switches both title and
                    // subtitle to the SMS strings, matching the icon set in the first pass.
                    int title = StringIds.twitterTitle;
                    int subtitle = StringIds.twitterSubtitle;
                    if (isLeftTabLayout()) {
                        title = StringIds.smsTitle;
                        subtitle = StringIds.smsSubtitle;
                    }

                    LinearLayout layout2 = (LinearLayout) view.findViewById(ViewIds.secondarySection);
                    // isLeftTabLayout is checked again when the click happens, choosing between
                    // the SMS and Twitter callbacks.
                    layout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if(getListener() != null){
                                    if (isLeftTabLayout()) {
                                        getListener().onSmsInviteClicked();
                                    } else {
                                        getListener().onTwitterClicked();
                                    }
                                }
                            }
                        });

                    TextView textView3 = (TextView) view.findViewById(ViewIds.secondarySubtitle);
                    if (textView3 != null)
                    {
                        textView3.setText(subtitle);
                        textView3.setTypeface(regularTypeface);
                    }

                    TextView textView4 = (TextView) view.findViewById(ViewIds.secondaryTitle);
                    if (textView4 != null)
                    {
                        textView4.setText(title);
                        textView4.setTypeface(mediumTypeface);
                        textView4.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleDisplayString, CreateGamesDataSource.displayString));
                    }
                }
                break;

            // Every game cell type goes to bindGameRow; a null game from the model leaves the row
            // as inflated or last bound, because bindGameRow returns early.
            case YourMoveGame:
            case YourMoveGameInline:
            case TheirMoveGame:
            case TheirMoveGameInline:
            case OOSGame:
            case BeatYouGame:
            case YouBeatGame:
            case FinishedGameInline:
            case DeclinedGameInline:
            case DeclinedYouGame:
            case YouDeclinedGame:
            case YouTiedGame:
            case YouTiedGameInline:
            case YourMoveSearchingGame:
                {
                    Game game = model.getGameAt(position);
                    bindGameRow(cellType, view, game, position);
                }
                break;

            case SuggestedFriend:
            case SuggestedFriendInline:
                // Suggested rows bind the user profile at this position; bindSuggestedRow returns
                // early on null.
                bindSuggestedRow(view, cellType, model.getUserAt(position), position);
                break;

            case LonleyUXSingle:
            case LonleyUXMulti:
                // The multi variant is signalled by the cell type; friends and the game count come
                // from the model.
                fragmentBinder.bindFlows(view, model.getFriends(), cellType == GameListCellType.LonleyUXMulti, true, model.getGameCount());
                break;
            case YourMoveHeader:
            case TheirMoveHeader:
            case GameOverHeader:
            case WebviewHeader:
            case LeaderboardHeader:
                {
                    // Only a SectionHeader view is bound; any other view under this id is skipped.
                    View sectionHeader = view.findViewById(ViewIds.sectionHeader);
                    if (sectionHeader != null && sectionHeader instanceof SectionHeader)
                    {
                        SectionHeader header = (SectionHeader)sectionHeader;

                        switch (cellType)
                        {
                            case YourMoveHeader:
                                header.setSelectedTab(TabPosition.LeftTab);
                                header.setTabTitles(model.getTitle());
                                break;
                            case TheirMoveHeader:
                                header.setSelectedTab(TabPosition.RightTab);
                                header.setTabTitles(model.getSubtitle());
                                break;
                            case GameOverHeader:
                                // Game-over header sits on the left tab when pending games exist,
                                // otherwise on the right.
                                header.setSelectedTab(model.hasPendingGames() ? TabPosition.LeftTab : TabPosition.RightTab);
                                header.setTabTitles(context.getString(StringIds.gameOverHeader));
                                break;
                            case WebviewHeader:
                                header.setSelectedTab(TabPosition.LeftTab);
                                // A title is set only when a game request exists; otherwise a
                                // recycled header keeps its earlier title.
                                if(model.getGameRequest(false, null) != null){
                                    header.setTabTitles(model.getGameRequest(false, null).title);
                                }
                                break;
                            case LeaderboardHeader:
                                header.setSelectedTab(TabPosition.LeftTab);
                                header.setTabTitles(context.getString(StringIds.leaderboardHeader));
                                break;
                        }
                        // Applied after the titles are set, for every header type.
                        header.applyTypeface(boldTypeface);
                    }
                }
                break;

            case Copyright:
                if (view != null)
                {
                    TextView textView = (TextView) view.findViewById(ViewIds.copyrightText);
                    if (textView != null)
                    {
                        // Game title, a superscript registered sign rendered through
                        // Html.fromHtml, and the app's version name.
                        textView.setText(Html.fromHtml(String.format("%s <sup><small>&reg;</small></sup>, version %s", WFApplication.getGameTitle(context), AppInfo.getVersionName(context))));
                    }

                    ImageView imageView = (ImageView) view.findViewById(ViewIds.copyrightImage);
                    if (imageView != null)
                    {
                        if(model != null){
                            model.isRefreshing();
                        }
                        // Handler replaced on each bind; the click is forwarded only if a listener
                        // is set.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(getListener() != null){
                                     getListener().onCopyrightClicked();
                                }
                            }
                        });
                    }
                }
                break;

            case SupportLink:
                if (view != null)
                {
                    ImageView imageView = (ImageView) view.findViewById(ViewIds.supportLink);
                    if (imageView != null)
                    {
                        // Support taps go to the listener's onSupportClicked when a listener is
                        // set.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(getListener() != null){
                                    getListener().onSupportClicked();
                                }
                            }
                        });
                    }
                }
                break;

            case CreateGameHeader:
            case CreateGame:
                if (view != null)
                {
                    View buttonView = view.findViewById(ViewIds.createGameButton);
                    if (buttonView != null)
                    {
                        // Both create-game cell types forward taps to onCreateGameClicked.
                        buttonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(getListener() != null){
                                    getListener().onCreateGameClicked();
                                }
                            }
                        });
                    }
                }
                break;
            // Only fonts and text styles are set; the text itself comes from the layout.
            case WaitingForMoves:
                {
                    TextView textView = (TextView) view.findViewById(ViewIds.displayText);
                    if (textView != null)
                    {
                        textView.setTypeface(mediumTypeface);
                        textView.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleDisplayString, CreateGamesDataSource.displayString));
                    }

                    TextView textView2 = (TextView) view.findViewById(ViewIds.statusText);
                    if (textView2 != null)
                    {
                        textView2.setTypeface(mediumTypeface);
                        textView2.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleStatusMessage, CreateGamesDataSource.statusMessage));
                    }

                    TextView textView3 = (TextView) view.findViewById(ViewIds.dateText);
                    if (textView3 != null)
                    {
                        textView3.setTypeface(regularTypeface);
                        textView3.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleDateString, CreateGamesDataSource.dateString));
                    }
                }
                break;

            case Dashboard:
                // Rebuilds the dashboard table from the model's views on every bind.
                populateTable(view);
                break;
            case CustomDialogHeader:
                // Dialog rows are filled from the model's current promo card; see
                // bindCustomDialog.
                bindCustomDialog(view);
                break;

            case GameCreationLimit:
                // Hook for subclasses; does nothing in this class.
                bindGameCreationLimit(view);
                break;

            case GameLobbyWebView:
                // Stored in the static field so enableDrawingCache and disableDrawingCache can
                // reach the latest lobby view.
                lobbyView = (GameLobbyWebView)view.findViewById(ViewIds.lobbyWebView);

                WebSettings settings = lobbyView.getSettings();
                settings.setUseWideViewPort(true);

                // First load: while the model has no request yet the state stays InitialLoading,
                // so a later bind tries again.
                if(loadState == GameListLoadState.InitialLoading) {
                    GameList list = model.getGameRequest(false, null);
                    if(list != null) {
                        loadState = GameListLoadState.InitialLoaded;
                        lobbyView.loadDataWithBaseURL(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), list.html, "text/html", "UTF-8", null);
                        // The web view is sized to the width and height that come with the
                        // request.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(list.width, list.height);
                        lobbyView.setLayoutParams(layoutParams);

                        // Reuses the detector if an earlier load created one.
                        gestureDetector = (gestureDetector == null) ? new GestureDetector(context, gestureListener) : gestureDetector;
                        lobbyView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                // Taps are fed to the detector only in InitialLoaded; returning
                                // false leaves the touch to the web view as well.
                                if(loadState == GameListLoadState.InitialLoaded) {
                                    gestureDetector.onTouchEvent(event);
                                }
                                return false;
                            }
                        });
                    }
                       
                } else if(loadState == GameListLoadState.ClickLoading) {
                    // After a tap set ClickLoading, the next bind loads the new request's HTML
                    // without a base URL and moves to ClickLoaded, so later binds keep the page.
                    GameList list = model.getGameRequest(false, null);
                    if(list != null) {
                        loadState = GameListLoadState.ClickLoaded;
                        lobbyView.loadData(list.html, "text/html", "UTF-8");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(list.width, list.height);
                        lobbyView.setLayoutParams(layoutParams);
                    }
                }

                break;
                
            case Leaderboard:
                bindLeaderboard(view);
                break;
        }

        // The cell root if the layout has one, otherwise the row itself.
        View baseView = view.findViewById(ViewIds.cellRoot);
        if (baseView == null)
            baseView = view;

        // Runs after both switches for every cell type, with the icon the model gives for this
        // position.
        UiHelper.setBackgroundFromResource(context, baseView, model.getIconAt(position));

        return view;
    }

    /**
     * Only onSingleTapUp acts: a jump target makes the whole lobby one button, otherwise the tap
     * is tested against two click boxes. A hit sets ClickLoading, asks the model for the new
     * request, and may open an app.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // Read when the tap happens, not when the row was bound, so it reflects the model's
            // current request.
            GameList list = getModel().getGameRequest(false, null);

            int x = (int)ev.getX();
            int y = (int)ev.getY();

            // With a jump value set, any tap on the lobby counts, whatever its position.
            if(list.jump != null) {
                String gameType = list.jump;
                // Set before the request so the rebind that follows loads the new page through the
                // ClickLoading branch of getView.
                loadState = GameListLoadState.ClickLoading;
                model.getGameRequest(true, gameType);
                if(list.url != null) {
                    // Opens list.url through a custom URI scheme when some installed activity
                    // handles it, otherwise its store details page.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("examplegame://" + list.url));
                    // A non-empty result from queryIntentActivities with MATCH_DEFAULT_ONLY means
                    // an installed app can take the VIEW intent.
                    if(getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        getContext().startActivity(intent);
                    } else {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + list.url)));
                    }
                }
            }
            else {
                String localXYRect = list.clickBox1;
                String friendsXYRect = list.clickBox2;

                // rectangles are given as "x, y, width, height"
                String[] localXYData = localXYRect.split(", ");
                // Parsing needs exactly ", " between four integers; "10,20,100,50" does not split
                // and parseInt throws NumberFormatException.
                int lX = Integer.parseInt(localXYData[0]);
                int lY = Integer.parseInt(localXYData[1]);
                int lW = Integer.parseInt(localXYData[2]);
                int lH = Integer.parseInt(localXYData[3]);

                String[] friendsXYData = friendsXYRect.split(", ");
                int fX = Integer.parseInt(friendsXYData[0]);
                int fY = Integer.parseInt(friendsXYData[1]);
                int fW = Integer.parseInt(friendsXYData[2]);
                int fH = Integer.parseInt(friendsXYData[3]);

                // Right and bottom edges are position plus size: "10, 20, 100, 50" gives Rect(10,
                // 20, 110, 70), which contains a tap at (50, 40); Rect.contains excludes the right
                // and bottom edges.
                Rect localRect = new Rect(lX, lY, lX + lW, lY + lH);
                Rect friendsRect = new Rect(fX, fY, fX + fW, fY + fH);

                // The first box is tested first, so a tap where both boxes overlap uses clickUrl1.
                if(localRect.contains(x, y)) {
                    String gameType = list.clickUrl1;
                    if(gameType != null) {
                        loadState = GameListLoadState.ClickLoading;
                        model.getGameRequest(true, gameType);
                        if(list.url != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("examplegame://" + list.url));
                            if(getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                                getContext().startActivity(intent);
                            } else {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + list.url)));
                            }
                        }
                    }
                }
                else if(friendsRect.contains(x, y)) {
                    String gameType = list.clickUrl2;
                    if(gameType != null) {
                        loadState = GameListLoadState.ClickLoading;
                        model.getGameRequest(true, gameType);
                        if(list.url != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("examplegame://" + list.url));
                            if(getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                                getContext().startActivity(intent);
                            } else {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + list.url)));
                            }
                        }
                    }
                }
            }

            // Returns true whether or not a box was hit.
            return true;
        }

        // The remaining callbacks ignore the gesture and report it unhandled.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e1) {
        }

        @Override
        public void onLongPress(MotionEvent e1) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };
    
    

    /**
     * convertView is reused when given, since getItemViewType keeps it to the same cell type.
     * Otherwise a new row is inflated from the layout of its cell type. With a null recycledView,
     * inflate returns the root of the new layout.
     */
    protected View createRowView(int position, View view, ViewGroup parent, GameListCellType cellType, ViewGroup recycledView)
    {
        if (view != null)
            return view;
        LayoutInflater li = LayoutInflater.from(context);
        // The cell type supplies the layout resource for the new row.
        return li.inflate(cellType.getResourceId(), recycledView);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per GameListCellType constant, which matches the ordinal range returned by
        // getItemViewType.
        return GameListCellType.values().length;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The ordinal runs from 0 to the count minus one, the range BaseAdapter requires of a view
        // type, so rows are recycled only within their own cell type.
        return model.getRowAt(position).ordinal();
    }

    @Override
    public int getCount()
    {
        return model.getTotalCount();
    }

    @Override
    public Object getItem(int position)
    {
        return model.getRowAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Position serves as the id; ids are not stable, as hasStableIds reports.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isEmpty()
    {
        // Always false, so the list never switches to its empty view, even when the model's count
        // is zero.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        boolean enabled = true;

        switch (model.getRowAt(position))
        {
        case WaitingForMoves:
        case YourMoveHeader:
        case TheirMoveHeader:
        case GameOverHeader:
        case Copyright:
        case YourMoveSearchingGame:
        case SupportLink:
        case Hidden:
            enabled = false;
            break;
        default:
            break;
        }

        return enabled;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Both markers are cleared before each rebind, so any data change drops the spinner and
        // the delete button from every row.
        highlightedId = -1;
        deleteTargetId = -1;

        super.notifyDataSetChanged();
    }

    /**
     * Fills a dialog row from the model's promo card; with no card the row keeps its inflated or
     * last bound content. With no icon yet, a spinner stands in while the icon loads, and loading
     * it triggers a full rebind that runs this again and shows the icon.
     */
    protected void bindCustomDialog(View view)
    {
        PromoCard userInfo = model.getCurrentUserInfo();
        if(userInfo != null){
            ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.dialogProgress);
            // The spinner is hidden first, then shown again below only if the icon still has to
            // load.
            progressBar.setVisibility(View.GONE);

            TextView description = (TextView) view.findViewById(ViewIds.dialogDescription);
            description.setText(userInfo.getDescription());

            TextView subtitle = (TextView) view.findViewById(ViewIds.dialogSubtitle);
            subtitle.setText(userInfo.getSubtitle());
            
            ImageView iconImage = (ImageView) view.findViewById(ViewIds.dialogIcon);
            iconImage.setVisibility(View.VISIBLE);

            Bitmap icon = userInfo.getIcon();

            if(icon != null){
                iconImage.setImageBitmap(icon);
            } else {
                iconImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                
                userInfo.loadIcon(new BitmapListener(){
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // Rebinds the whole list, which also clears any highlight and delete
                        // target through notifyDataSetChanged.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
    
    /**
     * Hook for subclasses; does nothing in this class.
     */
    protected void bindLeaderboard(View view)
    {
        
    }

    /**
     * Hook for subclasses; does nothing in this class.
     */
    protected void bindGameCreationLimit(View view)
    {

    }

    /**
     * Acts on the most recently bound lobby view of any adapter instance; does nothing if none has
     * been bound.
     */
    public static void enableDrawingCache() {
        if(lobbyView != null) {
            lobbyView.setDrawingCacheEnabled(true);
        }
    }
    
    public static void disableDrawingCache() {
        if(lobbyView != null) {
            lobbyView.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Resets both name views to UiHelper's typeface with empty text; does nothing for a null
     * parent or a view missing from the layout.
     */
    protected static void resetTextViews(View parent)
    {
        if (parent != null)
        {
            Typeface typeface = UiHelper.getTypeface();

            TextView uniqueName = (TextView) parent.findViewById(ViewIds.uniqueName);
            if (uniqueName != null)
            {
                uniqueName.setTypeface(typeface);
                uniqueName.setText("");
            }

            TextView userName = (TextView)parent.findViewById(ViewIds.userName);
            if (userName != null)
            {
                userName.setTypeface(typeface);
                userName.setText("");
            }
        }
    }

    /**
     * Moves the model's views into one new row of the dashboard table. Existing rows are emptied
     * before the table is cleared, so the shared views are detached from the old rows before being
     * added again; a view can have only one parent, and adding one that still has a parent throws
     * IllegalStateException.
     */
    private synchronized void populateTable(View view)
    {
        List<View> views = model.getViews();
        if(views != null){
            TableLayout table = (TableLayout) view.findViewById(ViewIds.cellRoot);
            for (int i = 0; i < table.getChildCount(); i++)
            {
                View v = table.getChildAt(i);
                if (v instanceof TableRow)
                {
                    ((TableRow) v).removeAllViews();
                }
            }

            table.removeAllViews();

            TableRow row = new TableRow(context);
            for (View v : views)
            {
                // Detaches each view from whatever parent it has now, inside this table or
                // elsewhere.
                if (v.getParent() != null)
                {
                    if (v.getParent() instanceof ViewGroup)
                    {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                }

                // A view whose parent is not a ViewGroup could not be detached and is left out of
                // the row.
                if (v.getParent() == null)
                    row.addView(v);
            }

            // Stretch and shrink on every column spread the views evenly across the table width.
            table.setStretchAllColumns(true);
            table.setShrinkAllColumns(true);

            table.addView(row);
        }
    }

    /**
     * Spinner and names are shown opposite to each other: a visible spinner hides both names, and
     * a hidden spinner shows them.
     */
    public static void setProgressVisibility(View view, boolean visible)
    {
        ProgressBar progressBar = (ProgressBar)view.findViewById(ViewIds.rowProgress);
        if (progressBar != null)
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        TextView userName = (TextView)view.findViewById(ViewIds.userName);
        if (userName != null)
            userName.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);

        TextView uniqueName = (TextView)view.findViewById(ViewIds.uniqueName);
        if (uniqueName != null)
            uniqueName.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    public final void setHighlightedId(long id)
    {
        // Takes effect at the next bind, where the row whose game id matches shows the spinner.
        highlightedId = id;
    }
    
    public final void clearHighlight()
    {
        highlightedId = -1;
    }
    
    public final boolean hasHighlight()
    {
        return highlightedId != -1;
    }

    /**
     * The button is made non-focusable because a focusable child in a ListView row keeps the row
     * itself from receiving clicks.
     */
    public static void setDeleteButtonEnabled(View view, boolean shouldBeEnabled)
    {
        Button button = (Button)view.findViewById(ViewIds.deleteButton);
        if (button != null)
        {
            button.setFocusable(false);
            button.setEnabled(shouldBeEnabled);
            if (shouldBeEnabled)
                button.setVisibility(View.VISIBLE);
            else
                button.setVisibility(View.INVISIBLE);
        }
    }

    public final void clearDeleteTarget()
    {
        // Takes effect at the next bind, when every delete button is disabled again.
        deleteTargetId = -1;
    }
    
    /**
     * Binds one game row: the delete handler, opponent names, the title text for its type, the
     * unread chat badge, the avatar or name tile, the spinner and delete state, the status text,
     * and either a turn prompt or a date. Returns early for a null view or game.
     */
    protected void bindGameRow(GameListCellType type, View view, final Game game, final int position)
    {
        if (view == null || game == null)
        {
            return;
        }

        // Finished, declined, tied and out-of-sync rows get a delete handler for this game; the
        // button starts hidden and disabled, and setDeleteButtonEnabled below shows it only when
        // this game is the delete target.
        if (type == GameListCellType.YouBeatGame || type == GameListCellType.BeatYouGame || type == GameListCellType.FinishedGameInline
         || type == GameListCellType.DeclinedYouGame || type == GameListCellType.YouTiedGame || type == GameListCellType.YouTiedGameInline
         || type == GameListCellType.YouTiedGameInline || type == GameListCellType.YouDeclinedGame || type == GameListCellType.DeclinedGameInline
         || type == GameListCellType.OOSGame)
        {
            Button delButton = (Button)view.findViewById(ViewIds.deleteButton);
            delButton.setVisibility(View.INVISIBLE);
            delButton.setEnabled(false);

            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getListener() != null){
                        getListener().onDeleteGame(game.getId());
                    }
                }
            });
        }

        // Decides below between the turn prompt and the date line, and the colour of the inline
        // status for their-move rows.
        final boolean turn = model.isTurnFor(game);

        // With no opponent found, the names stay empty and useFacebook stays false, so the row
        // gets a blank tile below.
        User gameForOpponent = model.getGameForUserId(game.getOpponentId());
        boolean useFacebook = false;
        String displayOpponentName = "";
        String opponentName = "";

        if (gameForOpponent != null){
            boolean shouldShowMoves = false;
            shouldShowMoves = shouldShowMoves(gameForOpponent);
            final boolean networkAvailable = ServiceLocator.getNetworking().isConnected();
            // An avatar is used only when connected, the opponent has a positive Facebook id, and
            // shouldShowMoves is false, as it is in this class.
            if(networkAvailable && gameForOpponent.getFacebookId() > 0 && !shouldShowMoves){
                useFacebook = true;
            }

            // When moves are shown, both names come from getName; otherwise the title uses the
            // preferred name and the inline text uses the display name.
            if(shouldShowMoves){
                displayOpponentName = gameForOpponent.getName();
            } else {
                displayOpponentName = gameForOpponent.getPreferredName();
            }

            if(shouldShowMoves){
                opponentName = gameForOpponent.getName();
            } else {
                opponentName = gameForOpponent.getDisplayName();
            }

        }
        
        TextView opponent = (TextView)view.findViewById(ViewIds.displayText);
        if (opponent != null)
        {
            opponent.setTypeface(mediumTypeface);
            opponent.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleDisplayString, CreateGamesDataSource.displayString));

            switch(type)
            {
                case YourMoveGame:
                case TheirMoveGame:
                case OOSGame:
                    // Formats the model's empty text and the opponent's display name into the
                    // game-with-opponent string.
                    opponent.setText(context.getString(StringIds.gameWithOpponent, model.getEmptyText(), (gameForOpponent == null ? "" : displayOpponentName)));
                    break;
                case YourMoveGameInline:
                case TheirMoveGameInline:
                case FinishedGameInline:
                case DeclinedGameInline:
                case YouTiedGameInline:
                    opponent.setText(opponentName);
                    break;
                case YourMoveSearchingGame:
                    opponent.setText(context.getString(StringIds.searchingForOpponent));
                    // The searching row swaps in the searching text style after the default style
                    // set above.
                    opponent.setTypeface(mediumTypeface);
                    opponent.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleSearchingDisplayString, CreateGamesDataSource.displayString));
                    break;
                case BeatYouGame:
                    opponent.setText(context.getString(StringIds.beatYou, (gameForOpponent == null ? "" : displayOpponentName)));
                    break;
                case YouBeatGame:
                    opponent.setText(context.getString(StringIds.youBeat, (gameForOpponent == null ? "" : displayOpponentName)));
                    break;
                case YouDeclinedGame:
                    opponent.setText(context.getString(StringIds.youDeclined, (gameForOpponent == null ? "" : displayOpponentName)));
                    break;
                case DeclinedYouGame:
                    opponent.setText(context.getString(StringIds.declinedYou, (gameForOpponent == null ? "" : displayOpponentName)));
                    break;
                case YouTiedGame:
                    opponent.setText(context.getString(StringIds.youTied, (gameForOpponent == null ? "" : displayOpponentName)));
                    break;
            }
        }
        
        switch (type)
        {
            case YourMoveGame:
            case YourMoveGameInline:
            case YourMoveSearchingGame:
            case TheirMoveGame:
            case TheirMoveGameInline:
            case BeatYouGame:
            case YouBeatGame:
            case FinishedGameInline:
            case YouDeclinedGame:
            case DeclinedYouGame:
            case DeclinedGameInline:
            case YouTiedGame:
            case YouTiedGameInline:
            case OOSGame:
                {
                    // Unread count drives the chat badge: 3 shows the bubble and "3"; 0 hides
                    // both. A layout missing either view is skipped.
                    int unreadMessages = game.getUnreadChats();
                    ImageView chatImage = (ImageView)view.findViewById(ViewIds.chatBubble);
                    TextView chatCount = (TextView)view.findViewById(ViewIds.chatCount);
                    if (chatImage != null && chatCount != null)
                    {
                        if (unreadMessages > 0)
                        {
                            chatImage.setVisibility(View.VISIBLE);
                            chatCount.setVisibility(View.VISIBLE);
                            chatCount.setText(Integer.toString(unreadMessages));
                        }
                        else
                        {
                            chatImage.setVisibility(View.INVISIBLE);
                            chatCount.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
        }
        
        final long gameId = game.getId();
        // The avatar or name tile is bound only for a known opponent on a row that is not
        // searching; every other case gets a blank tile.
        if (type != GameListCellType.YourMoveSearchingGame && gameForOpponent != null)
        {
            final long userGameID = gameForOpponent.getFacebookId();
            // Rows that use an avatar are tagged with the opponent's Facebook id; other rows have
            // a recycled tag cleared.
            if (useFacebook)
                view.setTag(userGameID);
            else
                view.setTag(null);
            
            final Bitmap bitmap;
            if(useFacebook){
                // Fetched asynchronously when the event bus enables "fb-refresh-friends-on-load".
                bitmap = fetchAvatar(gameForOpponent.getFacebookId(), ServiceLocator.getEventBus().isEnabled("fb-refresh-friends-on-load"));
            } else {
                bitmap = null;
            }
                
            Drawable background = null;
            
            // Background precedence: inline finished, declined or tied types use the inline
            // finished image, then a finished game, then an out-of-sync game, then an avatar row;
            // anything else stays active. A finished game shown with an avatar gets the finished
            // background.
            MainMenuImages bkgImage = MainMenuImages.ListIconBackgroundActive;
            if (type == GameListCellType.FinishedGameInline || type == GameListCellType.DeclinedGameInline || type == GameListCellType.YouTiedGameInline)
                bkgImage = MainMenuImages.ListIconBackgroundFinishedInline;
            else if (game.isFinished())
                bkgImage = MainMenuImages.ListIconBackgroundFinished;
            else if (game.isOutOfSync())
                bkgImage = MainMenuImages.ListIconBackgroundCorruptedGame;
            else if (useFacebook)
                bkgImage = MainMenuImages.ListIconBackgroundFacebookGame;

            try
            {
                // Running out of memory while loading the drawable leaves background null, and the
                // row is shown without one.
                background = context.getResources().getDrawable(ResourceValues.getInstance().getValueOrDefault(bkgImage, -1));
            }
            catch (OutOfMemoryError e)
            {
                // continue without a background
            }
            // isLogo is the opposite of useFacebook; the image id is the opponent's Facebook id
            // even when no avatar is used.
            setRowImage(view, bitmap, background, !useFacebook, position, userGameID);
            
            if(!useFacebook){
                String gameUserName = null;
                if(game != null){
                     // The opponent is looked up again by id to get the preferred name that the
                     // player model lookup binds below.
                     gameUserName = model.getGameForUserId(game.getOpponentId()).getPreferredName();
                }
                // Uses the framework's ServiceLocator, named in full because the imported
                // ServiceLocator is a different class.
                UiHelper.bindText(view, com.meldelix.wfframework.ServiceLocator.getPlayerModel().lookup(gameUserName));
            }
            else
                resetTextViews(view);
        }
        else
        {
            UiHelper.bindText(view, Tile.BLANK);
        }
        
        // After notifyDataSetChanged both markers are -1, so no row shows a spinner or delete
        // button until one is set again.
        setProgressVisibility(view, (gameId == highlightedId));
        setDeleteButtonEnabled(view, (gameId == deleteTargetId));
        
        TextView textView = (TextView)view.findViewById(ViewIds.statusText);
        if (textView != null)
        {
            textView.setTypeface(mediumTypeface);
            textView.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleStatusMessage, CreateGamesDataSource.statusMessage));

            if (type == GameListCellType.YourMoveSearchingGame)
            {   
                textView.setText("");
            }
            else if (type == GameListCellType.YourMoveGameInline)
            {
                String label = model.getLabelFor(game);
                // Every "played" in the model's label becomes "-" for inline your-move rows.
                label = label.replace("played", "-");
                textView.setText(label);
            }
            else if (type == GameListCellType.TheirMoveGameInline)
            {
                // Their-move inline rows show the elapsed time in the turn colour when isTurnFor
                // is true, otherwise in the waiting colour.
                if (turn)
                {
                    textView.setTextColor(context.getResources().getColor(ColorIds.turnText));
                    textView.setText(game.formatElapsed(context, PluralIds.turnElapsed));
                }
                else
                {
                    textView.setTextColor(context.getResources().getColor(ColorIds.waitingText));
                    textView.setText(game.formatElapsed(context, PluralIds.waitingElapsed));
                }
            }
            else if (type == GameListCellType.FinishedGameInline || type == GameListCellType.YouTiedGameInline)
            {
                DisplayState state = game.getState();
                // Draw and YouWon get their own text; any other state reads as a loss.
                if (state == DisplayState.Draw)
                    textView.setText(StringIds.draw);
                else if (state == DisplayState.YouWon)
                    textView.setText(StringIds.youWon);
                else
                    textView.setText(StringIds.youLost);
            }
            else if (type == GameListCellType.DeclinedGameInline)
            {
                // Declined inline rows tell a declined invite apart from a declined game.
                if (game.isInviteDeclined())
                    textView.setText(StringIds.inviteDeclined);
                else
                    textView.setText(StringIds.gameDeclined);
            }
            else
            {
                // Every other type shows the model's label unchanged.
                textView.setText(model.getLabelFor(game));
            }
        }
        
        //Show name only
        TextView unique = (TextView)view.findViewById(ViewIds.nameLink);
        //Show date only
        TextView date = (TextView)view.findViewById(ViewIds.dateText);
        // On a turn the underlined prompt replaces the date; otherwise the prompt is hidden and
        // the date line shows the searching status or the model's display name for the game.
        if (turn)
        {
            if (unique != null)
            {
                unique.setVisibility(View.VISIBLE);
                String userName;
                if (gameForOpponent  == null)
                    userName = context.getString(StringIds.defaultOpponentName);
                else
                    userName = gameForOpponent.getDisplayName();
                // The turn prompt with the opponent's display name, or a default name for an
                // unknown opponent, is wrapped in <u> and rendered underlined by Html.fromHtml.
                String s = String.format("<u>%s</u>", context.getString(StringIds.turnPrompt, userName));
                unique.setText(Html.fromHtml(s));
            }
            if (date != null)
                date.setVisibility(View.GONE);
        }
        else
        {
            if (unique != null)
                unique.setVisibility(View.GONE);
            if (date != null)
            {
                date.setTypeface(regularTypeface);
                date.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleDateString, CreateGamesDataSource.dateString));
                // The searching row replaces the date with a status text in the searching style.
                if (type == GameListCellType.YourMoveSearchingGame)
                {
                    date.setText(context.getString(StringIds.searchingStatus));
                    date.setTypeface(regularTypeface);
                    date.setTextAppearance(context, ResourceValues.getInstance().getValueOrDefault(MainMenuImages.TextStyleSearchingStatusMessage, CreateGamesDataSource.dateString));
                }
                else
                {
                    date.setText(model.getDisplayNameFor(game));
                }
            }
        }
    }

    protected final Bitmap fetchAvatar(final long facebookId, boolean async)
    {
        // Returns whatever the networking service gives for this id, passing the async flag, false
        // for the next option, and the adapter's imageLoader.
        return  ServiceLocator.getNetworking().requestPhotoWithOptions(context, facebookId, async, false, imageLoader);
    }

    protected Bitmap scaleBitmap(Bitmap bitmap, View view, long id)
    {
        // Makes the rounded copy that setRowImage caches; subclasses can override it to change how
        // icons are shaped.
        return BitmapUtils.createRoundedIcon(bitmap, true);
    }
    
    protected void bindSuggestedRow(View view, GameListCellType type, UserProfile user, int position)
    {
        if (view == null || user == null)
        {
            return;
        }

        // getXp supplies the id used both for the Facebook photo request and as the cache key.
        long userId = user.getXp();
        boolean useFacebook = false;
        if (ServiceLocator.getNetworking().isConnected() && userId > 0)
            useFacebook = true;

        // With no valid session or Facebook id, the row keeps its inflated or last bound content.
        if (!useFacebook)
            return;

        TextView textView = (TextView)view.findViewById(ViewIds.suggestedName);
        if (textView != null)
        {
            if (type == GameListCellType.SuggestedFriend)
            {
                textView.setText(context.getString(StringIds.suggestedFriend, user.getDisplayName()));
            }
            else if (type == GameListCellType.SuggestedFriendInline)
            {
                textView.setText(user.getDisplayName());
            }
        }

        TextView subTitleView = (TextView)view.findViewById(ViewIds.suggestedReason);
        if (subTitleView != null)
        {
            // getLevel is used as a string resource id.
            subTitleView.setText(context.getString(user.getLevel()));
        }
        
        final boolean viewAsync = ServiceLocator.getEventBus().isEnabled("fb-refresh-friends-on-load");
        Bitmap retrievedBitmap = fetchAvatar(userId, viewAsync);

        // isLogo false hides the names; resetTextViews then clears them and
        // setProgressVisibility(false) makes them visible again, so the row ends with empty
        // visible names and no spinner.
        setRowImage(view, retrievedBitmap, null, false, position, userId);
        // Tagged with the id whose avatar this row shows.
        view.setTag(userId);
        resetTextViews(view);
        setProgressVisibility(view, false);
        // Suggested rows never offer a delete button.
        setDeleteButtonEnabled(view, false);

        ImageView iv = (ImageView)view.findViewById(ViewIds.suggestedIcon);
        if (iv != null)
        {
            UiHelper.setImageFromResource(context, view, ViewIds.suggestedIcon, MainMenuImages.ListIconSuggestedFriend);
            iv.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isLeftTabLayout()
    {
        // False here; subclasses that return true switch the social row from Twitter to SMS.
        return false;
    }
    
    protected boolean shouldShowMoves(User user)
    {
        // False here, so names and avatars follow the Facebook rules in bindGameRow.
        return false;
    }

    public final void removeSuggestedAt(int position)
    {
        // Removes the game id of the row at this position, and only when it is the user's turn.
        Game game = model.getGameAt(position);
        if (game != null && game.isYourTurn())
        {
            long gameId = game.getId();
            // Long.valueOf makes this List.remove(Object), removing the first matching value; a
            // long passed directly would call remove(int) and delete by index.
            suggestedIds.remove(Long.valueOf(gameId));
        }
    }

    public final void addSuggested(long userId)
    {
        // Duplicates are kept, so an id added twice stays suggested after one removal.
        suggestedIds.add(userId);
    }

    public final boolean isSuggested(long userId)
    {
        // Linear scan of the list; true while any copy of the id remains.
        return suggestedIds.contains(userId);
    }
}
