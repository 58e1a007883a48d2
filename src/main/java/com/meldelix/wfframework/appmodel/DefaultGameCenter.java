/*
 * Coordinates the current user's games: it builds GameModel objects from stored games and moves,
 * applies local or server moves and writes the results back to the config store, sends move,
 * game-creation, poll and lookup requests to the data store with callback objects, and posts
 * Android notifications for turns, chats, nudges, push payloads and local reminders. Several
 * fields are shared between methods: currentGame is the model of the open game, pendingSubmits
 * marks games with a move in flight, refreshing drops overlapping polls, and requestStartTime
 * times a creation request until onGameCreated reports it. Every notification method except
 * postNudgeNotification's early checks returns at once when the snapshot's backoff interval is -1.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.GameCreatedTopic;
import com.meldelix.wfframework.appmodel.topic.GameUpdateTopic;
import com.meldelix.wfframework.appmodel.topic.MoveTopic;
import com.meldelix.wfframework.appmodel.topic.Topic;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.model.GameProduct;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.LocalNotification;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.RefreshTrigger;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.perf.Tracking;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.wfframework.ui.gameslist.GameListEntryPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * BaseManager supplies getContext and the base init that init calls first; the GameRepository2
 * methods are the ones marked with Override below.
 */
public class DefaultGameCenter extends BaseManager implements GameRepository2{
  final static String LOGTAG = "WFDefaultGameCenter";
  /**
   * Model of the open game, or null. acceptInvite's thread sets it, sync clears it, and
   * applyMoves, updateOpponent, notifyGameChanged, getLastSyncTime and setLastSyncTime read it;
   * getCurrentUser returns it.
   */
  GameModel currentGame;
  /**
   * Set true when runSync starts a poll and cleared by finishSync or when there is no current
   * user; while true, a new runSync with attempt 0 returns without polling.
   */
  boolean refreshing;
  /**
   * Guarded by synchronizing on the set itself, both when addLegacyListener adds and when the
   * notify loops iterate.
   */
  Set<LegacyListener> legacyListeners = new HashSet<LegacyListener>();
  /**
   * Maps a game id to the move being submitted for it; isBlocked is true while an entry exists, so
   * a second submitLocalMove for the same game is refused.
   */
  Map<Long, Move> pendingSubmits = new HashMap<Long, Move>();
  /**
   * Reports the syncing flag, which both constructors leave false.
   */
  @Override
  public final boolean isSyncing() {
    return this.syncing;
  }
  private boolean syncing = false;
  protected Map<Long, GameOutcome> gameOutcomes;
  
  // used for tracking client latency
  long requestStartTime = -1;
  /**
   * Wall-clock time in milliseconds when doSubmitMove last sent a move.
   */
  long submitStartTime;

  /**
   * The byte argument is ignored; the no-argument constructor delegates here.
   */
  public DefaultGameCenter(byte ignored) {
    syncing = false;
  }

  public DefaultGameCenter() {
    this((byte) 0);
  }

  /**
   * Static shortcut to the main model's user; the creation methods call it only after checking
   * hasCurrentUser.
   */
  public static User currentUser() {
    return ServiceLocator.getMainModel().getCurrentUser();
  }

  /**
   * Returns a new model on every call, or null when the game is not stored. Moves are sorted
   * oldest first, then split into saved and unsaved lists that both keep that order, because each
   * filter walks the sorted list.
   */
  protected GameModel buildModel(long gameId) {
    Game game = ServiceLocator.getConfigStore().getGameById(gameId);
    DefaultGameManager dgm;
    if (game != null) {
      List<Move> moves = ServiceLocator.getConfigStore().getMovesForGame(gameId);
      Collections.sort(moves, Move.CHRONOLOGICAL);
      List<Move> unsavedMoves = unsavedMoves(moves);
      List<Move> savedMoves = savedMoves(moves);
      dgm = new DefaultGameManager(getContext(), game, savedMoves, unsavedMoves);
    } else {
      dgm = null;
    }
    return dgm;
  }

  /**
   * Wraps one move in a list and uses applyMoves with apply true, so a fresh model is built, the
   * move is saved only if the model reports NewMove, and an outcome is returned only when this
   * move ends the game.
   */
  public final GameOutcome applyMove(long gameId, long playerId, int mover, int index, int dir, int wildcardIndex, int wildcardSymbol, int powersPlayed, String chatMessage, int timeLeftForUser, Map<String, String> oldPowerUpDeprecated) {
    Move move = new Move(gameId, playerId, mover, index, dir, wildcardIndex, wildcardSymbol, powersPlayed, chatMessage, timeLeftForUser, oldPowerUpDeprecated);
    List<Move> moves = new ArrayList<Move>(1);
    moves.add(move);
    return applyMoves(moves, true);
  }

  /**
   * Only an opponent id of 4, or a non-matchmaking game whose opponent id is not -1, is recorded;
   * a matchmaking game with opponent 57 or a normal game with -1 is skipped.
   */
  protected final void updateOpponent(Game game) {
    if (game.getOpponentId() == 4 || (!game.isMatchmaking() && game.getOpponentId() != -1)) {
      User user = ServiceLocator.getConfigStore().getUser(game.getOpponentId());
      // An unknown opponent is saved as a new User built from the game's opponent fields.
      if (user == null) {
        User newUser = new User(game.getOpponentId(), game.getOpponentName(), game.getOpponentFbUid(), game.getOpponentFbName(), game.getOpponentTrait(), game.getOpponentZtrack());
        ServiceLocator.getConfigStore().saveUser(newUser, false);
      } else {
        // A stored user is rewritten only when the name differs; other changed fields alone cause
        // no write. A positive Facebook uid selects the full update, otherwise only the name
        // changes.
        if (!user.getName().equals(game.getOpponentName())) {
          if (game.getOpponentFbUid() > 0) {
            ServiceLocator.getConfigStore().updateUserInfo(user.getId(), game.getOpponentName(), String.valueOf(game.getOpponentFbUid()), game.getOpponentFbName(), game.getOpponentTrait(), game.getOpponentZtrack());
          } else {
            ServiceLocator.getConfigStore().updateUserName(user.getId(), game.getOpponentName());
          }
  
          // resolve is called on whichever model is current, whether or not it belongs to this
          // game.
          if (currentGame != null) {
            currentGame.resolve();
          }
        }
      }
    }
  }

  /**
   * Hook run by applyMoves after server moves have been written and the game row updated; empty
   * here, so subclasses can override it.
   */
  protected void onModelUpdated(GameModel gameModel) {
  }

  /**
   * All moves must belong to one game, because the id is taken from the first. An empty list or a
   * null first move returns null without touching storage.
   */
  final protected GameOutcome applyMoves(List<Move> moves, boolean apply) {
    GameOutcome ret = null;
    if (moves.size() == 0 || moves.get(0) == null)  {
      return ret;
    }

    long gameId = moves.get(0).getGameId();
    GameModel gameModel;

    // the current model is only reused when it belongs to the same game and nothing is applied locally
    GameModel multiModel = getCurrentUser();
    // getVersion is compared with the game id here, as in notifyGameChanged and getLastSyncTime.
    // Any local apply builds a fresh model from storage.
    if (apply || multiModel == null || multiModel.getVersion() != gameId) {
      gameModel = buildModel(gameId);
    } else {
      gameModel = multiModel;
    }
    // No stored game means the moves are dropped and null is returned.
    if (gameModel == null) {
      return ret;
    }
    // Captured before any move is applied so that only a change from running to over yields an
    // outcome.
    boolean wasOver = gameModel.isOver();

    // Local moves: only a NewMove result is saved. This path neither updates the game row nor
    // calls onModelUpdated.
    if (apply) {
      MoveOutcome outcome;
      for (Move m : moves) {
        outcome = gameModel.buildTopic(m, true);
        if (outcome == MoveOutcome.NewMove)
          ServiceLocator.getConfigStore().saveMove(m);
      }
    } else {
      // Server moves: ReplacesExistingMoves first calls setMoveStatus for that index; then NewMove
      // and ReplacesExistingMoves are stored, any other outcome leaves storage alone.
      MoveOutcome outcome;
      for (Move move : moves) {
        outcome = gameModel.buildTopic(move, false);
        if (outcome == MoveOutcome.ReplacesExistingMoves) {
          ServiceLocator.getConfigStore().setMoveStatus(gameId, move.getIndex());
        }
        if (outcome == MoveOutcome.NewMove || outcome == MoveOutcome.ReplacesExistingMoves) {
            // Stored moves are keyed by game id and index: an existing row receives the server id
            // and creation time, otherwise the whole move is saved.
            if(ServiceLocator.getConfigStore().getMove(move.getGameId(),
                    move.getIndex())!=null)
              ServiceLocator.getConfigStore().updateMove(gameId, move.getIndex(), move.getId(), move.getCreatedAt());
            else
              ServiceLocator.getConfigStore().saveMove(move);
        }
      }

      // update the stored game from the model that consumed the moves
      ServiceLocator.getConfigStore().updateGame(gameId, -1, gameModel.getBoard(), gameModel.getLastUpdate(), -1, null, null);
      // Runs after the game row is written, so an override reads the updated stored state.
      onModelUpdated(gameModel);
    }

    // Example: a game not over before whose model is over after the last move returns its outcome;
    // a game already over before returns null even if more moves arrive.
    if (!wasOver && gameModel.isOver()) {
      ret = gameModel.getOutcome();
    }
    return ret;
  }

  /**
   * For each game id, skips auto-move games and games where it is not the user's turn, then posts
   * one notification whose text is the game-over string, notificationText, or the default
   * your-turn string when notificationText returns null.
   */
  protected final void postTurnNotifications(Set<Long> notifGames) {
    // a backoff interval of -1 means the user turned notifications off
    if (ServiceLocator.getMainModel().getSnapshot().getBackoffInterval() == -1) {
      return;
    }

    Game data;
    Intent intent;
    String desc;

    for (Long gameId : notifGames) {
      data = ServiceLocator.getConfigStore().getGameById(gameId);
      if (data.isAutoMove() || !data.isYourTurn()) {
        continue;
      }

      // The main activity is the target on a tablet, otherwise the game list.
      if (ServiceLocator.isTablet()) {
        intent = new Intent(getContext(), ActivityRegistry.getInstance().getMainActivity());
      } else {
        intent = new Intent(getContext(), ActivityRegistry.getInstance().getGameListActivity());
      }
      // With CLEAR_TOP, an instance of the target activity already in the task is brought forward
      // and the activities above it are closed.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The extras keys are the GameListEntryPoint enum names, telling the list screen which game
      // to open and that a move notification opened it.
      intent.putExtra(GameListEntryPoint.GameId.name(), data.getId());
      intent.putExtra(GameListEntryPoint.FromMoveNotif.name(), true);
      intent.putExtra(GameListEntryPoint.FromNotif.name(), true);

      if (data.isFinished()) {
        desc = getContext().getString(StringIds.notif_game_over);
      } else {
        desc = notificationText(data);
        if (desc == null) {
          desc = getContext().getString(StringIds.notif_your_turn_default);
        }
      }

      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", "game", "sent", AppInfo.getNetworkType(getContext()), AppInfo.getVersionName(getContext()), null, null);
      // The icon resource comes from ResourceValues, with 0 when none is configured.
      int ico = ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0);

      // The notification id is the game id cast to int, which keeps its low 32 bits.
      com.meldelix.toybox.ServiceLocator.getLogSink().showWithOptions(getContext(), (int) data.getId(), ico, WFApplication.getGameType(getContext()), desc, intent, com.meldelix.toybox.ServiceLocator.getLedger().getSoundId(), true);
      // With "unique_notifications" off the method stops after the first notification, so at most
      // one is posted per call, for whichever game the set yields first.
      if (!com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("unique_notifications")) {
        return;
      }
    }
  }
  
  /**
   * Builds push payload keys: "game_id" becomes "action_params[game_id]".
   */
  private static String actionParam(String s) {
    return "action_params[" + s + "]";
  }

  @Override
  public final void handleIntent(Intent intent) {
    Intent notifIntent;
    if (ServiceLocator.getMainModel().getSnapshot().getBackoffInterval() == -1) {
      return;
    }

    Bundle extras = intent.getExtras();

    String message = extras.getString("alert");

    try {
      // Stays -1 when the payload names no game; the value is also the notification id. A
      // non-numeric game_id throws NumberFormatException, caught below.
      long gameId = -1;
      String gid;
      if ((gid = intent.getStringExtra(actionParam("game_id"))) != null) {
        gameId = Long.parseLong(gid);
      }
      String title = intent.getExtras().getString("title");
      boolean isCustom;
      if (title != null) {
        int ico = ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0);
        String url = intent.getExtras().getString("launch_url");
        String imgUrl = intent.getExtras().getString("image");
        String scheme;
        // Custom only for a non-null, non-empty launch_url; an empty string takes the deep-link
        // branch.
        isCustom = url != null && !"".equals(url);

        if (isCustom) {
          // only Play Store links are kept; any other link leaves url null and no notification is shown
          if (!url.startsWith("market://details?id=")) {
            // The https store form is rewritten to the market form with the same query, so
            // id=a.b&hl=en carries over unchanged.
            if (!url.startsWith("https://play.google.com/store/apps/details?id=")) {
              url = null;
            } else {
              url = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
            }
          }
          // scheme is the package name used for the installed check below.
          if (!url.startsWith("market://details?id=")) {
            scheme = null;
          } else {
            // The package name is the text between "id=" and the first '&'. With the example above
            // it is "a.b". Without '&' it runs to the end of the link.
            int q = url.indexOf('&');
            scheme = url.substring("market://details?id=".length(), q == -1 ? url.length() : q);
          }

          // no notification when the advertised application is already installed
          if (!isPackageInstalled(scheme)) {
            // ACTION_VIEW with the market link lets the system pick the handler; NEW_TASK starts
            // that activity in its own task.
            Uri data = Uri.parse(url);
            notifIntent = new Intent(Intent.ACTION_VIEW, data);
            notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The image link from the payload and the game id go to showCustom with the title and
            // alert text.
            com.meldelix.toybox.ServiceLocator.getLogSink().showCustom(getContext(), (int) gameId, imgUrl, ico, title, message, notifIntent);
          }
        } else {
          // Builds the deep link with FromNotif and FromLocalNotif set to true and appends each
          // sender and tracking value only when present. Example: only sender_id 7 gives a query
          // of FromNotif=true&FromLocalNotif=true&sender_id=7.
          Bundle b = intent.getExtras();
          Uri.Builder uri = Uri.parse("gameapp://app.example?").buildUpon();
          uri.appendQueryParameter(GameListEntryPoint.FromNotif.name(), "true");
          uri.appendQueryParameter(GameListEntryPoint.FromLocalNotif.name(), "true");

          String senderId, senderName, ztrackKey, launchAction;
          senderName = b.getString(actionParam("sender_name"));
          senderId = b.getString(actionParam("sender_id"));
          // ztrack_key is read under its plain name, not through actionParam like the other
          // values.
          ztrackKey = b.getString("ztrack_key");
          launchAction = b.getString(actionParam("launch_action"));

          if (senderId != null) {
            uri.appendQueryParameter("sender_id", senderId);
          }
          if (senderName != null) {
            uri.appendQueryParameter("sender_name", senderName);
          }
          if (ztrackKey != null) {
            uri.appendQueryParameter("create_game_ztrack_key", ztrackKey);
          }
          if (launchAction != null) {
            uri.appendQueryParameter("launchAction", launchAction);
          }

          Uri data = uri.build();

          // The four-argument Intent targets the activity class directly and still carries the
          // deep link as its data.
          if (ServiceLocator.isTablet()) {
            notifIntent = new Intent(Intent.ACTION_VIEW, data, getContext(), ActivityRegistry.getInstance().getMainActivity());
          } else {
            notifIntent = new Intent(Intent.ACTION_VIEW, data, getContext(), ActivityRegistry.getInstance().getGameListActivity());
          }
          notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          notifIntent.putExtra(GameListEntryPoint.GameId.name(), gameId);
          notifIntent.putExtra(GameListEntryPoint.FromNotif.name(), true);

          // ztrack_key tells which kind of message this is
          String ztrack = intent.getExtras().getString("ztrack_key");
          // A payload without ztrack_key is logged and no notification is shown.
          if (ztrack == null) {
            Log.w(LOGTAG, "Ztrack was null in c2dm payload. Not pushing notif.");
          } else {
            // The last showWithOptions option depends on the kind: -2 for chat and other keys, as
            // postChatNotifications uses, -1 for nudges, and the ledger's sound id for your_turn.
            int nid;
            if (ztrack.equals("chat_notext")) {
              notifIntent.putExtra(GameListEntryPoint.FromChatNotif.name(), true);
              String deferString = intent.getStringExtra(actionParam("defer"));
              // Defer is true only when the parameter is exactly "1"; a missing value gives false.
              notifIntent.putExtra(GameListEntryPoint.ChatDefer.name(), "1".equals(deferString));

              com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", "chat", "sent", null, null, null, null);
              nid = -2;
            } else if (ztrack.equals("your_turn")) {
              notifIntent.putExtra(GameListEntryPoint.FromMoveNotif.name(), true);
              nid = com.meldelix.toybox.ServiceLocator.getLedger().getSoundId();
              com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", "game", "sent", AppInfo.getNetworkType(getContext()), AppInfo.getVersionName(getContext()), null, null);
            } else if (ztrack.equals("nudge")) {
              notifIntent.putExtra(GameListEntryPoint.FromNudge.name(), true);
              com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", "nudge", "sent", null, null, null, null);
              nid = -1;
            } else {
              // Any other key is treated as a broadcast; the key itself goes into the extra and
              // the analytics label.
              notifIntent.putExtra(GameListEntryPoint.FromPNBlast.name(), ztrack);
              com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", ztrack, "sent", null, null, null, null);
              nid = -2;
            }

            // Payloads without game_id all post with notification id -1.
            com.meldelix.toybox.ServiceLocator.getLogSink().showWithOptions(getContext(), (int) gameId, ico, title, message, notifIntent, nid, true);
          }
        }
      }
    } catch (Exception e) {
      Log.e(LOGTAG, "Problem handling push payload", e);
    }
  }

  /**
   * Asks PackageManager for the package; NameNotFoundException means it is not installed.
   * GET_META_DATA only widens what the lookup returns.
   */
  private boolean isPackageInstalled(String scheme) {
    PackageManager pm = getContext().getPackageManager();
    boolean installed;
    try {
      pm.getPackageInfo(scheme, PackageManager.GET_META_DATA);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  /**
   * For each game, looks only at the newest chat message: it is skipped unless the opponent sent
   * it. The sender's preferred name comes from the main model's getGame lookup, falling back to
   * the game's opponent name.
   */
  protected final void postChatNotifications(Set<Long> messageData) {
    if (ServiceLocator.getMainModel().getSnapshot().getBackoffInterval() == -1) {
      return;
    }

    Game data;
    Intent intent;
    for (Long key : messageData) {
      data = ServiceLocator.getConfigStore().getGameById(key);
      List<ChatMessage> m = ServiceLocator.getDownloadQueue().findByGameId(data.getId());
      String name;
      // A game with no chat messages posts nothing and the loop moves on.
      if (m.size() != 0) {
        ChatMessage msg = m.get(m.size() - 1);
        if (msg.getUserId() != data.getOpponentId()) {
          continue;
        }

        User sender = ServiceLocator.getMainModel().getGame(msg.getUserId());
        name = sender != null ? sender.getPreferredName() : data.getOpponentName();
        if (name != null) {
          // shorten to first name and last initial
          name = name.trim();
          // Example: "Sam Lee Park" becomes "Sam L."; a single word stays whole, and "Sam  Lee"
          // with two spaces stays whole because its second piece is empty.
          String[] namex = name.split(" ");
          if (namex.length > 1 && namex[0].length() > 0 && namex[1].length() > 0) {
            name = namex[0] + " " + namex[1].substring(0, 1) + ".";
          }
        }

        // name may be null here when neither source had one.
        String desc = chatNotificationText(name, msg.getMessage());

        if (ServiceLocator.isTablet()) {
          intent = new Intent(getContext(), ActivityRegistry.getInstance().getMainActivity());
        } else {
          intent = new Intent(getContext(), ActivityRegistry.getInstance().getGameListActivity());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(GameListEntryPoint.GameId.name(), data.getId());
        intent.putExtra(GameListEntryPoint.FromChatNotif.name(), true);
        intent.putExtra(GameListEntryPoint.FromNotif.name(), true);

        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", "chat", "sent", null, null, null, null);
        int ico = ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0);

        // Uses the game id as notification id and -2 as the option, as chat pushes in handleIntent
        // do.
        com.meldelix.toybox.ServiceLocator.getLogSink().showWithOptions(getContext(), (int) data.getId(), ico, WFApplication.getGameType(getContext()), desc, intent, -2, true);
        // Same rule as postTurnNotifications: without "unique_notifications" only the first chat
        // notification of a call is posted.
        if (!com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("unique_notifications")) {
          return;
        }
      }
    }
  }

  /**
   * Overridable; the format string receives the name first and the message second.
   */
  protected String chatNotificationText(String name, String text) {
    String ret = String.format(getContext().getString(StringIds.notif_chat_format), name, text);
    return ret;
  }

  /**
   * Returns false without posting when notifications are off, the game is missing, it is not the
   * user's move, the opponent id is 4, the game is finished, or the opponent user cannot be found;
   * true after posting.
   */
  protected final boolean postNudgeNotification(long gameId) {
    if (ServiceLocator.getMainModel().getSnapshot().getBackoffInterval() == -1) {
      return false;
    }
    Game data = getGame(gameId);

    if (data == null || data.getState() != DisplayState.YourMove
        || data.getOpponentId() == 4
        || data.isFinished()) {
      return false;
    }

    User user = ServiceLocator.getMainModel().getGame(data.getOpponentId());
    if (user == null) {
      return false;
    }

    String titleText = getContext().getString(StringIds.notif_nudge_title);
    // The nudge message string takes the opponent's preferred name as its format argument.
    String ts = getContext().getString(StringIds.notif_nudge_message, user.getPreferredName());
    int ico = ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0);

    Intent intent;

    if (ServiceLocator.isTablet()) {
      intent = new Intent(getContext(), ActivityRegistry.getInstance().getMainActivity());
    } else {
      intent = new Intent(getContext(), ActivityRegistry.getInstance().getGameListActivity());
    }
    // Unlike turn and chat notifications this intent carries no game id extra, and show is used
    // instead of showWithOptions.
    intent.putExtra(GameListEntryPoint.FromNotif.name(), true);
    intent.putExtra(GameListEntryPoint.FromNudge.name(), true);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", "nudge", "sent", null, null, null, null);
    com.meldelix.toybox.ServiceLocator.getLogSink().show(getContext(), (int) data.getId(), ico, titleText, ts, intent);
    return true;
  }

  /**
   * Entries that are null or lack a URL or message are skipped. The entry's own URL is the deep
   * link, with the notification flags added both as query parameters and as extras.
   */
  protected final void postLocalNotifications(List<LocalNotification> notifications) {
    Intent intent;
    if (ServiceLocator.getMainModel().getSnapshot().getBackoffInterval() == -1) {
      return;
    }

    for (final LocalNotification notification : notifications) {
      if (notification == null || notification.getUrl() == null || notification.getMessage() == null) {
        continue;
      }

      Uri.Builder uri = Uri.parse(notification.getUrl()).buildUpon();
      uri.appendQueryParameter(GameListEntryPoint.FromNotif.name(), "true");
      uri.appendQueryParameter(GameListEntryPoint.FromLocalNotif.name(), "true");
      uri.appendQueryParameter(GameListEntryPoint.FromLocalNotifCategory.name(), notification.getCategory());
      Uri data = uri.build();

      // Analytics are counted only when the entry has a category.
      if (notification.getCategory() != null) {
        com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", notification.getCategory(), "sent", null, null, null, null);
      }

      int ico = ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0);

      // No component is set, so the system resolves the intent from the URL's scheme.
      intent = new Intent(Intent.ACTION_VIEW, data);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      intent.putExtra(GameListEntryPoint.FromNotif.name(), true);
      intent.putExtra(GameListEntryPoint.FromLocalNotif.name(), true);
      intent.putExtra(GameListEntryPoint.FromLocalNotifCategory.name(), notification.getCategory());

      // The notification id is the URL's hashCode, so entries with the same URL share an id; the
      // option is -1.
      com.meldelix.toybox.ServiceLocator.getLogSink().showWithOptions(getContext(), notification.getUrl().hashCode(), ico, WFApplication.getGameType(getContext()), notification.getMessage(), intent, -1, true);
      if (!com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("unique_notifications")) {
        return;
      }
    }
  }

  @Override
  public final void reset() {
    if (ServiceLocator.getMainModel().getSnapshot().getBackoffInterval() == -1) {
      Log.i(LOGTAG, "user doesn't want notifs");
      return;
    }

    String ts = getContext().getString(StringIds.notif_welcome_message);
    String titleX = getContext().getString(StringIds.notif_welcome_title);
    Intent intent;
    Uri.Builder uri = Uri.parse("gameapp://app.example?").buildUpon();
    uri.appendQueryParameter(GameListEntryPoint.FromNotif.name(), "true");
    uri.appendQueryParameter(GameListEntryPoint.FromLocalNotif.name(), "true");
    Uri data = uri.build();

    if (ServiceLocator.isTablet()) {
      intent = new Intent(Intent.ACTION_VIEW, data, getContext(), ActivityRegistry.getInstance().getMainActivity());
    } else {
      intent = new Intent(Intent.ACTION_VIEW, data, getContext(), ActivityRegistry.getInstance().getGameListActivity());
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra(GameListEntryPoint.FromNotif.name(), true);

    int ico = ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0);

    com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notif", "ok", "new_install_ux", null, null, null, null);
    com.meldelix.toybox.ServiceLocator.getLogSink().showWithOptions(getContext(), 0, ico, titleX, ts, intent, -2, true);
  }

  /**
   * Returns null for OutOfSync games, finished games in any state not listed below, and games with
   * no stored model; postTurnNotifications then uses the default text.
   */
  protected String notificationText(Game data) {
    if (data.getState() == DisplayState.OutOfSync) {
      return null;
    }

    String name = data.getOpponentName();
    // For any opponent id other than 4 the stored user's display name replaces the game's opponent
    // name when that user exists.
    if (data.getOpponentId() != 4) {
      User user = ServiceLocator.getConfigStore().getUser(data.getOpponentId());
      if (user != null) {
        name = user.getDisplayName();
      }
    }

    StringBuilder ret = new StringBuilder();

    if (data.isFinished()) {
      if (data.isInviteDeclined()) {
        ret.append(String.format(getContext().getString(StringIds.notif_invite_declined), name));
      } else if (data.isInviteDeclined()) {
        ret.append(String.format(getContext().getString(StringIds.notif_game_declined), name));
      } else if (data.getState() == DisplayState.YouWon) {
        ret.append(String.format(getContext().getString(StringIds.notif_you_won), name));
      } else if (data.getState() == DisplayState.TheyWon) {
        ret.append(String.format(getContext().getString(StringIds.notif_they_won), name));
      } else if (data.getState() == DisplayState.Draw) {
        ret.append(String.format(getContext().getString(StringIds.notif_draw), name));
      } else {
        return null;
      }
    } else {
      // Builds a full model, loading every move, only to ask whether the game is pending.
      GameModel gm = buildModel(data.getId());
      if (gm == null) {
        return null;
      }
      if (gm.isPending()) {
        ret.append(String.format(getContext().getString(StringIds.notif_game_pending), name));
      } else {
        ret.append(String.format(getContext().getString(StringIds.notif_your_move), name));
      }
    }
    return ret.toString();
  }

  /**
   * Keeps unsaved moves in input order; with savedMoves it splits one list into two disjoint
   * parts.
   */
  protected static List<Move> unsavedMoves(List<Move> moves) {
    List<Move> ret = new ArrayList<Move>();
    for (Move m : moves) {
      if (m.isUnsaved()) {
        ret.add(m);
      }
    }
    return ret;
  }

  /**
   * Keeps saved moves in input order.
   */
  protected static List<Move> savedMoves(List<Move> moves) {
    List<Move> ret = new ArrayList<Move>();
    for (Move m : moves) {
      if (!m.isUnsaved()) {
        ret.add(m);
      }
    }
    return ret;
  }

  /**
   * Stores the opponent before the game, stops the preferences timing, reports latency once, then
   * publishes GameCreatedTopic. saveGame and the local pass-and-play path also come through here.
   */
  protected final void onGameCreated(Game game) {
    updateOpponent(game);

    ServiceLocator.getConfigStore().saveGame(game);
    com.meldelix.toybox.ServiceLocator.getPreferences().endTiming();

    if (requestStartTime != -1) {
      // Integer division truncates: 2499 ms is reported as 2 seconds.
      long timeInSeconds = (System.currentTimeMillis() - requestStartTime)/1000;
      com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "new_game_request", "time_to_respond", AppInfo.getNetworkType(getContext()), AppInfo.getVersionName(getContext()), String.valueOf(timeInSeconds), null);
      // reset so the time is only reported once
      requestStartTime = -1;
    }

    EventBus.getInstance().publish(new GameCreatedTopic(game));
  }

  /**
   * Sends the game's next locally stored move. It returns early when no local move exists or when
   * a submit for the game is already pending, and otherwise takes one of three paths described
   * below.
   */
  public final void submitLocalMove(long gameId, ThreadMode mode) {
    com.meldelix.toybox.ServiceLocator.getPreferences().beginTiming();
    Move move = ServiceLocator.getConfigStore().getNextMove(gameId);
    if (move == null) {
      Log.w(LOGTAG, "Cannot submit move.  No local move exists.");
      return;
    }

    if (isBlocked(gameId)) {
      Log.w(LOGTAG, "Cannot submit move.  Submit is already in progress");
      return;
    }

    // Marked pending before the started topic is published, so listeners already see isBlocked as
    // true.
    pendingSubmits.put(gameId, move);

    EventBus.getInstance().publish(new MoveTopic("message-topic-submit-move-started", move));
    synchronized (legacyListeners) {
      for (LegacyListener listener : legacyListeners) {
      }
    }

    Game g = ServiceLocator.getConfigStore().getGameById(gameId);
    // Local pass-and-play path: the move is stored as final without any server call. Its id is
    // minus the game id plus the index; game -500 with index 3 gives 503.
    if (g.isAutoMove() && com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("offline-pnp") && g.isUnsaved()) {
      final Move newMove;
      newMove = new Move(-1L*gameId+move.getIndex(), gameId, new Date(), move.getUserId(), move.getIndex(), move.getX1(), move.getX2(), move.getY1(), move.getY2(), move.getPromoted(), move.getText(), move.getChecksum());
      // Saving the copy and clearing the local move happen inside one runInTransaction call.
      ServiceLocator.getConfigStore().runInTransaction(new Runnable() {
        public void run() {
          ServiceLocator.getConfigStore().saveMove(newMove);
          ServiceLocator.getConfigStore().clearLocalMove(newMove.getGameId());
        }
      });

      // No server call follows on this path, so the pending mark is removed here and the submitted
      // topic published.
      pendingSubmits.remove(Long.valueOf(newMove.getGameId()));
      EventBus.getInstance().publish(new MoveTopic("message-topic-move-submitted", newMove));
      synchronized (legacyListeners) {
        for (LegacyListener listener : legacyListeners) {
        }
      }
    } else {
      // With "cached_moves_chats" the move is stored with id -1 and the local copy cleared before
      // the server call, and the pending mark is removed first, so isBlocked is false while this
      // request runs.
      if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats")) {
        final Move newMove;
        newMove = new Move(-1L, gameId, new Date(), move.getUserId(), move.getIndex(), move.getX1(), move.getX2(), move.getY1(), move.getY2(), move.getPromoted(), move.getText(), move.getChecksum());
        ServiceLocator.getConfigStore().runInTransaction(new Runnable() {
          public void run() {
            ServiceLocator.getConfigStore().saveMove(newMove);
            ServiceLocator.getConfigStore().clearLocalMove(newMove.getGameId());
          }
        });

        pendingSubmits.remove(Long.valueOf(gameId));
        EventBus.getInstance().publish(new MoveTopic("message-topic-submit-move-transaction-performed", newMove));
      }

      // The original local move, not the stored copy, is sent, starting at attempt 0.
      doSubmitMove(gameId, mode, move, 0);
    }
  }

  /**
   * Records the send time, passes every move field to the data store and hands the attempt number,
   * move and game id to the DefaultGameCenter$10 callback.
   */
  void doSubmitMove(final long gameId, final ThreadMode mode, final Move move, final int attempt) {
    submitStartTime = System.currentTimeMillis();
    ServiceLocator.getDataStore().submitMove(this.getContext(), move.getX1(), move.getX2(), move.getY1(),
            move.getY2(),
            move.getPromoted(), move.getText(), gameId, move.getPrimaryKey(), move.getIndex(), move.getChecksum(),
            move.getCustomProperties(),
        new DefaultGameCenter$10(this, getContext(), move, attempt, gameId), mode);
  }

  @Override
  public final void init(Context context) {
    super.init(context);

    if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("cached_moves_chats")) {
      // resubmit moves that are still stored locally
      List<Game> games = getActiveGames(-1);

      for (Game g : games) {
        submitLocalMove(g.getId(), ThreadMode.BackgroundThread);
      }
    }
  }

  @Override
  public final void addLegacyListener(LegacyListener listener) {
    synchronized (legacyListeners) {
      legacyListeners.add(listener);
    }
  }

  @Override
  public final void loadGame(long gameId, final Callback<Game> callback) {
    if (!ServiceLocator.getMainModel().hasCurrentUser()) {
      throw new IllegalStateException("A current user is required");
    }

    Game game = ServiceLocator.getConfigStore().getGameById(gameId);
    if (game == null) {
      new Handler(Looper.getMainLooper()).post(new DefaultGameCenter$19(this, callback));
    } else {
      submitMove(game.getOpponentId(), GameSource.REMATCH, callback);
    }
  }

  @Override
  public final void submitMove(long opponentId, final GameSource source, final Callback<Game> callback) {
    if (!ServiceLocator.getMainModel().hasCurrentUser()) {
      throw new IllegalStateException("A current user is required");
    }

    if (currentUser().getId() == opponentId) {
      new Handler(Looper.getMainLooper()).post(new DefaultGameCenter$20(this, callback));
    } else {
      startRequest();

      DefaultGameCenter$4 batchCallback = new DefaultGameCenter$4(this, getContext(), callback, source);

      com.meldelix.toybox.ServiceLocator.getStorage().dispatchKeyValue(getContext(), Tracking.NEW_GAME_CATEGORY, Tracking.NEW_GAME_ACTION, source == GameSource.LAPSED_USER ? "react_modal_2" : source.toString());
      ServiceLocator.getDataStore().createGameWithOpponentId(getContext(), opponentId, getTrackingKey(-1), source, null, batchCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
  }

  @Override
  public final void submitMoveWithMessage(final long newGameId, final GameSource source, final String message, final Callback<Game> callback) {
    if (!ServiceLocator.getMainModel().hasCurrentUser()) {
      throw new IllegalStateException("A current user is required");
    }

    startRequest();

    final DefaultGameCenter$21 gameCallback = new DefaultGameCenter$21(this, getContext(), callback, source);

    // once the opponent is known the game is created together with the message
    DefaultGameCenter$5 userCallback = new DefaultGameCenter$5(this, getContext(), callback, source, -1, message, gameCallback);

    // The newGameId argument is the single id sent to findUsersByFacebookIds.
    List<Long> playerIds = new ArrayList<Long>(1);
    playerIds.add(Long.valueOf(newGameId));
    ServiceLocator.getDataStore().findUsersByFacebookIds(getContext(), playerIds, userCallback, ThreadMode.BackgroundThreadCallbackToUI);
  }

  @Override
  public final void createGameWithFriends(List<String> fbIds, final List<String> names, final Callback<Game> callback) {
    if (!ServiceLocator.getMainModel().hasCurrentUser()) {
      throw new IllegalStateException("A current user is required");
    }

    startRequest();

    final DefaultGameCenter$22 gameCallback = new DefaultGameCenter$22(this, getContext(), callback);

    DefaultGameCenter$23 batchCallback = new DefaultGameCenter$23(this, getContext(), callback, gameCallback);

    ServiceLocator.getDataStore().findUsersByContacts(getContext(), fbIds, names, batchCallback, ThreadMode.BackgroundThreadCallbackToUI);
  }

  @Override
  public final void createGame(final GameSource source, final Callback<Game> callback) {
    if (!ServiceLocator.getMainModel().hasCurrentUser()) {
      throw new IllegalStateException("A current user is required");
    }

    if (isLoggedIn()) {
      new Handler(Looper.getMainLooper()).post(new DefaultGameCenter$24(this, callback));
    } else {
      startRequest();

      final long startTime = System.currentTimeMillis();
      DefaultGameCenter$2 batchCallback = new DefaultGameCenter$2(this, getContext(), callback, startTime);

      com.meldelix.toybox.ServiceLocator.getStorage().dispatchKeyValue(getContext(), Tracking.NEW_GAME_CATEGORY, Tracking.NEW_GAME_ACTION, GameSource.RANDOM.toString());
      ServiceLocator.getDataStore().createGameWithoutOpponent(getContext(), getTrackingKey(-1), source, batchCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
  }

  @Override
  public final void fetchNewGames(final Callback<Game> callback) {
    if (!ServiceLocator.getMainModel().hasCurrentUser()) {
      throw new IllegalStateException("A current user is required");
    }

    startRequest();

    if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("offline-pnp")) {
      Random rnd = new Random(System.currentTimeMillis());
      long id  = rnd.nextLong();
      // Example: nextLong 42 gives -42, -7 stays -7, and 0 stays 0.
      id = id > 0 ? -1*id : id; // local games get a non-positive id
      Game g = new Game(id, new Date(), currentUser().getId(), WFApplication.getInstance().getString(StringIds.pass_and_play_opponent), WFApplication.getInstance().getCurrentLanguage().getIndex());
      // onGameCreated also reports latency here, measured from the startRequest call just above.
      onGameCreated(g);
      callback.onSuccess(g);
    } else {
      DefaultGameCenter$3 batchCallback = new DefaultGameCenter$3(this, getContext(), callback);

      com.meldelix.toybox.ServiceLocator.getStorage().dispatchKeyValue(getContext(), Tracking.NEW_GAME_CATEGORY, Tracking.NEW_GAME_ACTION, GameSource.PASS_AND_PLAY.toString());
      ServiceLocator.getDataStore().createGameWithOpponentId(getContext(), 4L, getTrackingKey(-1), GameSource.PASS_AND_PLAY, null, batchCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
  }

  @Override
  public final void saveGame(Game g) {
    onGameCreated(g);
  }

  @Override
  public final List<Game> getActiveGames(int historyAmount) {
    List<Game> games = ServiceLocator.getConfigStore().getAllGames();
    // Unsaved games are dropped unless "offline-pnp" is enabled.
    if (!com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("offline-pnp")) {
      // Filter out unsaved games
      List<Game> actualGames = new ArrayList<Game>();
      for (Game g : games) {
        if (!g.isUnsaved()) {
          actualGames.add(g);
        }
      }
      games = actualGames;
    }

    if (games == null || games.size() == 0) {
      return games;
    }

    if (historyAmount < 0) {
      return games;
    }

    List<Game> ret = new ArrayList<Game>();
    Game g;

    // add all current games, including matchmaking
    for (int i = 0; i < games.size(); i++) {
      g = games.get(i);
      if (g != null && (g.getState() == DisplayState.Matchmaking
          || g.getState() == DisplayState.YourMove || g.getState() == DisplayState.TheirMove)) {
        ret.add(g);
      }
    }

    // Example with N 2 and stored order F1, A1, F2, F3, A2: the result is A1, A2, F1, F2, and F3
    // is set to Hidden. With fewer than N finished games nothing is hidden.
    if (historyAmount > 0) {
      int historyCount = 0;
      for (int i = 0; i < games.size(); i++) {
        g = games.get(i);
        if (g != null && (g.getState() == DisplayState.Draw
            || g.getState() == DisplayState.YouWon || g.getState() == DisplayState.TheyWon
            || g.getState() == DisplayState.DeclinedInvite
            || g.getState() == DisplayState.OutOfSync)) {
          ret.add(g);
          historyCount++;
          if (historyCount >= historyAmount && historyAmount > 0) {
            // finished games beyond the requested history are hidden
            for (int j = i+1; j < games.size(); j++) {
              Game older = games.get(j);
              if (older != null && (older.getState() == DisplayState.Draw
                  || older.getState() == DisplayState.YouWon
                  || older.getState() == DisplayState.TheyWon
                  || older.getState() == DisplayState.DeclinedInvite
                  || older.getState() == DisplayState.OutOfSync)) {
                ServiceLocator.getConfigStore().updateGame(older.getId(), -1, DisplayState.Hidden, null, -1, null, null);
              }
            }
            return ret;
          }
        }
      }
    }

    return ret;
  }

  @Override
  public final void addSyncListener(PollType type) {
    runSync(type, 0);
  }

  void runSync(final PollType pollType, final int attempt) {
    // Only the first attempt is dropped while refreshing; attempts above 0 go through.
    if (refreshing && attempt == 0) {
      return;
    }

    if (!ServiceLocator.getMainModel().hasCurrentUser()) {
      refreshing = false;
      return;
    }

    // Stays true until finishSync is called, so overlapping requests are dropped for the whole
    // poll.
    refreshing = true;
    EventBus.getInstance().publish(new Topic("message-topic-refresh-started"));
    synchronized (legacyListeners) {
      for (LegacyListener listener : legacyListeners) {
      }
    }

    User user = currentUser();
    // The three sync cursors are passed both to the callback and to pollGames.
    final Date lastSyncGameDate = user.getLastSyncGameDate();
    final long lastSyncChatId = user.getLastChatMessageId();
    final long playerMovesId = user.getLastSyncMoveId();

    RefreshTrigger trigger;

    // No stored sync date means EmptyDB whatever the poll type; otherwise Background, C2dm and
    // C2dmFail map to Timer, Force to Load, and any other type to Game.
    if (lastSyncGameDate == null) {
      trigger = RefreshTrigger.EmptyDB;
    } else {
      switch (pollType) {
        case Background:
        case C2dm:
        case C2dmFail:
          trigger = RefreshTrigger.Timer;
          break;
        case Force:
          trigger = RefreshTrigger.Load;
          break;
        default:
          trigger = RefreshTrigger.Game;
          break;
      }
    }

    GameSyncCallback syncCallback = new GameSyncCallback(this, getContext(), lastSyncGameDate, lastSyncChatId, playerMovesId, pollType, attempt);

    // The promotions thread runs beside the poll; any Throwable from creating or starting it is
    // logged so the poll still runs.
    if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("zpromotions")) {
      try {
        Thread promoThread = new ChicletsThread(this);
        promoThread.start();
      } catch (Throwable e) {
        Log.e(LOGTAG, "Problem getting Xprom data:" + e.getMessage());
      }
    }

    ServiceLocator.getDataStore().pollGames(
            getContext(),
            lastSyncGameDate, lastSyncChatId, playerMovesId,
            trigger,
            syncCallback);
  }

  /**
   * Ends a sync started by runSync, so the next sync request is no longer dropped.
   */
  static void finishSync(DefaultGameCenter center) {
    center.refreshing = false;
  }

  /**
   * Tells the open game's watchers that the game changed; other games have no watcher.
   */
  static void notifyGameChanged(DefaultGameCenter center, long gameId, ThreadMode mode) {
    // Only the open game has watchers, matched by its getVersion value.
    if (center.currentGame != null && center.currentGame.getVersion() == gameId) {
      EventBus.getInstance().publish(new GameUpdateTopic("message-topic-game-watcher-update", center.currentGame));
    }
  }

  @Override
  public final void refreshGame(final long gameId, final Callback<Game> callback) {
    ServiceLocator.getConfigStore().setMoveStatus(gameId, 0);

    GameFetchCallback gameCallback = new GameFetchCallback(this, getContext(), callback, gameId);
    ServiceLocator.getDataStore().getGameDetails(getContext(), (int) gameId, gameCallback, ThreadMode.BackgroundThreadCallbackToUI);
  }


  @Override
  public final void storeSetting(String key, String value) {
    if (key == null || key.length() == 0 || value == null || value.equals(GameSource.REMATCH.getKey())) {
      return;
    }

    RetryState state = ServiceLocator.getMainModel().getSnapshot();
    // The pairs are kept in the snapshot's error message field and read back by getGameTypes.
    List<ChatEntry> chat = parseChatEntries(state.getErrorMessage());
    int max = 20;
    while (chat.size() > max) {
      chat.remove(chat.size() - 1);
    }
    chat.add(0, new ChatEntry(key, value));

    // entries are stored as "key,value" pairs separated by "/"
    String serialized;
    if (chat == null) {
      serialized = "";
    } else {
      StringBuffer ret = new StringBuffer();
      final int localSize = chat.size();
      for (int i = 0; i < localSize; ++i) {
        ChatEntry b = chat.get(i);
        ret.append(b.key).append(",").append(b.value);
        if (i != localSize - 1) {
          ret.append("/");
        }
      }
      serialized = ret.toString();
    }
    state.setErrorMessage(serialized);

    ServiceLocator.getMainModel().saveSnapshot(state);
  }

  @Override
  public final void loadGameModel(final long gameId, final Callback<GameModel> callback) {
    new Thread(new GameLoadTask(this, gameId, callback)).start();
  }

  @Override
  public final void removeGame(long gameId) {
    setMuted(gameId, false);
  }

  @Override
  public final void setMuted(long gameId, boolean muted) {
    // false stores Hidden; true recomputes the state from the moves, which brings a hidden game
    // back.
    if (!muted) {
      ServiceLocator.getConfigStore().updateGame(gameId, -1, DisplayState.Hidden, null, -1, null, null);
    } else {
      // The stored state goes back to the one the game's moves give, as applyMoves stores it.
      GameModel model = buildModel(gameId);
      if (model != null) {
        ServiceLocator.getConfigStore().updateGame(gameId, -1, model.getBoard(), null, -1, null, null);
      }
    }
  }

  @Override
  public GameModel getCurrentUser() {
    return currentGame;
  }

  @Override
  public void setCurrentUser(final long gameId) {
    new Thread(new GameLoadTask(this, gameId, null)).start();
  }

  @Override
  public final void acceptInvite(final long gameId) {
    new Thread() {
      @Override
      public void run() {
        Game game = ServiceLocator.getConfigStore().getGameById(gameId);
        if (game != null) {
          GameModel result = buildModel(gameId);

          if (result != null) {
            currentGame = result;
          }
        }
      }
    }.start();
    new DefaultGameCenter$12(this, gameId).start();
  }

  @Override
  public final boolean isLoggedIn() {
    return ServiceLocator.getConfigStore().hasPendingGames();
  }

  @Override
  public final void fetchTurnHistory(long gameId, Callback<List<GameProduct>> callback) {
    requestTurnHistory(gameId, callback, ThreadMode.BackgroundThreadCallbackToUI);
  }

  @Override
  public final List<GameProduct> getTurnHistory(long gameId, long playerId) {
    return ServiceLocator.getConfigStore().getInventory(gameId, playerId);
  }

  // remembers when a request started so the server response time can be reported
  private void startRequest() {
    com.meldelix.toybox.ServiceLocator.getPreferences().beginTiming();
    requestStartTime = System.currentTimeMillis();
  }

  private void requestTurnHistory(long gameId, final Callback<List<GameProduct>> callback, ThreadMode mode) {
    DefaultGameCenter$13 gameCallback = new DefaultGameCenter$13(this, getContext(), callback, gameId);

    ServiceLocator.getDataStore().getGameInventory(getContext(), gameId, gameCallback, mode);
  }

  /**
   * Returns null here; every creation request passes getTrackingKey(-1), so subclasses can supply
   * a key.
   */
  public String getTrackingKey(long gameId) {
    return null;
  }

  /**
   * Returns false here, which makes nudgeOpponent send nothing and canNudge return false.
   */
  public boolean isLocalModeEnabled() {
    return false;
  }

  @Override
  public final void nudgeOpponent(final long gameId, final Callback<Void> callback) {
    if (isLocalModeEnabled()) {
      DefaultGameCenter$14 deleteCallback = new DefaultGameCenter$14(this, getContext(), callback, gameId);
      ServiceLocator.getDataStore().nudgePlayer(this.getContext(), gameId, deleteCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
  }

  @Override
  public final boolean canNudge(Game g) {
    boolean ret = false;
    // Whole elapsed hours are compared with the configured minutes divided by 60. With 90 minutes,
    // 1 h 59 min gives 1, below 1.5, so no nudge; 2 h allows it. A missing update time gives
    // false.
    if (isLocalModeEnabled() && ClientConfig.isNudgeEnableReminders() && g != null && g != null && g.getState() == DisplayState.TheirMove
        && !g.isFinished() && g.getOpponentId() != 4 && g.getNudgedDate() == null) {
      Date d = g.getUpdatedAt();

      if (d != null) {
        long ms = System.currentTimeMillis() - d.getTime();
        long hours = ms / (1000 * 60 * 60);
        // the minimum wait is configured in minutes
        if (hours >= ClientConfig.getNudgeMinimumTime() / 60f) {
          ret = true;
        }
      }
    }

    return ret;
  }

  @Override
  public final void fetchUserInfo(String gameId, final Callback<GameList> callback) {
    if (callback != null) {
      DefaultGameCenter$15 gameCb = new DefaultGameCenter$15(this, getContext(), callback);

      ServiceLocator.getDataStore().getGameList(getContext(), gameId, gameCb, ThreadMode.BackgroundThreadCallbackToUI);
    }
  }

  @Override
  public final List<ChatEntry> getGameTypes() {
    RetryState state = ServiceLocator.getMainModel().getSnapshot();
    return parseChatEntries(state.getErrorMessage());
  }

  /**
   * null gives an empty list. Entries split on "/" and then on ","; one is kept only with a
   * non-empty key and a value longer than one character. Example: "a,bc/x,y/,zz/k,vv,w" gives (a,
   * bc) and (k, vv).
   */
  private static List<ChatEntry> parseChatEntries(String data) {
    List<ChatEntry> ret;
    if (data == null) {
      ret = new ArrayList<ChatEntry>(0);
    } else {
      String[] entries = data.split("/");
      ret = new ArrayList<ChatEntry>(entries.length);

      for (String s : entries) {
        String[] set = s.split(",");
        if (set.length > 1 && set[0].length() > 0 && set[1].length() > 1) {
          ret.add(new ChatEntry(set[0], set[1]));
        }
      }
    }
    return ret;
  }

  @Override
  public final void sync() {
    if (currentGame != null) {
      currentGame = null;
    }
  }

  @Override
  public final void markViewed(long gameId) {
    submitLocalMove(gameId, ThreadMode.BackgroundThread);
  }

  // returns the id of the current game, or -1 when there is none
  @Override
  public final long getLastSyncTime() {
    if (currentGame == null) {
      Log.w(LOGTAG, "Attempted to get current game id when no game is current");
      return -1;
    } else {
      return currentGame.getVersion();
    }
  }

  @Override
  public final void setLastSyncTime(long gameId) {
    ServiceLocator.getConfigStore().setGameFinished(gameId);

    if (getLastSyncTime() == gameId) {
      getCurrentUser().advance();
    }
  }

  @Override
  public final boolean isReady() {
    return currentGame != null;
  }

  @Override
  public final boolean isBlocked(long gameId) {
    return pendingSubmits.containsKey(gameId);
  }

  @Override
  public final boolean isGameHidden(long gameId) {
    Game game = ServiceLocator.getConfigStore().getGameById(gameId);
    return game != null && game.getState() == DisplayState.Hidden;
  }

  @Override
  public final Game getGame(long gameId) {
    return ServiceLocator.getConfigStore().getGameById(gameId);
  }
}
