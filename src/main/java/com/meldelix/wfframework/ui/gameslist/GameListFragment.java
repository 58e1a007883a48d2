/*
 * Runs the games-list screen: it shows the user's games, suggested friends, promo and cross-promo
 * cells, and it drives refreshes, game launches, game creation, account merging and logout.
 * onCreate reads the launch arguments and the deep link. onCreateView wires the GameListView to
 * this object as both data source and callback target. onResume and onRefreshData call
 * startListening, which subscribes to EventBus topics and schedules startGameList; onPause and
 * onLoadData call stopListening, which undoes that. Topics arrive in onTopic and lead to
 * startRefresh and rebuildList. Each dialog is keyed by a GameListDialogType ordinal: createDialog
 * builds it, and onNegativeClick and onPositiveClick act on its buttons. The gamesLoaded flag
 * holds deferred work back while the splash shows.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.sdk.promotions.PromoRequest;
import com.meldelix.toybox.facebook2.DialogCallback;
import com.meldelix.toybox.analytics.DefaultAnalyticsManager;
import com.meldelix.toybox.analytics.EventBuilder;
import com.meldelix.toybox.analytics.EventType;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.FeatureFlags;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.PluralIds;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.DownloadResult;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.appmodel.GameOutcome;
import com.meldelix.wfframework.appmodel.NewFeatureManager;
import com.meldelix.wfframework.appmodel.TaskState;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.GameCreatedTopic;
import com.meldelix.wfframework.appmodel.topic.GameSyncTopic;
import com.meldelix.wfframework.appmodel.topic.GameTopic;
import com.meldelix.wfframework.appmodel.topic.MoveTopic;
import com.meldelix.wfframework.appmodel.topic.Topic;
import com.meldelix.wfframework.appmodel.topic.TopicListener;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;
import com.meldelix.wfframework.c2dm.C2dmSupport;
import com.meldelix.wfframework.model.ActionType;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameInfo;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.PromoAction;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.model.PromoIcon;
import com.meldelix.wfframework.model.PromoType;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.notifications.NewInstallUXNotificationsHelper;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.wfframework.perf.Tracking;
import com.meldelix.wfframework.ui.base.DialogRegistrar;
import com.meldelix.wfframework.ui.base.InputDialogListener;
import com.meldelix.wfframework.ui.dialog.CustomServerDialogListener;
import com.meldelix.wfframework.ui.dialog.WFCustomServerDialogFragment;
import com.meldelix.wfframework.ui.game.GameLaunchState;
import com.meldelix.wfframework.ui.general.GameResultPresenter;
import com.meldelix.wfframework.ui.general.GameResultView;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.launch.LaunchAction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the list's data source, its cell callbacks, the input and custom-server dialog
 * listener, the create-game prompt's result view and the EventBus subscriber, so most public
 * methods here are called by GameListView or by the event bus rather than by the host.
 */
public class GameListFragment extends WFNewGameDialogsFragment
    implements TopicListener,
        InputDialogListener,
        CustomServerDialogListener,
        GameListController,
        GameListDataSource,
        GameResultView {
  /**
   * Topic names passed to EventBus.subscribe in startListening. onTopic dispatches on the topic's
   * class and name, and it throws for any topic it cannot match.
   */
  private static final String[] messageTopics = {
    "message-topic-game-watcher-update",
    "message-topic-refresh-completed",
    "message-topic-refresh-error",
    "message-topic-refresh-started",
    "message-topic-move-submitted",
    "message-topic-game-created"
  };
  /**
   * Formats a game's creation time for getNameFor as month, day, year and 12-hour time with AM/PM.
   * Locale.US keeps the month names and AM/PM markers in English whatever the device language is.
   */
  private static final SimpleDateFormat gameDateFormat =
      new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.US);
  /**
   * Comes from the create_game_type deep-link parameter; createGameWithSender puts it on
   * GameSource.SERVER_TYPE, with "Server" used when it is null.
   */
  private String createGameType;
  /**
   * Analytics key from the deep link; the create-game prompt's buttons count an event under it
   * only when it is non-null.
   */
  String createGameZTrackKey;
  /**
   * Position in pendingGameIds of the game that createNextGame submits next; it is reset to 0 when
   * a batch starts or ends.
   */
  int pendingGameIndex;
  private long[] pendingGameIds;
  /**
   * Set by BatchCreateCallback.onError so that createNextGame does not dismiss the CreatingGame
   * dialog a second time.
   */
  boolean batchCancelled;
  /**
   * Set true in onCreate and cleared once a game model has loaded.
   */
  boolean launched;
  /**
   * Time when the last refresh-started topic arrived, in milliseconds since the epoch.
   */
  long refreshStartTime;
  /**
   * Set in startListening; stopListening reports the time since then as time_in_games_list.
   */
  private long listOpenTime;
  private String requestedUserName;
  private String requestedFriendName;
  GameResultPresenter createGamePrompt;
  /**
   * Message text for the MergeConfirm dialog; createDialog reads it when it builds that dialog.
   */
  String mergeConfirmMessage;
  /**
   * Title and message for the generic Error dialog, stored by showError(String, String) just
   * before it shows that dialog.
   */
  private String errorTitle3;
  private String errorMessage3;
  /**
   * Profile picked in showGameDetails. The SuggestedFriend dialog's text and its create-game
   * button both read it.
   */
  private UserProfile suggestedFriend;
  /**
   * Friend counts returned by getStartIndex and getEndIndex. While they are null, those getters
   * return 0 and start countCache.
   */
  Integer cachedNormalCount;
  Integer cachedSpecialCount;
  /**
   * Cached promo entry returned by getGameEntry, and the icon-query handle; PromoListCallback
   * fills cachedPromo.
   */
  boolean customContentLoaded;
  PromoIcon queryHandle;
  GameList cachedPromo;
  /**
   * Tracks whether the fragment sits between onResume and onPause.
   */
  boolean isResumed;
  Handler handler;
  private boolean chatDeferred;
  /**
   * Bound in onCreateView. Nearly every method posts to this view or reads it, so they must not
   * run before the view exists.
   */
  protected GameListView gameListView;
  protected boolean initialized;
  /**
   * Polling timer created by refreshAndSync when push messaging is unavailable. stopListening
   * cancels it and sets it to null so that a later refreshAndSync can schedule a new one.
   */
  private Timer refreshTimer;
  /**
   * Game lists behind the three list sections. The getters treat null as empty: myGames backs
   * getGameTotal, dialogTag and getPendingGames; otherGames backs getPendingTotal,
   * getGameForPosition and getGamesSnapshot; activeGames backs getActiveTotal, getNextGame and
   * getGames.
   */
  List<Game> myGames;
  List<UserProfile> suggestedFriends;
  List<Game> otherGames;
  List<Game> activeGames;
  /**
   * Players keyed by id; getGameForUserId returns null both when the map is null and when the id
   * is absent.
   */
  Map<Long, User> playersById;
  private boolean fromNotif;
  /**
   * Language picked for the AnotherGameLanguagePrompt, and the request it belongs to. Both are
   * reset to -1 after either button is pressed.
   */
  int languageIndex;
  long languageRequestId;
  /**
   * Sender id and display name from a create-game deep link. startGameList prompts when senderId
   * is set, and clearPendingDeepLink empties both.
   */
  private String senderId;
  private String senderName;
  /**
   * Id of a game to open automatically, with -1 meaning none. It comes from the arguments or the
   * deep link, startGameList loads it, and GameLoadCallback resets it so that the game does not
   * open again.
   */
  long gameId = -1L;
  /**
   * Entry-point flags read from the arguments in handleArguments. They choose which
   * followed-through notification event is counted.
   */
  private boolean fromChatNotif = false;
  private boolean fromMoveNotif = false;
  private boolean fromOngoingNotif = false;
  private boolean fromWidget = false;
  private boolean fromNudge = false;
  private boolean fromLocalNotif = false;
  private String fromPushBlast = null;
  private String fromLocalNotifCategory = null;
  /**
   * Guards against opening the same game twice; GameLoadCallback sets it, and onStop clears it so
   * that the next launch can again hand the fragment state to the listener.
   */
  private boolean refreshPending = false;
  boolean stopped = false;
  boolean needsReload = false;
  boolean creatingFromDeepLink = false;
  /**
   * Time of the last games sync topic. refreshAndSync skips an unforced sync within 60 s of it.
   */
  private Date lastRefresh = null;
  /**
   * Guarded by synchronized(this): startRefresh lets at most one refresh run at a time.
   */
  boolean refreshing = false;
  boolean loadingLocked = false;
  /**
   * Dialog shown during a logout, and the error title and message that LogoutCallback shows if the
   * logout fails.
   */
  GameListDialogType pendingDialog = null;
  String dialogMessage = null;
  String dialogTitle = null;
  /** Set when the logout ends a session the server deauthorized; login then tells the user why. */
  private boolean deauthorized = false;
  /**
   * Set by setGameSource when the tapped entry has moves; startGameList consumes it to force a
   * sync on the next start.
   */
  private boolean hasPromo = false;
  /**
   * False only while the splash image shows; onCreateView or markLoaded or onListChanged set it.
   * Dialogs and rebuilds that arrive earlier set one of the pending flags below instead.
   */
  boolean gamesLoaded = false;
  /**
   * Deferred-work flags; onListChanged runs the first one set, in this order: create-game prompt,
   * list rebuild, pending refresh, delegate, refresh request, and then clears them all.
   */
  boolean pendingUiAction = false;
  private boolean createGameNotifPending = false;
  boolean pendingRefresh = false;
  private boolean sessionFlag = false;
  /**
   * True while a promo fetch is in flight, so that getGameEntry issues at most one request;
   * PromoListCallback clears it either way.
   */
  boolean friendRequestSent = false;
  /**
   * Player chosen for the create-game prompts; either prompt's dismissing button resets it to 0.
   */
  protected long selectedPlayerId = 0L;
  /**
   * Markers set by the host or by the new-install dialog. facebookPending decides whether
   * markIntroSeen also marks the Facebook intro.
   */
  boolean newInstallPending = false;
  boolean bonusPending = false;
  boolean facebookPending = false;
  /**
   * Set when a promo fetch fails; isEntryAvailable then reports no entry for the rest of this
   * fragment's life.
   */
  boolean promoSuppressed = false;
  boolean hasPendingFriend = false;
  /** Set by the post-load routing (GameListFragment$15) when it opens a game itself. */
  boolean needsRefresh = false;
  /** Post-load steps held back until the splash ends; onListChanged runs them. */
  boolean pendingDelegate = false;
  boolean pendingRefreshRequest = false;
  /**
   * Counts, off the UI thread, the user's Facebook friends who have a game account and how many of
   * them are new; the Facebook cell's badge reads both counts.
   */
  private BackgroundTask<Integer> countCache = new GameListFragment$1(this);
  private BackgroundTask<Drawable> iconLoader = new GameListFragment$12(this);
  private Callback<Map<String, Object>> friendsCallback = new GameListFragment$14(this);
  /**
   * Used only for rematches. Unlike the other game-creation callbacks, it starts no list refresh
   * before it launches the game.
   */
  private final Callback<Game> giveGameCallback = new GameListFragment$33(this);
  private final Callback<Game> suggestedGameCallback = new GameListFragment$4(this);
  private final Callback<Void> userCallback = new LogoutCallback();

  /**
   * Finishes logoutWithDialog and the MergeConfirm flow: either outcome dismisses the dialog that
   * was being shown and clears the stored dialog state before it calls onLogoutFinished.
   */
  private final class LogoutCallback implements Callback<Void> {
    @Override
    public void onSuccess(Void response) {
      if (pendingDialog != null) {
        dismissDialog(pendingDialog.ordinal());
      }
      pendingDialog = null;
      dialogTitle = null;
      dialogMessage = null;
      onLogoutFinished(true);
    }

    @Override
    public void onError(ErrorCode code, String message) {
      if (pendingDialog != null) {
        dismissDialog(pendingDialog.ordinal());
      }
      pendingDialog = null;
      // The stored title and message are shown only when the logout fails, and only when a title
      // was given.
      if (dialogTitle != null) {
        showError(dialogTitle, dialogMessage);
      }
      dialogTitle = null;
      dialogMessage = null;
      onLogoutFinished(false);
    }
  }

  final Callback<GameModel> gameCallback = new GameLoadCallback();

  /**
   * Completion for launchGame, onGameUpdated and the game id opened from startGameList. Either
   * outcome dismisses the LaunchingGame dialog and clears gameId.
   */
  private final class GameLoadCallback implements Callback<GameModel> {
    @Override
    public void onSuccess(GameModel model) {
      dismissDialog(GameListDialogType.LaunchingGame.ordinal());
      gameId = -1L;
      launched = false;
      // Guards against opening the same game twice before the fragment is stopped
      if (!stopped) {
        stopped = true;
        needsReload = true;
        if (getListener() != null) {
          // The second argument is false when the post-load routing already opened the game itself
          // (needsRefresh), and that flag is consumed here.
          getListener().setFragmentState(GameListFragment.this, !needsRefresh);
          needsRefresh = false;
        }
      }
    }

    @Override
    public void onError(ErrorCode code, String message) {
      dismissDialog(GameListDialogType.LaunchingGame.ordinal());
      gameId = -1L;
    }
  }

  private final Callback<Void> dbResetCallback = new DbResetCallback();

  /**
   * Used by the DbReset dialog's action. Success restarts the list with a forced sync; failure
   * shows the DbReset dialog again so that the user can retry.
   */
  private final class DbResetCallback implements Callback<Void> {
    @Override
    public void onSuccess(Void response) {
      startRefresh(true);
      refreshAndSync(true);
    }

    @Override
    public void onError(ErrorCode code, String message) {
      showDialog(GameListDialogType.DbReset.ordinal());
    }
  }

  private boolean pendingCreateGame = false;
  private int pendingCreateType = -1;
  private long pendingCreateId = -1L;
  private final Callback<Game> addToGameCallback = new BatchCreateCallback();

  /**
   * Drives the contact-list batch started by onGameIdsCreated. Each success advances
   * pendingGameIndex and submits the next id, so games are created one at a time in array order.
   */
  private final class BatchCreateCallback implements Callback<Game> {
    @Override
    public void onSuccess(Game game) {
      pendingGameIndex++;
      createNextGame();
    }

    // On error the batch stops and the remaining ids are never attempted. batchCancelled keeps
    // createNextGame from dismissing the dialog a second time.
    @Override
    public void onError(ErrorCode code, String message) {
      batchCancelled = true;
      dismissDialog(GameListDialogType.CreatingGame.ordinal());
      showError(getStringResource(StringIds.create_game_error_title), message);
      startRefresh(true);
    }
  }
  /**
   * An activity result held by setPendingResult until startListening passes it to the networking
   * layer's handleActivityResult, once.
   */
  private boolean pendingIntentResult = false;
  private int pendingResultCode = -1;
  private int pendingRequestCode = -1;
  private Intent pendingResultIntent = null;
  /**
   * Used for deep-link game creation.
   */
  private final Callback<Game> createGameNamedCallback = new GameListFragment$31(this);
  TimerTask refreshTask = new GameListFragment$34(this);
  protected final Callback<Game> createGameCallback = new GameListFragment$35(this);
  private final Callback<Game> createGameByIdCallback = new GameListFragment$37(this);
  private final Callback<Game> inviteCreateCallback = new GameListFragment$4(this);

  /**
   * Anonymous users get a blocking progress dialog, while registered users get the list's pull
   * header.
   */
  void showRefreshingIndicator() {
    if (isUserAnonymous()) {
      showDialog(GameListDialogType.Refreshing.ordinal());
    } else {
      gameListView.showHeader();
    }
  }

  /**
   * Must pick the same branch as showRefreshingIndicator.
   */
  void hideRefreshingIndicator() {
    if (isUserAnonymous()) {
      dismissDialog(GameListDialogType.Refreshing.ordinal());
    } else {
      gameListView.resetHeader();
    }
  }

  /**
   * True only when new-install UX is enabled, the user has at least one active game, the number of
   * my-turn games does not exceed the lapsed-user limit, and the last game activity is at least
   * the lapsed threshold in the past. For example, with a threshold of 86400 s and last activity
   * 172800 s ago, it returns true.
   */
  static boolean shouldShowNewInstallUX() {
    boolean show = false;
    if (WFApplication.getInstance().isNewInstallEnabled()
        && ServiceLocator.getAnalyticsTracker().findActiveGames().size() > 0
        && ServiceLocator.getAnalyticsTracker().findMyTurnGames().size()
            <= ClientConfig.getMaxMyTurnGamesForLapsedUser()) {
      User user = ServiceLocator.getMainModel().getCurrentUser();
      if (user != null) {
        Date date = user.getLastGameActiveDate();
        if (date != null) {
          // Elapsed milliseconds are divided by 1000 before the comparison because the threshold
          // is configured in seconds.
          if ((System.currentTimeMillis() - date.getTime()) / 1000L
              >= ClientConfig.getNumSecondsForLapsedUser()) {
            show = true;
          }
        }
      }
    }
    return show;
  }

  /**
   * Stores the time of this showing; isNewInstallDue reads it through getLastNewInstallUxTime to
   * keep showings at least a day apart.
   */
  static void recordNewInstallUXShown() {
    WFApplication.getInstance().getSharedPreferences("lastNewInstallUXSurfaced", 0).edit()
        .putLong("lastNewInstallUXSurfaced", System.currentTimeMillis()).commit();
  }

  /**
   * Each preference lives in a preferences file of the same name as its key, so both writes and
   * the reads in isNewInstallDue must use the same file name. commit writes synchronously.
   */
  static void incrementNewInstallUXCount() {
    SharedPreferences sharedPreferences = WFApplication.getInstance()
        .getSharedPreferences("numberOfNewInstallUXSurfaced", 0);
    int count = sharedPreferences.getInt("numberOfNewInstallUXSurfaced", 0);
    sharedPreferences.edit().putInt("numberOfNewInstallUXSurfaced", count + 1).commit();
  }

  /**
   * True only when a Facebook session exists whose user is not the one linked to the current
   * account. startGameList uses this to offer an account merge.
   */
  static boolean hasUnlinkedFacebookUser() {
    UserInfo facebookUser = com.meldelix.toybox.ServiceLocator.getNetworking().getUser();
    User user = ServiceLocator.getMainModel().getCurrentUser();
    return facebookUser != null && user != null && user.getFacebookId() != facebookUser.getUserId();
  }

  /**
   * Marks the intro seen, and the Facebook intro only when requested, under their own keys in the
   * user settings (not the game screen's FirstTimeUserExperienceCompleted).
   */
  static void markIntroSeen(boolean facebook) {
    SharedPreferences.Editor settings = WFApplication.getInstance().getSharedPreferences("WFUserPreferences", 0).edit();
    settings.putBoolean("IntroSeen", true);
    if (facebook) {
      settings.putBoolean("FacebookIntroSeen", true);
    }
    settings.commit();
  }

  /**
   * On failure only the LoggingOut progress dialog is dismissed here; on success the listener
   * learns whether the session ended because the server deauthorized it.
   */
  private void onLogoutFinished(boolean success) {
    if (!success) {
      dismissDialog(GameListDialogType.LoggingOut.ordinal());
    }
    if (success && getListener() != null) {
      getListener().setRefreshing(deauthorized);
    }
  }

  /**
   * Returns getListener, which calls super.getHost; the call therefore reaches the base class's
   * host and does not loop back into this override.
   */
  @Override
  protected DialogRegistrar getHost() {
    return getListener();
  }

  @Override
  public final String getTitle() {
    return getStringResource(StringIds.games_list_title);
  }

  @Override
  public final String getDescription() {
    return getStringResource(StringIds.games_list_subtitle);
  }

  /**
   * The arguments are read before the deep link, so a game id in the deep link overrides one from
   * the arguments.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.createGamePrompt = new GameResultPresenter(this, true);
    handleArguments(getArguments());
    Intent intent = getActivity().getIntent();
    if (intent != null) {
      handleDeepLink(intent.getData());
    }
    this.launched = true;
    // Reset under the same lock that startRefresh checks, so the first refresh can start.
    synchronized (this) {
      this.refreshing = false;
    }
    User user = ServiceLocator.getMainModel().getCurrentUser();
    Language language = WFApplication.getInstance().getCurrentLanguage();
    // A missing current language is reported with an empty language code; the event is counted
    // only for a signed-in user.
    String languageCode = language != null ? language.getLanguageCode() : "";
    if (user != null) {
      String userId = String.valueOf(user.getId());
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEventTimed(userId, "language", null, null, null, languageCode, null, false);
    }
  }

  /**
   * Missing keys fall back to false, -1 or null. Exactly one followed-through notification event
   * is counted, chosen in this order: ongoing notification, then a game id (chat, then move, then
   * nudge), then push blast, then local notification.
   */
  protected final void handleArguments(Bundle bundle) {
    if (bundle != null) {
      this.gameId = bundle.getLong(GameListEntryPoint.GameId.name(), -1L);
      this.fromChatNotif = bundle.getBoolean(GameListEntryPoint.FromChatNotif.name(), false);
      this.fromMoveNotif = bundle.getBoolean(GameListEntryPoint.FromMoveNotif.name(), false);
      this.fromOngoingNotif = bundle.getBoolean(GameListEntryPoint.FromOngoingNotif.name(), false);
      this.fromWidget = bundle.getBoolean(GameListEntryPoint.FromWidget.name(), false);
      this.fromNudge = bundle.getBoolean(GameListEntryPoint.FromNudge.name(), false);
      this.fromLocalNotif = bundle.getBoolean(GameListEntryPoint.FromLocalNotif.name(), false);
      this.fromPushBlast = bundle.getString(GameListEntryPoint.FromPNBlast.name());
      this.fromNotif = bundle.getBoolean(GameListEntryPoint.FromNotif.name(), false);
      this.fromLocalNotifCategory = bundle.getString(GameListEntryPoint.FromLocalNotifCategory.name());
      this.chatDeferred = bundle.getBoolean(GameListEntryPoint.ChatDefer.name(), false);
    }
    if (this.fromNotif) {
      com.meldelix.toybox.ServiceLocator.getLogSink().showList(getSafeContext(), getPendingGames());
    }
    if (this.fromOngoingNotif) {
      com.meldelix.toybox.ServiceLocator.getAnalytics()
          .countEvent("notification_android", "ongoing", "followed_through", null, null, null, null);
    } else if (this.gameId != -1L) {
      String substock;
      if (this.fromChatNotif) {
        substock = "chat";
      } else if (this.fromMoveNotif) {
        substock = "game";
      } else if (this.fromNudge) {
        substock = "nudge";
      } else {
        substock = null;
      }
      if (substock != null) {
        com.meldelix.toybox.ServiceLocator.getAnalytics()
            .countEvent("notification_android", substock, "followed_through", null, null, null, null);
      }
    } else if (this.fromPushBlast != null) {
      com.meldelix.toybox.ServiceLocator.getAnalytics()
          .countEvent("notification_android", this.fromPushBlast, "followed_through", null, null, null, null);
    } else if (this.fromLocalNotif) {
      com.meldelix.toybox.ServiceLocator.getAnalytics()
          .countEvent("notification_android", this.fromLocalNotifCategory, "followed_through", null, null, null, null);
    }
  }

  public int getLayoutId() {
    return LayoutIds.game_list_fragment;
  }

  /**
   * Inflates the layout, binds the list view and registers this object as its data source and
   * callbacks; the splash decision is made here.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    this.gameListView = (GameListView) view.findViewById(ViewIds.game_list_view);
    this.gameListView.setDataSource(this);
    this.gameListView.setCallbacks(this);
    // gamesLoaded stays false only while a splash image is actually showing. Otherwise the list
    // counts as loaded at once. Deferred work waits on this flag until onListChanged reports the splash finished.
    if (this.shouldShowSplash()) {
      if (ResourceValues.getInstance().hasValue(AppImages.AppSplashScreenLogo)) {
        this.gameListView.showSplash();
      } else {
        this.gamesLoaded = true;
      }
    } else {
      this.gamesLoaded = true;
    }
    // Startup is marked done only after shouldShowSplash has run above, because that check reads
    // isStartupDone.
    Activity owner = getActivity();
    if (owner != null) {
      ((WFApplication) owner.getApplication()).markStartupDone();
    }
    com.meldelix.toybox.ServiceLocator.getStorage().dispatchEvent(getSafeContext(), Tracking.LIST_CREATED);
    return view;
  }

  /**
   * Enables pull-to-refresh from a feature flag, refreshes the ad and news, and then runs the
   * shared start steps in startListening.
   */
  @Override
  public void onResume() {
    super.onResume();
    this.isResumed = true;
    com.meldelix.toybox.ServiceLocator.getStorage().dispatchEvent(getSafeContext(), Tracking.LIST_RESUMED);
    this.gameListView.setPullEnabled(com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("pull_to_refresh"));
    this.gameListView.updateAd();
    // The promotions prestitial: loads the promotion (network, so off the UI thread) and shows it.
    new Thread(new GameListFragment$43(this)).start();
    this.gameListView.refreshNews();
    startListening();
  }

  @Override
  protected final void onRefreshData() {
    super.onRefreshData();
    startListening();
  }

  /**
   * Counterpart of stopListening. It subscribes to messageTopics, starts the list 250 ms later,
   * syncs the session on phones, fetches Facebook-related settings when the last check for this
   * version code was over an hour (3600000 ms) ago, replays pending work, and schedules the
   * new-install check.
   */
  private void startListening() {
    this.gameListView.resumeAd();
    // Posting through the view with a 250 ms delay lets the view attach before startGameList shows
    // dialogs or reads the view.
    this.gameListView.postDelayed(() -> {
      startGameList();
    }, 250L);
    this.listOpenTime = System.currentTimeMillis();
    EventBus.getInstance().subscribe(messageTopics, this);
    com.meldelix.toybox.ServiceLocator.getLogSink().cancelAll2(getSafeContext());
    if (!ServiceLocator.isTablet()) {
      ServiceLocator.getSessionModel().sync();
    }
    if (WFApplication.getFacebookAppId(getSafeContext()) != null
        && Calendar.getInstance().getTimeInMillis() - 3600000L
            > ClientConfig.getLastCheckedTimeForVersion(com.meldelix.toybox.ServiceLocator.getReporter().getVersionCode())) {
      ServiceLocator.getPlayerModel().fetchSettings(this.friendsCallback);
    }
    // A pending create runs only when its type is -1. A negative id then shows an error, and a
    // non-negative id creates a game with that user. Any other type just clears the flag.
    if (this.pendingCreateGame) {
      this.pendingCreateGame = false;
      if (this.pendingCreateType == -1) {
        if (this.pendingCreateId < 0L) {
          this.showError(getStringResource(StringIds.create_game_error_title),
              getStringResource(StringIds.create_game_failed_message));
        } else {
          this.showDialog(GameListDialogType.CreatingGame.ordinal());
          com.meldelix.toybox.ServiceLocator.getAnalytics();
          ServiceLocator.getSessionModel()
              .submitMove(this.pendingCreateId, GameSource.USER_NAME, this.createGameByIdCallback);
        }
      }
    }
    if (this.pendingIntentResult) {
      this.pendingIntentResult = false;
      com.meldelix.toybox.ServiceLocator.getNetworking()
          .handleActivityResult(this.pendingRequestCode, this.pendingResultCode, this.pendingResultIntent);
    }
    // Waits 100 ms and shows the new-install dialog only if the splash has ended, recording the
    // time and incrementing the count first so that isNewInstallDue sees this showing.
    this.gameListView.postDelayed(() -> {
      if (gamesLoaded && shouldShowNewInstallUX()) {
        recordNewInstallUXShown();
        incrementNewInstallUXCount();
        showDialog(GameListDialogType.CreateGameNewInstallUX.ordinal());
      }
    }, 100L);
    // Cancelled here and scheduled again in stopListening, so the install notice is only pending
    // while the list is not in the foreground.
    NewInstallUXNotificationsHelper.cancelInstallNotice(getSafeContext());
    if (WFApplication.getInstance().isWebViewEnabled()) {
      updateCustomContent();
    }
  }

  /**
   * The splash shows only on a phone, when logging is enabled or the
   * app has not shown its splash, when the caller is not an activity from this package, and when
   * the link does not go straight to another screen.
   */
  protected boolean shouldShowSplash() {
    if (!ServiceLocator.isTablet()) {
      Activity owner = getActivity();
      if (owner != null
          && (FeatureFlags.loggingEnabled || !((WFApplication) owner.getApplication()).isStartupDone())) {
        ComponentName caller = owner.getCallingActivity();
        if ((caller == null
                || caller.getPackageName() == null
                || !caller.getPackageName().equals(owner.getPackageName()))
            && !isDeepLinkSpecial(owner.getIntent())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Lets the host end the splash wait without the deferred-work dispatch in onListChanged.
   */
  public final void markLoaded() {
    this.gamesLoaded = true;
  }

  /**
   * Called when the splash ends. Only the first set flag in the chain runs, and every flag is then
   * cleared; if both pendingUiAction and pendingRefresh were set, only rebuildList runs. With no
   * flag set, the intro is marked seen on a background thread.
   */
  @Override
  public final void onListChanged() {
    this.gamesLoaded = true;
    if (this.createGameNotifPending) {
      showDialog(GameListDialogType.CreateGameNotifPrompt.ordinal());
    } else if (this.pendingUiAction) {
      if (getActivity() != null) {
        // runOnUiThread is used because this callback may not arrive on the UI thread and
        // rebuildList touches views.
        getActivity().runOnUiThread(() -> {
          rebuildList();
        });
      }
    } else if (this.pendingRefresh) {
      onPendingRefresh();
    } else if (this.pendingDelegate) {
      refreshDelegate();
    } else if (this.pendingRefreshRequest) {
      onRefreshRequested();
    } else {
      new Thread(() -> {
        markIntroSeen(facebookPending);
      }).start();
    }
    this.createGameNotifPending = false;
    this.pendingUiAction = false;
    this.pendingRefresh = false;
    this.pendingDelegate = false;
    this.pendingRefreshRequest = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    this.isResumed = false;
    stopListening();
  }

  @Override
  protected final void onLoadData() {
    super.onLoadData();
    stopListening();
  }

  /**
   * Undoes startListening: it pauses the ad, unsubscribes from every topic, stops the poll timer,
   * frees cached bitmaps, records the time spent in the list and schedules the install notice.
   */
  private void stopListening() {
    this.gameListView.pauseAd();
    EventBus.getInstance().unsubscribeAll(this);
    if (this.refreshTimer != null) {
      this.refreshTimer.cancel();
      this.refreshTimer = null;
    }
    com.meldelix.toybox.ServiceLocator.getNetworking().refresh();
    this.gameListView.getAdapter().clearBitmapCache();
    com.meldelix.toybox.ServiceLocator.getAnalytics()
        .addDuration("time_in_games_list", Long.valueOf(System.currentTimeMillis() - this.listOpenTime));
    NewInstallUXNotificationsHelper.scheduleInstallNotice(getSafeContext());
  }

  /**
   * Clearing stopped lets the next GameLoadCallback success hand the fragment state to the
   * listener again.
   */
  @Override
  public void onStop() {
    super.onStop();
    this.stopped = false;
    if (this.activeFragmentCount == 0) {
      this.needsReload = false;
    }
    this.gameListView.startRefreshing();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.gameListView.destroyAd();
  }

  /**
   * Maps each dialog ordinal to a dialog. Several dialogs read fields that must be set before
   * showDialog: errorTitle3 and errorMessage3, mergeConfirmMessage, languageIndex,
   * suggestedFriend, selectedPlayerId and senderName. Unknown ids go to the base class.
   */
  @Override
  public DialogFragment createDialog(int id) {
    DialogFragment dialog;
    if (id == GameListDialogType.Refreshing.ordinal()) {
      dialog = UiHelper.showProgressDialog(id, getStringResource(StringIds.refreshing));
    } else if (id == GameListDialogType.Progress.ordinal()) {
      dialog = UiHelper.showProgressDialog(id, getStringResource(StringIds.please_wait));
    } else if (id == GameListDialogType.AppReboot.ordinal()) {
      dialog = UiHelper.showProgressDialog(id, getStringResource(StringIds.restarting));
    } else if (id == GameListDialogType.CreatingGame.ordinal()) {
      dialog = UiHelper.showProgressDialog(id, getStringResource(StringIds.creating_game));
    } else if (id == GameListDialogType.CreateGamePrompt.ordinal()) {
      dialog = this.createGamePrompt.createResultDialog(getActivity(), id);
    } else if (id == GameListDialogType.LaunchingGame.ordinal()) {
      dialog = UiHelper.showProgressDialog(id, getStringResource(StringIds.launching_game));
    } else if (id == GameListDialogType.LoggingOut.ordinal()) {
      dialog = UiHelper.showProgressDialog(id, getStringResource(StringIds.logging_out));
    } else if (id == GameListDialogType.TosPrompt.ordinal()) {
      // The short app name is substituted into the format string's placeholder.
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.tos_title),
          String.format(getStringResource(StringIds.tos_message), WFApplication.getShortAppName(getSafeContext())),
          true, getStringResource(StringIds.tos_decline), getStringResource(StringIds.tos_accept));
    } else if (id == GameListDialogType.NoNetwork.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.no_network_title),
          String.format(getStringResource(StringIds.no_network_message), WFApplication.getShortAppName(getSafeContext())),
          false);
    } else if (id == GameListDialogType.NoNetworkPrompt.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.no_network_title),
          String.format(getStringResource(StringIds.no_network_message), WFApplication.getShortAppName(getSafeContext())),
          true, getStringResource(StringIds.retry), getStringResource(StringIds.quit));
    } else if (id == GameListDialogType.DbReset.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.db_reset_title),
          getStringResource(StringIds.db_reset_message), false);
    } else if (id == GameListDialogType.ClientUpgrade.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.upgrade_title),
          getStringResource(StringIds.upgrade_message), false);
    } else if (id == GameListDialogType.Merging.ordinal()) {
      dialog = UiHelper.showProgressDialog(id, getStringResource(StringIds.merging));
    } else if (id == GameListDialogType.MergeFailure.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.merge_failure_title),
          getStringResource(StringIds.merge_failure_message), false);
    } else if (id == GameListDialogType.MergeSuccess.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.merge_success_title),
          getStringResource(StringIds.merge_success_message), false);
    } else if (id == GameListDialogType.MergeConfirm.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.merge_confirm_title),
          this.mergeConfirmMessage, true, getStringResource(StringIds.no), getStringResource(StringIds.yes));
    } else if (id == GameListDialogType.MergeRequest.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.merge_request_title),
          getStringResource(StringIds.merge_request_message), true, getStringResource(StringIds.no),
          getStringResource(StringIds.yes));
    } else if (id == GameListDialogType.Error.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, this.errorTitle3, this.errorMessage3, false);
    } else if (id == GameListDialogType.AnotherGameLanguagePrompt.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.language_prompt_title),
          getFormattedString(StringIds.language_prompt_message,
              new Object[] {Language.fromIndex(this.languageIndex).getDisplayName(getSafeContext())}),
          true, getStringResource(StringIds.no), getStringResource(StringIds.yes));
    } else if (id == GameListDialogType.TwitterInvite.ordinal()) {
      // The input starts as the user's Twitter invite text followed by the link placeholder;
      // onInputConfirmed later swaps the placeholder for the real link.
      User user = ServiceLocator.getMainModel().getCurrentUser();
      dialog = UiHelper.showInputDialog(id, getStringResource(StringIds.twitter_invite_title), null,
          String.format("%1$s %2$s", user.getTwitterInviteText(), getStringResource(StringIds.invite_link_placeholder)));
    } else if (id == GameListDialogType.TwitterSuccess.ordinal()) {
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.twitter_success_title),
          getStringResource(StringIds.twitter_success_message), false);
    } else if (id == GameListDialogType.CustomServerDialog.ordinal()) {
      dialog = UiHelper.showServerDialog(id, getUserInfo());
    } else if (id == GameListDialogType.SuggestedFriend.ordinal()) {
      String message = String.format(getStringResource(StringIds.suggested_friend_message),
          this.suggestedFriend.getDisplayName());
      dialog = UiHelper.showAlertDialog(id, getStringResource(StringIds.suggested_friend_title), message,
          true, getStringResource(StringIds.no_thanks), getStringResource(StringIds.play_now));
    } else {
      // These prompts return early. When the player cannot be found, they fall through to
      // super.createDialog with the same id.
      if (id == GameListDialogType.CreateGameUserNamePrompt.ordinal()) {
        User user = ServiceLocator.getMainModel().getGame(this.selectedPlayerId);
        if (user != null) {
          return UiHelper.showAlertDialog(id, getStringResource(StringIds.create_game_title),
              getFormattedString(StringIds.create_game_with_user_message, new Object[] {user.getName()}),
              true, getStringResource(StringIds.no), getStringResource(StringIds.yes));
        }
      } else if (id == GameListDialogType.CreateGameFacebookUserPrompt.ordinal()) {
        User user = ServiceLocator.getConfigStore().findUser(this.selectedPlayerId);
        if (user != null) {
          return UiHelper.showAlertDialog(id, getStringResource(StringIds.create_game_title),
              getFormattedString(StringIds.create_game_with_user_message, new Object[] {user.getFacebookName()}),
              true, getStringResource(StringIds.no), getStringResource(StringIds.yes));
        }
      } else {
        // Names the sender when the deep link supplied a name, and otherwise shows a generic
        // invite message; both versions offer decline and accept.
        if (id == GameListDialogType.CreateGameNotifPrompt.ordinal()) {
          return this.senderName != null
              ? UiHelper.showAlertDialog(id, getStringResource(StringIds.create_game_title),
                  getFormattedString(StringIds.create_game_with_user_message, new Object[] {this.senderName}),
                  true, getStringResource(StringIds.decline), getStringResource(StringIds.accept))
              : UiHelper.showAlertDialog(id, getStringResource(StringIds.create_game_title),
                  getStringResource(StringIds.create_game_invite_message), true,
                  getStringResource(StringIds.decline), getStringResource(StringIds.accept));
        }
        if (id == GameListDialogType.CreateGameNewInstallUX.ordinal()) {
          return UiHelper.showAlertDialog(id, getStringResource(StringIds.new_install_title),
              getStringResource(StringIds.new_install_message), true);
        }
      }
      dialog = super.createDialog(id);
    }
    return dialog;
  }

  /**
   * Runs the action that each prompt offers: accepting the terms purges data before the last sync
   * and restarts the refresh, retrying a database reset, starting a merge check or a merge by
   * user, creating a game with a suggested friend, deep-link sender or chosen player, rebooting
   * into another language, or creating a random game for the new-install prompt.
   */
  @Override
  public void onNegativeClick(int id) {
    if (id == GameListDialogType.TosPrompt.ordinal()) {
      // Records acceptance of the current terms, the same call that startGameList makes when no
      // signed date exists.
      ServiceLocator.getMainModel().purgeBefore(ServiceLocator.getPlayerModel().getLastSync());
      this.startRefresh(true);
      this.refreshAndSync(false);
    } else if (id == GameListDialogType.NoNetworkPrompt.ordinal()) {
      this.exitApp();
    } else if (id == GameListDialogType.DbReset.ordinal()) {
      com.meldelix.toybox.ServiceLocator.getAnalytics();
      ServiceLocator.getPlayerModel().refresh(this.dbResetCallback);
    } else if (id == GameListDialogType.ClientUpgrade.ordinal()) {
      com.meldelix.toybox.ServiceLocator.getAnalytics();
      if (this.getListener() != null) {
        this.getListener().showTosPrompt();
      }
    } else if (id == GameListDialogType.MergeFailure.ordinal()) {
      this.logoutWithDialog(GameListDialogType.Progress, null, null);
    } else if (id == GameListDialogType.MergeConfirm.ordinal()) {
      this.showDialog(GameListDialogType.Progress.ordinal());
      // The merge check and the merge request both pass the Facebook access token and show the
      // Progress dialog until their callbacks respond.
      ServiceLocator.getMainModel().checkGame(com.meldelix.toybox.ServiceLocator.getNetworking().getAccessToken(),
          new GameListFragment$44(this));
    } else if (id == GameListDialogType.MergeRequest.ordinal()) {
      this.showDialog(GameListDialogType.Progress.ordinal());
      ServiceLocator.getMainModel().fetchGamesByUser(com.meldelix.toybox.ServiceLocator.getNetworking().getAccessToken(),
          new GameListFragment$2(this));
    } else if (id == GameListDialogType.CreateGamePrompt.ordinal()) {
      this.createGamePrompt.startPendingGame();
    } else if (id == GameListDialogType.SuggestedFriend.ordinal()) {
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "suggested", "yes", null, "1", null);
      this.showDialog(GameListDialogType.CreatingGame.ordinal());
      ServiceLocator.getSessionModel()
          .submitMoveWithMessage(this.suggestedFriend.getXp(), GameSource.SUGGESTED_FRIEND, null, this.suggestedGameCallback);
    } else if (id == GameListDialogType.AnotherGameLanguagePrompt.ordinal()) {
      this.showDialog(GameListDialogType.AppReboot.ordinal());
      // The callback clears the language request and restarts the list with an unforced sync.
      WFApplication.getInstance().setApplicationLocaleAndReboot(Language.fromIndex(this.languageIndex), this.languageRequestId,
          () -> {
            languageRequestId = -1L;
            languageIndex = -1;
            startRefresh(true);
            refreshAndSync(false);
          });
    } else if (id == GameListDialogType.CreateGameNotifPrompt.ordinal()) {
      if (this.createGameZTrackKey != null) {
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "game_creation", this.createGameZTrackKey, "yes", null, "1", null);
      }
      this.createGameWithSender(this.senderId);
      // Clears the sender so that startGameList does not prompt again for the same link.
      this.clearPendingDeepLink();
    } else if (id == GameListDialogType.CreateGameUserNamePrompt.ordinal()) {
      this.createGameWithUser(this.selectedPlayerId, GameSource.USER_NAME);
    } else if (id == GameListDialogType.CreateGameFacebookUserPrompt.ordinal()) {
      this.createGameWithFriend(this.selectedPlayerId, GameSource.FACEBOOK, null);
    } else if (id == GameListDialogType.CreateGameNewInstallUX.ordinal()) {
      // Marked before the game is created so that the creation callback can tell this game came
      // from the new-install flow.
      this.newInstallPending = true;
      this.createRandomGame(GameSource.RANDOM);
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "newinstall_dialog", "yes", "random", null, null, null);
    } else {
      super.onNegativeClick(id);
    }
  }

  /**
   * Handles the dismissing side of each prompt: leaving the terms prompt, retrying after no
   * network (after a 100 ms delay), logging out for a merge, resetting the create-game prompt,
   * skipping a language change, and counting declines of suggested friends, deep-link invites and
   * the new-install offer.
   */
  @Override
  public void onPositiveClick(int id) {
    if (id == GameListDialogType.TosPrompt.ordinal()) {
      if (this.getListener() != null) {
        this.getListener().hideProgress2();
      }
    } else if (id == GameListDialogType.NoNetworkPrompt.ordinal()) {
      gameListView.postDelayed(new GameListFragment$3(this), 100L);
    } else if (id == GameListDialogType.MergeConfirm.ordinal()) {
      // Recorded as pendingDialog so that LogoutCallback dismisses this Progress dialog when
      // clearAll finishes.
      this.pendingDialog = GameListDialogType.Progress;
      showDialog(GameListDialogType.Progress.ordinal());
      ServiceLocator.getMainModel().clearAll(this.userCallback);
    } else if (id == GameListDialogType.MergeRequest.ordinal()) {
      this.logoutWithDialog(GameListDialogType.Progress, null, null);
    } else if (id == GameListDialogType.CreateGamePrompt.ordinal()) {
      this.createGamePrompt.reset();
    } else if (id == GameListDialogType.AnotherGameLanguagePrompt.ordinal()) {
      this.languageRequestId = -1L;
      this.languageIndex = -1;
      this.startRefresh(true);
      this.refreshAndSync(false);
    } else if (id == GameListDialogType.SuggestedFriend.ordinal()) {
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "game_creation", "suggested", "no_thanks", null, "1", null);
    } else if (id == GameListDialogType.CreateGameNotifPrompt.ordinal()) {
      if (this.createGameZTrackKey != null) {
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "game_creation", this.createGameZTrackKey, "no_thanks", null, "1", null);
      }
      this.clearPendingDeepLink();
    } else if (id == GameListDialogType.CreateGameUserNamePrompt.ordinal()) {
      this.selectedPlayerId = 0L;
    } else if (id == GameListDialogType.CreateGameFacebookUserPrompt.ordinal()) {
      this.selectedPlayerId = 0L;
    } else if (id == GameListDialogType.CreateGameNewInstallUX.ordinal()) {
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "newinstall_dialog", "no", null, null, null, null);
    } else {
      super.onPositiveClick(id);
    }
  }

  /**
   * String.replace swaps every occurrence of the placeholder for the user's invite link. Text
   * without the placeholder is sent as typed. Nothing is sent when no user is signed in.
   */
  @Override
  public final void onInputConfirmed(int id, String value) {
    if (id == GameListDialogType.TwitterInvite.ordinal()) {
      User user = ServiceLocator.getMainModel().getCurrentUser();
      if (user != null) {
        String message = value.contains(getStringResource(StringIds.invite_link_placeholder))
            ? value.replace(getStringResource(StringIds.invite_link_placeholder), user.getTwitterInviteLink())
            : value;
        showDialog(GameListDialogType.Progress.ordinal());
        ServiceLocator.getMainModel().deleteGame(message, new GameListFragment$6(this));
      }
    }
  }

  /**
   * Requires a dialog, an action and a signed-in user. A rewarded action clears the custom dialog
   * and rebuilds the cells before the action runs. A click event is counted only when the dialog's
   * card has a type, and the switch on the action type runs only in that case.
   */
  @Override
  public final void onServerOptionSelected(WFCustomServerDialogFragment dialog, PromoAction action) {
    if (dialog != null && action != null && ServiceLocator.getMainModel().getCurrentUser() != null) {
      if (action.isRewarded()) {
        User.clearCustomDialog();
        this.gameListView.rebuildCells(true);
      }
      PromoCard card = dialog.getServerInfo();
      if (card != null && card.getType() != null) {
        EventBuilder builder = new EventBuilder(EventType.Count);
        builder.setKingdom("flows").setPhylum("gamelist_custom_dialog");
        builder.setClassName(card.getType().getValue()).setFamily(action.getLabel());
        builder.setValue("button_clicked").setMilestone("1").send();
        ActionType actionType = action.getType();
        switch (actionType) {
          case BROWSER_VIEW:
          case OPEN_URL:
            this.getListener().showMessage(action.getUrl());
            break;
          case OPEN_FB_FRIENDS:
            this.connectFacebookFriends();
            break;
          case SILENT_URL:
            requestGameAction(action.getUrl(), null);
            if (action.getUrl() != null && action.getUrl().contains("xpromos")) {
              // After a silent request for a URL containing "xpromos", a follow-up task is posted
              // to the list view.
              this.gameListView.post(new GameListFragment$41(this));
            }
            break;
          // For a cross-promo offer, the installed app is launched and the result "play" is
          // reported. If that throws, including a NullPointerException when
          // getLaunchIntentForPackage returns null for an app that is not installed, the store URL
          // opens and "install" is reported.
          case PLAY_OR_INSTALL_URL:
            {
              PromoCard promoCard = dialog.getServerInfo();
              if (promoCard.getType() == PromoType.XPROMO_OFFER) {
                try {
                  Intent intent = getSafeContext().getPackageManager()
                      .getLaunchIntentForPackage(promoCard.getAction().getPackageName());
                  // These are the platform's FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP
                  // values, which the other launches in this class also set.
                  intent.addFlags(268435456);
                  intent.addFlags(67108864);
                  startActivity(intent);
                  requestGameAction(String.format("%s?result=play", action.getUrl()), null);
                } catch (Exception e) {
                  try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addFlags(268435456);
                    intent.addFlags(67108864);
                    intent.setData(Uri.parse(promoCard.getAction().getStoreUrl()));
                    startActivity(intent);
                    requestGameAction(String.format("%s?result=install", action.getUrl()), null);
                  } catch (Exception e2) {
                    Log.e("GameListFragment",
                        "XPromo handle play or install -- Error trying to open URL: "
                            + promoCard.getAction().getStoreUrl(), e2);
                  }
                }
              }
              break;
            }
          case COLLECT_REWARD:
            // A reward is collected only for a cross-promo reward card; RewardCollectedCallback
            // then resyncs.
            if (dialog.getServerInfo().getType() == PromoType.XPROMO_REWARD) {
              requestGameAction(action.getUrl(), new RewardCollectedCallback());
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * A collected reward changes the user's balance, so the games are synced again.
   */
  private final class RewardCollectedCallback implements Callback<Void> {
    @Override
    public void onSuccess(Void response) {
      refreshAndSync(false);
    }

    @Override
    public void onError(ErrorCode code, String message) {}
  }

  /**
   * A downloaded cross-promo icon redraws the list on the UI thread.
   */
  private final class IconDownloadCallback implements Callback<DownloadResult> {
    @Override
    public void onSuccess(DownloadResult result) {
      gameListView.post(() -> {
        rebuildList();
      });
    }

    @Override
    public void onError(ErrorCode code, String message) {}
  }

  /**
   * Completion for onGameStarted: success restarts the refresh and failure shows the create-game
   * error.
   */
  private final class AcceptGameCallback implements Callback<Game> {
    @Override
    public void onSuccess(Game game) {
      startRefresh(true);
    }

    @Override
    public void onError(ErrorCode code, String message) {
      showError(getStringResource(StringIds.create_game_error_title), message);
    }
  }

  /**
   * The user-refresh hook waits for the splash. Until then it is flagged for onListChanged.
   */
  private final class RefreshUserCallback implements Callback<User> {
    @Override
    public void onSuccess(User user) {
      if (gamesLoaded) {
        onPendingRefresh();
      } else {
        pendingRefresh = true;
      }
    }

    /** The server refused the user's credentials again (401): the session ends and login opens. */
    @Override
    public void onError(ErrorCode code, String message) {
      if (code == ErrorCode.UnauthorizedAccess) {
        deauthorized = true;
        logoutWithDialog(GameListDialogType.LoggingOut, null, null);
      }
    }
  }

  /**
   * A fetched promo is cached and redraws the list; a failed fetch suppresses the promo entry.
   */
  private final class PromoListCallback implements Callback<GameList> {
    @Override
    public void onSuccess(GameList list) {
      friendRequestSent = false;
      cachedPromo = list;
      gameListView.post(() -> {
        rebuildList();
      });
    }

    @Override
    public void onError(ErrorCode code, String message) {
      friendRequestSent = false;
      promoSuppressed = true;
    }
  }

  /**
   * The host is cast to GameListView2. It may be null, which is why callers check it before use.
   */
  protected GameListView2 getListener() {
    return (GameListView2) super.getHost();
  }

  /**
   * The title and message are kept only to be shown if clearAll fails; LogoutCallback dismisses
   * the given dialog in both outcomes.
   */
  void logoutWithDialog(GameListDialogType dialog, String title, String message) {
    this.pendingDialog = dialog;
    this.dialogTitle = title;
    this.dialogMessage = message;
    this.showDialog(this.pendingDialog.ordinal());
    ServiceLocator.getMainModel().clearAll(this.userCallback);
  }

  public final void launchGame(long id) {
    ServiceLocator.getSessionModel().loadGameModel(id, this.gameCallback);
  }

  /**
   * Wraps the caller's callback in a GameListFragment$11 instead of using gameCallback, so the
   * fragment-state handover in GameLoadCallback does not run on this path.
   */
  protected final void loadGameWithCallback(long id, final Callback<GameModel> finishCallback) {
    ServiceLocator.getSessionModel().loadGameModel(id, new GameListFragment$11(this, finishCallback));
  }

  /**
   * Dispatches on the topic's class and name. Games sync refreshes lists, icons and suggested
   * friends; a refresh error restarts the refresh and posts a follow-up after 500 ms; a submitted
   * move and a created game restart the refresh; refresh-started shows the indicator.
   */
  @Override
  public void onTopic(Topic topic) {
    boolean refreshNeeded = true;
    if (topic instanceof GameSyncTopic) {
      GameSyncTopic syncTopic = (GameSyncTopic) topic;
      final Set<Long> updated = syncTopic.getIds();
      Set<Long> removed = syncTopic.getOtherIds();
      Set<Long> localAutoMoves = syncTopic.getPendingIds();
      Set<Long> localAutoMoveCompleted = syncTopic.getCompletedIds();
      final Map<Long, GameOutcome> localAutoMoveResults = syncTopic.getResults();
      final Set<Long> localAutoMoveFailed = syncTopic.getResignedIds();
      boolean initialized = syncTopic.isSynced();
      boolean changed;
      // The sync counts as a change when any id set is non-empty or the topic reports a completed
      // sync. For example, one updated id starts a refresh without notifying the listeners.
      if (updated.size() <= 0 && removed.size() <= 0 && localAutoMoves.size() <= 0
          && localAutoMoveCompleted.size() <= 0 && !initialized) {
        changed = false;
      } else {
        startRefresh(false);
        changed = true;
      }
      List<GameInfo> gameInfos = ServiceLocator.getPlayerModel().getEntries();
      // After a completed sync, a cross-promo icon is requested for each named entry, using its
      // own URL or the default base URL plus name plus PNG extension, and saved under the
      // cross-promo icon directory with the same file name.
      if (initialized && gameInfos != null) {
        for (GameInfo info : gameInfos) {
          String gameKey = info.getName();
          if (gameKey != null) {
            String baseUrl = WFApplication.getInstance().getIconBaseUrl();
            String defaultIconUrl = baseUrl + gameKey + WFApplication.getPngExtension();
            String iconUrl = info.getIconUrl() != null ? info.getIconUrl() : defaultIconUrl;
            String directory = WFApplication.getXpromoIconsDir();
            String separator = File.separator;
            String localPath = directory + separator + gameKey + WFApplication.getPngExtension();
            ServiceLocator.getPlayerModel().submit(gameKey, iconUrl, localPath, new IconDownloadCallback());
          }
        }
      }
      if (WFApplication.getInstance().isSuggestedFriendsAllowed()) {
        // Reloads two suggested friends and forces the list to count as changed.
        suggestedFriends = ServiceLocator.getUserProfile().getMoves(2, true);
        changed = true;
      }
      if (WFApplication.getInstance().isWebViewEnabled()) {
        updateCustomContent();
      } else {
        // With the web view enabled, refreshNeeded stays true and the list is always rebuilt;
        // otherwise it rebuilds only when something changed.
        refreshNeeded = changed;
      }
      final boolean notify = refreshNeeded;
      // After 500 ms the list is rebuilt, unless the splash still shows, in which case
      // onListChanged does the rebuild later.
      gameListView.postDelayed(() -> {
        if (!gamesLoaded) {
          pendingUiAction = true;
          return;
        }
        if (notify || !updated.isEmpty()) {
          rebuildList();
        }
      }, 500L);
      // Hides the indicator, then routes the load: guard dialogs, new-install and lapsed flows,
      // the subclass's refresh hooks, load analytics and the auto-opened game.
      gameListView.post(new GameListFragment$15(this, updated, notify, localAutoMoveResults, new HashSet<Long>()));
      // Read by refreshAndSync to skip an unforced sync within 60 s of this time.
      lastRefresh = new Date();
    } else if (topic instanceof GameTopic) {
      GameTopic errorTopic = (GameTopic) topic;
      if ("message-topic-refresh-error".equals(errorTopic.getTopicName())) {
        // The return values of these getters are not used.
        errorTopic.getGame();
        errorTopic.getPayload();
        this.startRefresh(true);
        gameListView.postDelayed(new GameListFragment$17(this), 500L);
      }
    } else if (topic instanceof MoveTopic && "message-topic-move-submitted".equals(topic.getTopicName())) {
      ((MoveTopic) topic).getGame();
      this.startRefresh(true);
    } else if ("message-topic-refresh-started".equals(topic.getTopicName())) {
      this.refreshStartTime = System.currentTimeMillis();
      gameListView.post(() -> {
        showRefreshingIndicator();
      });
    } else {
      if (!(topic instanceof GameCreatedTopic)) {
        throw new RuntimeException("Received a message in GameListFragment for a topic it did not subscribe to");
      }
      this.startRefresh(true);
    }
  }

  /**
   * Only one refresh runs at a time: a call while refreshing is true returns at once, so the work
   * started below must clear the flag before another refresh can begin. notify is passed on to
   * that work.
   */
  void startRefresh(final boolean notify) {
    synchronized (this) {
      if (this.refreshing) {
        return;
      }
      this.refreshing = true;
    }
    new GameListFragment$19(this, notify).start();
  }

  /**
   * Asks the server for games unless a refresh happened within the last 60 s and force is false.
   * For example, a refresh 30 s ago with force false starts no sync.
   */
  void refreshAndSync(boolean force) {
    if (!(this.lastRefresh != null && System.currentTimeMillis() - this.lastRefresh.getTime() <= 60000L && !force)) {
      gameListView.postDelayed(new GameListFragment$20(this), 100L);
    }
    // Without push messaging, the list polls instead; it uses a short poll when logged in and a
    // long poll otherwise. The null check keeps one timer until stopListening cancels it.
    if (!new C2dmSupport(getSafeContext()).isAvailable() && this.refreshTimer == null) {
      if (ServiceLocator.getSessionModel().isLoggedIn()) {
        this.refreshTimer = SyncScheduler.getInstance().scheduleShortPoll(getSafeContext());
      } else {
        this.refreshTimer = SyncScheduler.getInstance().scheduleLongPoll(getSafeContext());
      }
    }
  }

  /**
   * The host's follow-up screen for a player whose list has gone quiet (the lapsed-user prompt).
   */
  protected void refreshDelegate() {
    if (this.getListener() != null) {
      this.getListener().showGameList();
    }
  }

  /**
   * Redraws the list from the lists that the last reload stored.
   */
  protected void rebuildList() {
    this.gameListView.rebuildCells(true);
  }

  /**
   * Each variant applies only when its experiment variant is active, and then defers to
   * isNewInstallDue.
   */
  public static boolean shouldShowNewInstallDialog() {
    return !WFApplication.getInstance().isNewInstallVariantTwo() ? false : isNewInstallDue();
  }

  public static boolean shouldShowNewInstallDialogAlt() {
    return !WFApplication.getInstance().isNewInstallVariantThree() ? false : isNewInstallDue();
  }

  /**
   * Returns false if any game was updated within the last 86400 s, if the dialog has reached its
   * configured showing limit, or if the last showing (or, if it was never shown, the account's
   * creation) is under a day old. For example, a showing 72000 s ago blocks it.
   */
  private static boolean isNewInstallDue() {
    for (Game game : ServiceLocator.getConfigStore().getAllGames()) {
      if (game.getUpdatedAt() != null
          && (System.currentTimeMillis() - game.getUpdatedAt().getTime()) / 1000L < 86400L) {
        return false;
      }
    }
    if (WFApplication.getInstance().getSharedPreferences("numberOfNewInstallUXSurfaced", 0)
        .getInt("numberOfNewInstallUXSurfaced", 0) >= ClientConfig.getMaxNumberOfTimeForNewUserUX()) {
      return false;
    }
    if (getLastNewInstallUxTime() == -1L) {
      if ((System.currentTimeMillis()
              - ServiceLocator.getMainModel().getCurrentUser().getCreatedAt().getTime()) / 1000L < 86400L) {
        return false;
      }
    } else if ((System.currentTimeMillis() - getLastNewInstallUxTime()) / 1000L < 86400L) {
      return false;
    }
    return true;
  }

  private static long getLastNewInstallUxTime() {
    return WFApplication.getInstance().getSharedPreferences("lastNewInstallUXSurfaced", 0)
        .getLong("lastNewInstallUXSurfaced", -1L);
  }

  /**
   * Sends the URL as a raw request on a background thread; GameListFragment$21 receives the
   * response along with the caller's optional callback.
   */
  private void requestGameAction(String url, final Callback<Void> finishCallback) {
    ServiceLocator.getDataStore().sendRawRequest(getSafeContext(), url,
        new GameListFragment$21(this, getSafeContext(), finishCallback), ThreadMode.BackgroundThread);
  }

  @Override
  public final int getGameTotal() {
    return this.myGames == null ? 0 : this.myGames.size();
  }

  @Override
  public final int getPendingTotal() {
    return this.otherGames == null ? 0 : this.otherGames.size();
  }

  @Override
  public final int getActiveTotal() {
    return this.activeGames == null ? 0 : this.activeGames.size();
  }

  @Override
  public final Game dialogTag(int index) {
    // An index past the end of the list returns null.
    return this.myGames != null && index < this.myGames.size() ? this.myGames.get(index) : null;
  }

  @Override
  public final Game getGameForPosition(int index) {
    return this.otherGames != null && index < this.otherGames.size() ? this.otherGames.get(index) : null;
  }

  @Override
  public final Game getNextGame(int index) {
    return this.activeGames != null && index < this.activeGames.size() ? this.activeGames.get(index) : null;
  }

  @Override
  public final List<Game> getGames() {
    // Returns the stored list itself when it exists, and a fresh empty list when it is null.
    return this.activeGames == null ? new ArrayList<Game>() : this.activeGames;
  }

  @Override
  public final List<Game> getGamesSnapshot() {
    return this.otherGames == null ? new ArrayList<Game>() : this.otherGames;
  }

  @Override
  public final List<Game> getPendingGames() {
    return this.myGames == null ? new ArrayList<Game>() : this.myGames;
  }

  @Override
  public final User getGameForUserId(long userId) {
    return this.playersById != null ? this.playersById.get(Long.valueOf(userId)) : null;
  }

  @Override
  public final String getHeader() {
    return WFApplication.getShortAppName(getSafeContext());
  }

  /**
   * Shows the time since the last update as a plural string, or a no-moves text when the game has
   * never been updated.
   */
  @Override
  public String getSubtitleFor(Game game) {
    return game.getUpdatedAt() != null
        ? game.formatElapsed(getSafeContext(), PluralIds.time_ago)
        : getStringResource(StringIds.no_moves_yet);
  }

  @Override
  public String getNameFor(Game game) {
    // A missing creation time, or one at the epoch or earlier, gives a null name.
    return game.getCreatedAt() != null && game.getCreatedAt().getTime() > 0L
        ? gameDateFormat.format(game.getCreatedAt()) : null;
  }

  /**
   * The number passed to playSound here and in the handlers below selects a sound; needsReload is
   * set before the listener opens another screen.
   */
  @Override
  public final void onStart2() {
    if (this.getListener() != null) {
      com.meldelix.toybox.ServiceLocator.getLedger().playSound(920);
      this.needsReload = true;
      this.getListener().openSuggestedFriends();
    }
  }

  /**
   * Removes the game in the session model and restarts the refresh so that the list drops it.
   */
  @Override
  public final void onGameRemoved(long id) {
    ServiceLocator.getSessionModel().removeGame(id);
    startRefresh(true);
  }

  /**
   * Resets preferences, plays the tap sound, logs the selection, and opens the game through
   * gameCallback.
   */
  @Override
  public final void onGameUpdated(long id) {
    com.meldelix.toybox.ServiceLocator.getPreferences().reset();
    com.meldelix.toybox.ServiceLocator.getLedger().playSound(919);
    com.meldelix.toybox.ServiceLocator.getStorage().dispatchEvent(getSafeContext(), Tracking.GAME_SELECTED);
    ServiceLocator.getSessionModel().loadGameModel(id, this.gameCallback);
  }

  @Override
  public final void onRefresh() {
    if (getListener() != null) {
      getListener().showRefreshButton();
    }
  }

  @Override
  public final void onResume3() {
    if (this.getListener() != null) {
      this.getListener().showLoading2();
    }
  }

  @Override
  public final void onPause3() {
    com.meldelix.toybox.ServiceLocator.getAnalytics();
    com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "open", null, null, "1", null);
    if (this.getListener() != null) {
      this.getListener().showProgress(false);
    }
    this.needsReload = true;
    com.meldelix.toybox.ServiceLocator.getLedger().playSound(917);
  }

  @Override
  public void onStop2() {
    if (this.getListener() != null) {
      NewFeatureManager.getInstance().recordUse("leaderboards");
      this.getListener().showNoNetwork();
    }
  }

  /**
   * Stores the searched name and passes it on only when the network is up; otherwise it shows the
   * NoNetwork dialog.
   */
  @Override
  public final void onSearchQuery(String name) {
    if (name != null) {
      this.requestedUserName = name;
      if (FileUtils2.isNetworkAvailable(getSafeContext())) {
        if (this.getListener() != null) {
          this.getListener().showTitle(this.requestedUserName);
        }
      } else {
        this.showDialog(GameListDialogType.NoNetwork.ordinal());
      }
    }
  }

  @Override
  public final void onFilterChanged(String name) {
    if (name != null) {
      this.requestedFriendName = name;
      if (FileUtils2.isNetworkAvailable(getSafeContext())) {
        if (this.getListener() != null) {
          this.getListener().showToast(this.requestedFriendName);
        }
      } else {
        this.showDialog(GameListDialogType.NoNetwork.ordinal());
      }
    }
  }

  @Override
  public final void onLoadMore() {
    this.connectFacebookFriends();
    com.meldelix.toybox.ServiceLocator.getLedger().playSound(913);
  }

  @Override
  public final void onClearAll() {
    if (FileUtils2.isNetworkAvailable(getSafeContext())) {
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "twitter", "clicked", null, null, "1", null);
      if (getListener() != null) {
        getListener().hideRefreshButton();
      }
    } else {
      this.showDialog(GameListDialogType.NoNetwork.ordinal());
    }
    com.meldelix.toybox.ServiceLocator.getLedger().playSound(914);
  }

  @Override
  public void onShowEmpty() {
    com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "sms_invite", "sms_button", "clicked", null, "1", null);
    this.onSmsInviteRequested();
  }

  @Override
  public void onHideEmpty() {
    if (!FileUtils2.isNetworkAvailable(getSafeContext())) {
      this.showDialog(GameListDialogType.NoNetwork.ordinal());
    }
  }

  /**
   * Handles a tap on a cross-promo entry. With promotions enabled, it opens a promotion link from
   * the banner or the URL schemes, or else the share text, and tracks the click. Otherwise it
   * tries each URL scheme in turn, then the installed app, then the store page.
   */
  @Override
  public final void setGameSource(GameInfo info) {
    com.meldelix.toybox.ServiceLocator.getLedger().playSound(915);
    // Consumed by startGameList, which forces a sync on the next start when the tapped entry had
    // moves.
    if (info.getNumMoves() > 0) {
      this.hasPromo = true;
    } else {
      this.hasPromo = false;
    }
    if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("zpromotions")) {
      String promotionUrl = info.getBannerUrl();
      boolean isPromotion = PromoRequest.isPromotionLink(getSafeContext(), promotionUrl);
      if (!isPromotion) {
        String[] urls = info.getUrlSchemes();
        // Stops at the first URL scheme that is a promotion link and uses that URL.
        for (int i = 0; urls != null && i < urls.length; i++) {
          isPromotion = PromoRequest.isPromotionLink(getSafeContext(), urls[i]);
          if (isPromotion) {
            promotionUrl = urls[i];
            break;
          }
        }
      }
      String invokedUrl = !isPromotion ? info.getShareText() : promotionUrl;
      try {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        intent.setData(Uri.parse(invokedUrl));
        getSafeContext().startActivity(intent);
        if (isPromotion) {
          UserInfo fbInfo = com.meldelix.toybox.ServiceLocator.getNetworking().getUser();
          String fbId = null;
          // A Facebook user switches the tracking capture id and supplies the Facebook id.
          int captureId = 24;
          if (fbInfo != null) {
            fbId = String.valueOf(fbInfo.getUserId());
            captureId = 1;
          }
          JSONObject data = PromoRequest.buildTrackingData(getSafeContext(),
              String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()), info.getLinkUrl());
          PromoRequest.track(getSafeContext(), data, DefaultAnalyticsManager.getInstance().getGameId(),
              captureId, fbId);
        } else {
          InstallTracker.getInstance(getSafeContext())
              .reportAdClick(String.valueOf(DefaultAnalyticsManager.getInstance().getGameId()),
                  info.getDescription(), info.getShareText(), "chiclet", info.getThumbnailUrl(), info.getFooterText());
        }
      } catch (Exception e) {
        // Opening the promotion is best effort
      }
    } else {
      String packageName = info.getAppId();
      String[] urls = info.getUrlSchemes();
      if (urls != null) {
        int length = urls.length;
        int i = 0;
        // Each scheme URL is built as scheme plus package name plus the game-list extra parameter.
        // The first one that some activity can handle wins, and ActivityNotFoundException moves on
        // to the next.
        while (i < length) {
          String url = urls[i];
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.addFlags(268435456);
          intent.addFlags(67108864);
          intent.setData(Uri.parse(url + packageName + "?" + LaunchAction.GameList.toExtraParam()));
          try {
            startActivity(intent);
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("xpromo", "gameslist", info.getName(), "native_app_click", "succeed", null, null);
            return;
          } catch (ActivityNotFoundException e) {
            i++;
          }
        }
      }
      try {
        Intent intent = getSafeContext().getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        startActivity(intent);
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("xpromo", "gameslist", info.getName(), "native_app_click", "succeed", null, null);
      } catch (Exception e) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        intent.setData(Uri.parse(String.format("http://market.android.com/details?id=%s", packageName)));
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("xpromo", "gameslist", info.getName(), "app_store_click", "yes", null, null);
        startActivity(intent);
      }
    }
  }

  @Override
  public void onItemSelected(GameListView view, int position) {}

  public void onShowEmptyHook() {}

  @Override
  public void onBackPressed() {}

  /**
   * Counts a click on the custom cell under its dialog key with spaces turned into underscores, so
   * "Spring Sale" becomes "Spring_Sale", and shows the CustomServerDialog.
   */
  @Override
  public final void onReload() {
    User user = ServiceLocator.getMainModel().getCurrentUser();
    if (user != null && user.getServerDialog() != null) {
      String trackingId = user.getServerDialog().getKey().replace(" ", "_");
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "gamelist_custom_cell", trackingId, "clicked", null, null, null);
      this.showDialog(GameListDialogType.CustomServerDialog.ordinal());
    }
  }

  @Override
  public final PromoCard getUserInfo() {
    User user = ServiceLocator.getMainModel().getCurrentUser();
    return user != null && user.getServerDialog() != null ? user.getServerDialog() : null;
  }

  @Override
  public final boolean canNudge(Game game) {
    return game == null ? false : ServiceLocator.getSessionModel().canNudge(game);
  }

  @Override
  public int getIndexFor(int position) {
    return 0;
  }

  @Override
  public String getLabelAt(int position) {
    return "";
  }

  /**
   * When the network is up, a connected Facebook session opens invite-friends; without a session,
   * a timed login event is counted and the listener starts the login with GameListRefreshCallback.
   */
  private void connectFacebookFriends() {
    if (FileUtils2.isNetworkAvailable(getSafeContext())) {
      if (com.meldelix.toybox.ServiceLocator.getNetworking().isConnected()) {
        if (this.getListener() != null) {
          this.getListener().openInviteFriends();
        }
      } else {
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEventTimed("flows", "fb_connect", "fb_cell", "login_started", null, "2", null, true);
        if (this.getListener() != null) {
          this.getListener().attachFragmentWithCallback(this, new GameListRefreshCallback(this, false));
        }
      }
    } else {
      this.showDialog(GameListDialogType.NoNetwork.ordinal());
    }
  }

  public static void clearCache() {}

  protected void onSmsInviteRequested() {}

  /**
   * Starts a batch only for the result code -1 (RESULT_OK) with at least one id; the CreatingGame
   * dialog stays up until createNextGame finishes or an error stops the batch.
   */
  public final void onGameIdsCreated(int resultCode, long[] newGameIds) {
    if (resultCode == -1 && newGameIds != null && newGameIds.length > 0) {
      this.pendingGameIndex = 0;
      this.pendingGameIds = newGameIds;
      this.batchCancelled = false;
      this.showDialog(GameListDialogType.CreatingGame.ordinal());
      this.createNextGame();
    }
  }

  /**
   * Held until startListening, which acts on it only when type is -1.
   */
  public final void setPendingCreateGame(int type, long id) {
    this.pendingCreateGame = true;
    this.pendingCreateType = type;
    this.pendingCreateId = id;
  }

  /**
   * For example, with ids [7, 9]: index 0 submits 7; its success moves to index 1 and submits 9;
   * the next success makes index 2 equal the length, so the dialog is dismissed and the batch
   * state cleared.
   */
  final void createNextGame() {
    if (this.pendingGameIds != null && this.pendingGameIndex >= 0 && this.pendingGameIndex < this.pendingGameIds.length) {
      ServiceLocator.getSessionModel()
          .submitMove(this.pendingGameIds[this.pendingGameIndex], GameSource.CONTACT_LIST, this.addToGameCallback);
    } else {
      // The dialog is dismissed here only when the batch ran to the end. An error has
      // already dismissed it.
      if (!this.batchCancelled) {
        this.dismissDialog(GameListDialogType.CreatingGame.ordinal());
      }
      this.pendingGameIndex = 0;
      this.pendingGameIds = null;
    }
  }

  @Override
  public final void onGameStarted(long id) {
    ServiceLocator.getSessionModel().refreshGame(id, new AcceptGameCallback());
  }

  /**
   * Loads sessions when now is true, or when the time stored under key is older than maxAge
   * milliseconds; a missing key counts as 0 and so always triggers a load.
   */
  protected final void refreshIfStale(String url, final String key, long maxAge, boolean now) {
    if (now || System.currentTimeMillis() - com.meldelix.toybox.ServiceLocator.getReporter().getLong(key, 0L) > maxAge) {
      ServiceLocator.getFriendsModel().loadSessions(getSafeContext(), url, new GameListFragment$25(this, key));
    }
  }

  protected void onColdStartComplete(boolean coldStart) {}

  /**
   * A user counts as anonymous when the main model's snapshot is not registered; the refreshing
   * indicator and startGameList depend on this.
   */
  static boolean isUserAnonymous() {
    return !ServiceLocator.getMainModel().getSnapshot().isRegistered();
  }

  /**
   * Run 250 ms after each startListening. Without network it shows a retry prompt. Otherwise it
   * checks in order for a database reset, a client upgrade and updated terms, then refreshes, then
   * handles a pending deep-link invite or game id, and finally checks the Facebook session and
   * account linking.
   */
  protected final void startGameList() {
    if (!FileUtils2.isNetworkAvailable(getSafeContext())) {
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "game_load", "cold_start", "failed",
          AppInfo.getVersionName(getSafeContext()), null, null);
      showDialog(GameListDialogType.NoNetworkPrompt.ordinal());
    } else {
      this.gameListView.hideLoadingOverlay();
      if (ServiceLocator.getPlayerModel().isEnabled()) {
        showDialog(GameListDialogType.DbReset.ordinal());
      } else if (ServiceLocator.getPlayerModel().isUpgradeRequired()) {
        showDialog(GameListDialogType.ClientUpgrade.ordinal());
      } else {
        boolean tosUpdated = false;
        if (ServiceLocator.getMainModel().getCurrentUser() != null) {
          Date tosDate = ServiceLocator.getPlayerModel().getLastSync();
          Date acceptedDate = ServiceLocator.getMainModel().getCurrentUser().getLastSignedEulaDate();
          // With no signed date, the current terms are recorded as accepted at once; only an
          // acceptance older than the latest terms date shows the prompt.
          if (acceptedDate == null) {
            ServiceLocator.getMainModel().purgeBefore(ServiceLocator.getPlayerModel().getLastSync());
          } else if (tosDate != null && acceptedDate.before(tosDate)) {
            tosUpdated = true;
          }
        }
        if (tosUpdated) {
          showDialog(GameListDialogType.TosPrompt.ordinal());
          startRefresh(true);
        } else if (this.hasPromo) {
          this.hasPromo = false;
          startRefresh(true);
          refreshAndSync(true);
        } else {
          startRefresh(true);
          refreshAndSync(false);
          if (this.senderId != null) {
            this.needsReload = true;
            // The prompt waits for the splash; onListChanged shows it through
            // createGameNotifPending.
            if (this.gamesLoaded) {
              showDialog(GameListDialogType.CreateGameNotifPrompt.ordinal());
            } else {
              this.createGameNotifPending = true;
            }
          } else if (this.gameId != -1L) {
            // The deferred-chat flag moves to GameLaunchState before the launch and is cleared
            // here, so it applies to this launch only.
            GameLaunchState.chatDeferred = this.chatDeferred;
            this.chatDeferred = false;
            showDialog(GameListDialogType.LaunchingGame.ordinal());
            ServiceLocator.getSessionModel().loadGameModel(this.gameId, this.gameCallback);
          }
        }
      }
      if (!isUserAnonymous() && com.meldelix.toybox.ServiceLocator.getNetworking().isLoggedIn()
          && FileUtils2.isNetworkAvailable(getSafeContext())) {
        // Reloads the Facebook session when it is older than the provider's reload interval.
        com.meldelix.toybox.ServiceLocator.getNetworking().openDialogOptional(getActivity(), new DialogCallback() {
          @Override
          public void onSuccess() {
            startRefresh(true);
          }

          @Override
          public void onFailure() {}
        }, false);
        // One second later, offers a merge when a Facebook user other than the linked one is
        // signed in.
        this.gameListView.postDelayed(() -> {
          if (hasUnlinkedFacebookUser()) {
            showDialog(GameListDialogType.MergeRequest.ordinal());
          }
        }, 1000L);
      }
      onColdStartComplete(true);
      com.meldelix.toybox.ServiceLocator.getStorage().dispatchEvent(getSafeContext(), Tracking.LIST_READY);
    }
  }

  /**
   * -1 is RESULT_OK. Only an accepted result records the terms acceptance.
   */
  public static void onTosResult(int resultCode) {
    if (resultCode == -1) {
      ServiceLocator.getMainModel().purgeBefore(ServiceLocator.getPlayerModel().getLastSync());
    }
  }

  /**
   * The user-refresh hook waits for the splash. Until then it is flagged for onListChanged.
   */
  public final void refreshUser() {
    ServiceLocator.getMainModel().refreshUser(new RefreshUserCallback());
  }

  /**
   * GameResultView callbacks from createGamePrompt; posting to the list view keeps the UI work on
   * the UI thread.
   */
  @Override
  public final void onResultLoaded() {
    this.gameListView.post(new GameListFragment$29(this));
  }

  @Override
  public final void onResultSucceeded() {
    this.gameListView.post(() -> {
      rebuildList();
    });
  }

  @Override
  public final void onResultStarted() {
    showDialog(GameListDialogType.CreatingGame.ordinal());
  }

  @Override
  public final void hideProgress() {
    dismissDialog(GameListDialogType.CreatingGame.ordinal());
  }

  @Override
  public final GameListSectionMode getSortMode() {
    return GameListSectionMode.None;
  }

  /**
   * Dismisses the creating dialog, then posts the error so that it is shown from the UI thread.
   */
  @Override
  public final void showError(final String message) {
    dismissDialog(GameListDialogType.CreatingGame.ordinal());
    this.gameListView.post(() -> {
      showError(getStringResource(StringIds.create_game_error_title), message);
    });
  }

  protected final void exitApp() {
    if (getListener() != null) {
      getListener().hideProgress2();
    }
  }

  /**
   * Stores the texts before showing, because createDialog reads them when it builds the Error
   * dialog.
   */
  protected final void showError(String title, String message) {
    this.errorTitle3 = title;
    this.errorMessage3 = message;
    this.showDialog(GameListDialogType.Error.ordinal());
  }

  public final void setPendingResult(int requestCode, int resultCode, Intent data) {
    this.pendingIntentResult = true;
    this.pendingResultCode = resultCode;
    this.pendingRequestCode = requestCode;
    this.pendingResultIntent = data;
  }

  protected boolean usesCustomLayout() {
    return false;
  }

  /**
   * Returns true only when an activity was started, which happens only on phones. For an action
   * that has an activity, the query after the first '&' is passed as LAUNCH_PARAMS:
   * "a=store&x=1&y=2" gives "x=1&y=2", and a query without '&' gives no extra.
   */
  protected final boolean handleDeepLink(Uri data) {
    boolean didLaunchActivity = false;
    if (data != null) {
      String appAction = data.getQueryParameter(LaunchAction.getExtraKey());
      if (appAction != null) {
        // Boolean.valueOf gives true only for "true", ignoring case. A non-numeric game id is
        // ignored and the current game id is kept.
        String widgetParam = data.getQueryParameter(GameListEntryPoint.FromWidget.name());
        if (widgetParam != null) {
          this.fromWidget = Boolean.valueOf(widgetParam);
        }
        String gameIdParam = data.getQueryParameter(GameListEntryPoint.GameId.name());
        if (gameIdParam != null) {
          try {
            this.gameId = Long.valueOf(gameIdParam);
          } catch (NumberFormatException e) {
            // Not a numeric game id
          }
        }
        // On a tablet, navigation goes through the listener. A create-game link
        // only records sender and type for startGameList to prompt on.
        if (ServiceLocator.isTablet()) {
          // On a tablet, the store and the settings screens open through the listener instead of a
          // new activity; Facebook contacts open only when a Facebook user is signed in.
          if (LaunchAction.Store.matches(appAction)) {
            this.getListener().showEmptyState();
          } else if (!LaunchAction.Settings.matches(appAction)
              && !LaunchAction.UserAccountSettings.matches(appAction)) {
            if (LaunchAction.FacebookContacts.matches(appAction)) {
              if (com.meldelix.toybox.ServiceLocator.getNetworking().getUser() != null) {
                this.getListener().openInviteFriends();
              }
            } else if (LaunchAction.CreateGame.matches(appAction)) {
              this.senderId = data.getQueryParameter("sender_id");
              this.senderName = data.getQueryParameter("sender_name");
              this.createGameType = data.getQueryParameter("create_game_type");
              this.createGameZTrackKey = data.getQueryParameter("create_game_ztrack_key");
            }
          } else {
            this.getListener().showProgress(true);
          }
        } else {
          // Only the store, settings and Facebook-contacts actions pick an activity class;
          // create-game only records its parameters for startGameList.
          Class cls = null;
          if (LaunchAction.Store.matches(appAction)) {
            cls = ActivityRegistry.getInstance().getStoreActivity();
          } else if (!LaunchAction.Settings.matches(appAction)
              && !LaunchAction.UserAccountSettings.matches(appAction)) {
            if (LaunchAction.FacebookContacts.matches(appAction)) {
              if (com.meldelix.toybox.ServiceLocator.getNetworking().getUser() != null) {
                cls = ActivityRegistry.getInstance().getFacebookContactsActivity();
              }
            } else if (LaunchAction.CreateGame.matches(appAction)) {
              this.senderId = data.getQueryParameter("sender_id");
              this.senderName = data.getQueryParameter("sender_name");
              this.createGameType = data.getQueryParameter("create_game_type");
              this.createGameZTrackKey = data.getQueryParameter("create_game_ztrack_key");
            }
          } else {
            cls = ActivityRegistry.getInstance().getSettingsActivity();
          }
          if (cls != null) {
            Intent intent = new Intent(this.getActivity(), cls);
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            int index = data.getQuery().indexOf("&") + 1;
            if (index > 0) {
              intent.putExtra("LAUNCH_PARAMS", data.getQuery().substring(index));
            }
            this.startActivity(intent);
            didLaunchActivity = true;
          }
        }
      }
    }
    return didLaunchActivity;
  }

  /**
   * Returns true only when the sender parses as a non-negative number and the create request was
   * sent; a null, negative or non-numeric sender returns false without a dialog.
   */
  private boolean createGameWithSender(String sender) {
    try {
      if (sender != null) {
        long senderGameId = Long.parseLong(sender);
        if (senderGameId >= 0L) {
          this.showDialog(GameListDialogType.CreatingGame.ordinal());
          this.creatingFromDeepLink = true;
          // The key is set on the shared enum constant, so it stays in effect for every later use
          // of GameSource.SERVER_TYPE.
          if (this.createGameType != null) {
            GameSource.SERVER_TYPE.setKey(this.createGameType);
          } else {
            GameSource.SERVER_TYPE.setKey("Server");
          }
          ServiceLocator.getSessionModel().submitMove(senderGameId, GameSource.SERVER_TYPE, this.createGameNamedCallback);
          return true;
        }
        return false;
      }
    } catch (NumberFormatException e) {
      // Not a numeric sender id
    }
    return false;
  }

  /**
   * A promo appears only at the list position equal to its location, only when it has HTML, and
   * never after a failed fetch.
   */
  @Override
  public final boolean isEntryAvailable(GameList promo, int index) {
    return !this.promoSuppressed && promo != null && promo.html != null && promo.location == index;
  }

  @Override
  public boolean isConnected() {
    return false;
  }

  @Override
  public final List<UserProfile> getUsers() {
    return this.suggestedFriends == null ? new ArrayList<UserProfile>() : this.suggestedFriends;
  }

  @Override
  public final int getFriendsCount() {
    return this.suggestedFriends == null ? 0 : this.suggestedFriends.size();
  }

  @Override
  public final UserProfile getUserForPosition(int index) {
    return this.suggestedFriends != null && index < this.suggestedFriends.size()
        ? this.suggestedFriends.get(index) : null;
  }

  @Override
  public void showGameDetails(GameListView view, UserProfile profile) {
    this.suggestedFriend = profile;
    this.showDialog(GameListDialogType.SuggestedFriend.ordinal());
  }

  protected boolean isLoadingLocked() {
    return this.loadingLocked;
  }

  public final GameListView getListView() {
    return this.gameListView;
  }

  /**
   * On a tablet, the activity intent's data is also cleared so that a later onCreate finds no deep
   * link to handle again.
   */
  final void clearPendingDeepLink() {
    this.senderId = null;
    this.senderName = null;
    if (ServiceLocator.isTablet()) {
      this.getActivity().getIntent().setData(null);
    }
  }

  /**
   * Lists the actions that go straight to another screen; shouldShowSplash skips the splash for
   * them. Create-game links are not among them.
   */
  public static boolean isDeepLinkSpecial(Intent intent) {
    if (intent != null) {
      Uri data = intent.getData();
      if (data != null) {
        String appAction = data.getQueryParameter(LaunchAction.getExtraKey());
        if (LaunchAction.Store.matches(appAction)
            || LaunchAction.Settings.matches(appAction)
            || LaunchAction.UserAccountSettings.matches(appAction)
            || LaunchAction.FacebookContacts.matches(appAction)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the cached count when there is one, and otherwise 0. It starts countCache once, since
   * only a WAITING task is started; the lock on countCache keeps two callers from both starting
   * it.
   */
  @Override
  public final int getStartIndex() {
    int count;
    if (this.cachedNormalCount != null) {
      count = this.cachedNormalCount;
    } else {
      synchronized (this.countCache) {
        if (this.countCache.getState() == TaskState.WAITING) {
          this.countCache.start();
        }
        count = 0;
      }
    }
    return count;
  }

  @Override
  public final int getEndIndex() {
    int count;
    if (this.cachedSpecialCount != null) {
      count = this.cachedSpecialCount;
    } else {
      synchronized (this.countCache) {
        if (this.countCache.getState() == TaskState.WAITING) {
          this.countCache.start();
        }
        count = 0;
      }
    }
    return count;
  }

  /**
   * Returns the cached promo unless forceRefresh is true. Otherwise it returns null and starts a
   * fetch when none is in flight; the list redraws when PromoListCallback stores the result.
   */
  @Override
  public final GameList getGameEntry(boolean forceRefresh, String type) {
    GameList promo;
    if (this.cachedPromo != null && !forceRefresh) {
      promo = this.cachedPromo;
    } else {
      if (!this.friendRequestSent) {
        ServiceLocator.getSessionModel().fetchUserInfo(type, new PromoListCallback());
        this.friendRequestSent = true;
      }
      promo = null;
    }
    return promo;
  }

  @Override
  public int getPageSize() {
    return 0;
  }

  @Override
  public int getPageOffset() {
    return 0;
  }

  @Override
  public List<GameSummary> getRecentFriends() {
    return null;
  }

  protected boolean isPromoEnabled() {
    return false;
  }

  protected void onPendingRefresh() {}

  /**
   * Hooks for the routing after a games-list load (GameListFragment$15): a subclass may hold back
   * the automatic refresh for a flow of its own, run that flow, and run deferred work.
   */
  protected boolean isRefreshDisabled() {
    return false;
  }

  protected void onRefreshRequested() {}

  protected void runPendingTransactions(boolean executeNow) {}

  /**
   * Each create method shows the CreatingGame dialog first; its callback is expected to dismiss
   * it.
   */
  public final void createRandomGame(GameSource source) {
    showDialog(GameListDialogType.CreatingGame.ordinal());
    com.meldelix.toybox.ServiceLocator.getAnalytics();
    ServiceLocator.getSessionModel().createGame(source, this.createGameCallback);
  }

  protected final void createGameWithUser(long playerId, GameSource source) {
    showDialog(GameListDialogType.CreatingGame.ordinal());
    com.meldelix.toybox.ServiceLocator.getAnalytics();
    ServiceLocator.getSessionModel().submitMove(playerId, source, this.createGameByIdCallback);
  }

  protected final void createGameWithFriend(long playerId, GameSource source, String message) {
    showDialog(GameListDialogType.CreatingGame.ordinal());
    ServiceLocator.getSessionModel().submitMoveWithMessage(playerId, source, message, this.inviteCreateCallback);
  }

  public final void markNewInstallPending() {
    this.newInstallPending = true;
  }

  public final void markBonusPending() {
    this.bonusPending = true;
  }

  public final void markFacebookPending() {
    this.facebookPending = true;
  }

  public void updateCustomContent() {}

  /**
   * Reloads the lists from the local models and redraws the list.
   */
  final void reloadData() {
    startRefresh(true);
  }

  /**
   * Retry from the no-network prompt: the list start runs again from the top.
   */
  final void onNoNetworkRetry() {
    startGameList();
  }

  /**
   * A failed deep-link creation ends the deep-link creating state.
   */
  final void resetCreateState() {
    this.creatingFromDeepLink = false;
  }

  /**
   * Unlike reloadData, it also forces a server sync past the 60 s window.
   */
  public final void forceRefresh() {
    startRefresh(true);
    refreshAndSync(true);
  }

  @Override
  public boolean isLoading() {
    return false;
  }

  @Override
  public boolean hasMoreGames() {
    return false;
  }

  /**
   * The base list keeps no recent-friends source to reload; WordsGameListFragment refreshes its
   * lonely-UX variants here.
   */
  @Override
  public void refresh() {}

  @Override
  public final void onGameDeclined(long id) {
    // The session model's setCurrentUser applies the decline (the app's game center overrides it).
    ServiceLocator.getSessionModel().setCurrentUser(id);
    startRefresh(true);
  }

  /**
   * Loads the finished game through giveGameCallback, which starts the rematch without refreshing
   * the list first.
   */
  @Override
  public final void onGameFinished(long id) {
    showDialog(GameListDialogType.CreatingGame.ordinal());
    ServiceLocator.getSessionModel().loadGame(id, this.giveGameCallback);
  }

  /**
   * Always forces a sync, ignoring the 60 s window.
   */
  @Override
  public final void showLoading() {
    refreshAndSync(true);
  }

  @Override
  public final void hideLoading() {
    if (getListener() != null) {
      getListener().hideFooter();
    }
  }

  /**
   * Reports no limit on retries.
   */
  @Override
  public int getRetryCount() {
    return Integer.MAX_VALUE;
  }

  @Override
  public boolean isShowingNotice() {
    return false;
  }
}
