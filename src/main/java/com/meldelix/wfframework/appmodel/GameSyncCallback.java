/*
 * Processes the result of a sync poll. onData merges the payload into the config store: new and
 * changed games, moves grouped by game and applied in chronological order, new chat messages, and
 * the highest createdAt, message id and move id seen, which it records as the cursors. It then
 * stores server settings from the user, posts local notifications for background and long polls,
 * adjusts reward entries, and notifies listeners and the event bus. onError retries background
 * polls after a pause, or publishes a refresh error. DefaultGameCenter.finishSync runs in a
 * finally block on every path except a retry.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.GameSyncTopic;
import com.meldelix.wfframework.appmodel.topic.GameTopic;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.LocalNotification;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.SyncPayload;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GameSyncCallback extends AppModelCallback {
    final DefaultGameCenter gameCenter;
    /**
     * Starting values for the createdAt, message id and move id cursors; onData only raises them.
     */
    final Date sinceDate;
    final long maxMessageId;
    final long maxMoveId;
    final PollType pollType;
    /**
     * Retry counter for background polls; onError passes attempt + 1 to the next run.
     */
    final int attempt;

    GameSyncCallback(DefaultGameCenter gameCenter, Context context, Date sinceDate, long maxMessageId, long maxMoveId,
                     PollType pollType, int attempt) {
        // There is no wrapped callback; results go out through the event bus and the legacy
        // listeners instead.
        super(context, null);
        this.gameCenter = gameCenter;
        this.sinceDate = sinceDate;
        this.maxMessageId = maxMessageId;
        this.maxMoveId = maxMoveId;
        this.pollType = pollType;
        this.attempt = attempt;
    }

    @Override
    public final void onData(Object data) {
        SyncPayload payload = (SyncPayload) data;
        try {
            // Collects every game touched by this sync; it drives the notifications and the
            // per-game change notices.
            Set<Long> gameIds = new HashSet<>();
            // Games whose nudge date first appears in this sync.
            Set<Long> nudgedGameIds = new HashSet<>();
            Set<Long> newMessageIds = new HashSet<>();

            // Holds opponent ids, not game ids. It also limits updateOpponent to the first game of
            // each opponent in this payload.
            Set<Long> newGameIds = new HashSet<>();
            // Keyed by game id. Each entry holds the non-null outcome that applyMoves returned for
            // that game's moves.
            Map<Long, GameOutcome> completedGames = new HashMap<>();
            // Games whose stored state was Matchmaking while the server has left matchmaking. An
            // entry is removed again if a group of more than one move is applied to that game.
            Set<Long> resignedGameIds = new HashSet<>();
            // games that only appear in this sync through new chat messages
            Set<Long> newMessageGameIds = new HashSet<>();
            Set<Long> seenMoveIds = new HashSet<>();

            // Ids of the games of newly saved chat messages, which are later passed to
            // deleteGames.
            Set<Long> chatGameIds = new HashSet<>();

            // An empty payload skips the whole merge, so recordDailyActivity is not called and the
            // stored cursors stay as they are.
            if (payload.getGames().size() > 0 || payload.getFriends().size() > 0 ||
                    payload.getMoves().size() > 0) {
                // A C2dmFail poll that still brought data is counted in analytics, and the sync
                // scheduler is scheduled again.
                if (pollType == PollType.C2dmFail) {
                    com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("notification_android", "c2dm", "24h_no_delivery",
                            null, null, null, null);
                    SyncScheduler.getInstance().schedule(context);
                }

                Date maxRequestedCreatedAt = sinceDate;
                long newMaxMessageId = maxMessageId;
                long newMaxMoveId = maxMoveId;

                for (Game game : payload.getGames()) {
                    // Example: two games with opponent 7 in one payload call updateOpponent only
                    // for the first of them.
                    if (!newGameIds.contains(game.getOpponentId())) {
                        gameCenter.updateOpponent(game);
                    }

                    newGameIds.add(game.getOpponentId());

                    Game old = ServiceLocator.getConfigStore().getGame(game.getId(), false);
                    // A game not yet stored is saved as is and counted as touched.
                    if (old == null) {
                        ServiceLocator.getConfigStore().saveGame(game);
                        gameIds.add(game.getId());
                    } else {
                        // if we think matchmaking but the server doesn't, re-apply the update
                        if (old.getState() == DisplayState.Matchmaking && !game.isMatchmaking()) {
                            // The state is chosen by who created the game: creator 42 with
                            // opponent 42 gives TheirMove, and any other creator gives YourMove.
                            ServiceLocator.getConfigStore().updateGame(game.getId(), game.getCreatedByUserId(),
                                    game.getCreatedByUserId() == game.getOpponentId() ? DisplayState.TheirMove :
                                            DisplayState.YourMove, null, game.getOpponentId(),
                                    game.getOpponentName(), game.getGameData());

                            gameIds.add(game.getId());
                            resignedGameIds.add(game.getId());
                        }

                        // Every game that was already stored gets its label refreshed from the
                        // incoming game data, changed or not.
                        ServiceLocator.getConfigStore().setGameLabel(game.getId(), game.getGameData());
                    }

                    Date oldNudgedAt = (old == null) ? null : old.getNudgedDate();
                    final Date gameNudgedAt = game.getNudgedDate();
                    // Only a nudge date that appears where none was stored counts; a changed date
                    // does not. A new game that arrives with a nudge date counts as well.
                    if (gameNudgedAt != null && oldNudgedAt == null) {
                        nudgedGameIds.add(game.getId());
                        gameIds.add(game.getId());
                    }

                    // This keeps the latest createdAt seen. It takes the game's createdAt when the
                    // value is not set yet or is earlier than it.
                    maxRequestedCreatedAt = (maxRequestedCreatedAt != null &&
                            !maxRequestedCreatedAt.before(game.getCreatedAt())) ?
                            maxRequestedCreatedAt : game.getCreatedAt();
                }

                List<Move> gameMoves = new ArrayList<>();
                long activeGameId = -1;

                // The sort works in place on the payload's own list. Moves are grouped by
                // consecutive runs of the same game id, so interleaved games split up: A1, B1, A2
                // give applyMoves([A1]), then [B1], then [A2] after the loop.
                Collections.sort(payload.getMoves(), Move.CHRONOLOGICAL);

                for (Move move : payload.getMoves()) {
                    // The first move starts the first group.
                    if (activeGameId == -1) {
                        gameMoves.add(move);
                        activeGameId = move.getGameId();
                    } else if (activeGameId != move.getGameId()) {
                        // A change of game id flushes the finished group. A later group for the
                        // same game replaces its entry in completedGames.
                        GameOutcome outcome = gameCenter.applyMoves(gameMoves, false);
                        if (outcome != null) {
                            completedGames.put(gameMoves.get(0).getGameId(), outcome);
                        }

                        // A group of a single move leaves the game in resignedGameIds.
                        if (gameMoves.size() > 1) {
                            resignedGameIds.remove(gameMoves.get(0).getGameId());
                        }

                        gameMoves.clear();
                        gameMoves.add(move);
                        activeGameId = move.getGameId();
                    } else {
                        gameMoves.add(move);
                    }

                    seenMoveIds.add(move.getId());
                    gameIds.add(move.getGameId());

                    // Example: with maxMoveId 100 and moves 101 and 105, the cursor ends at 105.
                    if (newMaxMoveId < move.getId()) {
                        newMaxMoveId = move.getId();
                    }
                }

                for (ChatMessage message : payload.getFriends()) {
                    // Only messages the store does not know yet are saved and counted as new.
                    if (ServiceLocator.getConfigStore().getChatMessage(message.getId()) == null) {
                        ServiceLocator.getConfigStore().saveChatMessage(message, false);
                        newMessageIds.add(message.getId());
                        // add returns false when a game or move already touched this game, so only
                        // games reached through chat alone land in newMessageGameIds.
                        if (gameIds.add(message.getGameId())) {
                            newMessageGameIds.add(message.getGameId());
                        }

                        chatGameIds.add(message.getGameId());
                    }

                    // The message cursor also moves past messages that were already stored.
                    if (newMaxMessageId < message.getId()) {
                        newMaxMessageId = message.getId();
                    }
                }

                // The loop flushes a group only when the game id changes, so the last group is
                // applied here.
                if (gameMoves.size() > 0) {
                    GameOutcome outcome = gameCenter.applyMoves(gameMoves, false);
                    if (outcome != null) {
                        completedGames.put(gameMoves.get(0).getGameId(), outcome);
                    }

                    if (gameMoves.size() > 1) {
                        resignedGameIds.remove(gameMoves.get(0).getGameId());
                    }
                }

                if (DefaultGameCenter.currentUser() != null) {
                    ServiceLocator.getConfigStore().clearChatForGame(DefaultGameCenter.currentUser().getId());
                }

                ServiceLocator.getConfigStore().deleteGames(chatGameIds);

                // Stores the three cursors for the next poll.
                ServiceLocator.getConfigStore().recordDailyActivity(maxRequestedCreatedAt, newMaxMessageId, newMaxMoveId);
            }

            // The user is saved before its server settings are read.
            if (payload.getUser() != null) {
                ServiceLocator.getConfigStore().saveCurrentUser(payload.getUser());
                User user = payload.getUser();
                if (user.getExtraData() != null) {
                    // Each value is cast to the type it is expected to have; a value of another
                    // type throws ClassCastException and stops onData, with finishSync still
                    // running in the finally block.
                    Map<String, Object> serverSettings = user.getExtraData();
                    Long backgroundPollTimer = (Long) serverSettings.get("BackgroundPollTimer");
                    Long shortPollTimer = (Long) serverSettings.get("ShortPollTimer");
                    Long longPollTimer = (Long) serverSettings.get("LongPollTimer");
                    Date currentEulaDate = (Date) serverSettings.get("CurrentEulaDate");
                    String features = (String) serverSettings.get("features");
                    Long mergeLockedNotificationTimer = (Long) serverSettings.get("MergeLockedNotificationTimer");
                    // Each timer is stored only when its key is present; a missing key leads to no
                    // put.
                    if (shortPollTimer != null) {
                        com.meldelix.toybox.ServiceLocator.getReporter().putLong("ShortPollTimer", shortPollTimer.longValue());
                    }
                    if (longPollTimer != null) {
                        com.meldelix.toybox.ServiceLocator.getReporter().putLong("LongPollTimer", longPollTimer.longValue());
                    }
                    if (backgroundPollTimer != null) {
                        com.meldelix.toybox.ServiceLocator.getReporter().putLong("BackgroundPollTimer", backgroundPollTimer.longValue());
                    }
                    if (currentEulaDate != null) {
                        // The EULA date is stored as epoch milliseconds.
                        com.meldelix.toybox.ServiceLocator.getReporter().putLong("CurrentEulaDate", currentEulaDate.getTime());
                    }
                    if (mergeLockedNotificationTimer != null) {
                        com.meldelix.toybox.ServiceLocator.getReporter().putLong("MergeLockedNotificationTimer",
                                mergeLockedNotificationTimer.longValue());
                    }
                    if (features != null) {
                        // the server sends the enabled features as a comma separated list
                        if (features.length() == 0) {
                            // An empty string becomes an empty list; split would have given a list
                            // with one empty name.
                            com.meldelix.toybox.ServiceLocator.getEventBus().update(new ArrayList<String>());
                        } else {
                            // Names are not trimmed, so "a, b" yields "a" and " b".
                            String[] featureNames = features.split(",");
                            com.meldelix.toybox.ServiceLocator.getEventBus().update(Arrays.asList(featureNames));
                        }
                    }
                }
            }

            List<LocalNotification> leaderboardNotifications = null;
            if (payload.getLeaderboards() != null) {
                leaderboardNotifications = payload.getLeaderboards();
            }

            // Only background and long polls post local notifications.
            if ((pollType == PollType.Background || pollType == PollType.Long)) {
                // The checks are made in order. If every touched game came only through chat, chat
                // notifications are posted. Otherwise, if every touched game was nudged, nudge
                // notifications are posted one game at a time, stopping at the first call that
                // returns true. Otherwise turn notifications go out for all touched games.
                // Leaderboard notifications are posted only when no game was touched. Example:
                // gameIds {5} with newMessageGameIds {5} posts a chat notification.
                if (gameIds.size() > 0) {
                    // Equal sizes together with containsAll mean the two sets are equal.
                    boolean allNewGames = newMessageGameIds.size() > 0 &&
                            newMessageGameIds.size() == gameIds.size() &&
                            newMessageGameIds.containsAll(gameIds);

                    boolean allNudgedGames = nudgedGameIds.size() > 0 &&
                            nudgedGameIds.size() == gameIds.size() &&
                            nudgedGameIds.containsAll(gameIds);

                    if (allNewGames) {
                        gameCenter.postChatNotifications(newMessageGameIds);
                    } else if (allNudgedGames) {
                        for (long nudgedId : nudgedGameIds) {
                            if (gameCenter.postNudgeNotification(nudgedId)) {
                                break;
                            }
                        }
                    } else {
                        gameCenter.postTurnNotifications(gameIds);
                    }
                } else if ((leaderboardNotifications != null && leaderboardNotifications.size() > 0)){
                    gameCenter.postLocalNotifications(leaderboardNotifications);
                }
            }

            // With zpromotions on and entries already stored, the payload's rewards are removed
            // from the entries; otherwise any rewards present are added.
            if (com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("zpromotions") &&
                    ServiceLocator.getPlayerModel().getEntries() != null &&
                    ServiceLocator.getPlayerModel().getEntries().size() != 0) {
                ServiceLocator.getPlayerModel().removeEntries(payload.getRewards());
            } else if (payload.getRewards() != null) {
                ServiceLocator.getPlayerModel().addEntries(payload.getRewards());
            }

            ClientConfig.applyC2dmOverrides(payload.getLabelCounts());

            // Per-game change notices go out only while the center reports that a sync is running.
            if (gameCenter.isSyncing()) {
                for (long gameId : gameIds) {
                    DefaultGameCenter.notifyGameChanged(gameCenter, gameId, ThreadMode.CurrentThread);
                }
            }

            if (ServiceLocator.getMainModel().hasCurrentUser()) {
                // run is called directly, so the refresh task runs on this thread before the code
                // below.
                new GameSyncRefreshTask(this).run();
            }

            if (ServiceLocator.getMainModel().isOnline()) {
            }

            // Replaces the previous outcomes with this sync's map, which is empty when no game
            // completed or the merge was skipped.
            gameCenter.gameOutcomes = completedGames;

            // The first completed sync is stored as FirstTimeSyncCompleted (RetryState registered),
            // which GameAppModel.refresh clears again to force a new login and sync.
            if (ServiceLocator.getMainModel().hasCurrentUser()) {
                RetryState settings = ServiceLocator.getMainModel().getSnapshot();
                if (!settings.isRegistered()) {
                    settings.setRegistered(true);
                    ServiceLocator.getMainModel().saveSnapshot(settings);
                }
            }

            // Published after all store updates. The last argument tells subscribers whether the
            // payload carried rewards.
            EventBus.getInstance().publish(new GameSyncTopic("message-topic-refresh-completed", gameIds, seenMoveIds,
                    newMessageIds, newGameIds, completedGames, resignedGameIds, payload.getRewards() != null));

            synchronized (gameCenter.legacyListeners) {
                for (LegacyListener listener : gameCenter.legacyListeners) {
                    payload.getRewards();
                    listener.onChanged();
                }
            }
        } finally {
            // finishSync runs even when processing throws.
            DefaultGameCenter.finishSync(gameCenter);
        }
    }

    @Override
    public final void onError(int statusCode, com.meldelix.wfframework.request.ErrorCode code, String raw) {
        com.meldelix.wfframework.request.ErrorCode localCode = code;
        // Background polls are retried while attempt + 1 is below 3; counting from 0, that allows
        // attempts 0, 1 and 2.
        if (pollType == PollType.Background && attempt + 1 < 3) {
            try {
                // The pause blocks the calling thread for five seconds. An interrupt is ignored
                // and the retry still happens.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            // finishSync is not called on this path, so the sync is left for the retry to finish.
            gameCenter.runSync(pollType, attempt + 1);
        } else {
            try {
                ErrorCode appErrCode;
                String description;
                // Maps the request error to an app error and localized text: InternalServerError
                // becomes UnknownServerFailure, and any code not listed becomes UnexpectedFailure.
                if (localCode == com.meldelix.wfframework.request.ErrorCode.NoConnection) {
                    appErrCode = ErrorCode.NoConnection;
                    description = context.getString(StringIds.errorNoConnection);
                } else if (localCode == com.meldelix.wfframework.request.ErrorCode.InternalServerError) {
                    appErrCode = ErrorCode.UnknownServerFailure;
                    description = context.getString(StringIds.errorUnknownServerFailure);
                } else if (localCode == com.meldelix.wfframework.request.ErrorCode.TimedOut) {
                    appErrCode = ErrorCode.TimedOut;
                    description = context.getString(StringIds.errorTimedOut);
                } else if (localCode == com.meldelix.wfframework.request.ErrorCode.UnauthorizedAccess) {
                    appErrCode = ErrorCode.UnauthorizedAccess;
                    description = context.getString(StringIds.errorUnauthorizedAccess);
                } else {
                    appErrCode = ErrorCode.UnexpectedFailure;
                    description = context.getString(StringIds.errorUnexpectedFailure);
                }

                EventBus.getInstance().publish(new GameTopic("message-topic-refresh-error", appErrCode, description));

                synchronized (gameCenter.legacyListeners) {
                    for (LegacyListener listener : gameCenter.legacyListeners) {
                    }
                }
            } finally {
                DefaultGameCenter.finishSync(gameCenter);
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
