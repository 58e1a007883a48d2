/*
 * Implements the game service by building one request task per call, configuring it from the
 * manager's shared state and handing it to executeRequest. Each method keeps the same order:
 * construct the task, attach mSession as the user, apply the mAccessTokenEnabled flag, set the
 * request body from getGameType(), then execute with the caller's ThreadMode and return the int
 * that executeRequest gives back. All setters run before executeRequest, so the task is fully
 * configured before it may run inline or on another thread.
 */
package com.meldelix.words_intl.service;

import android.content.Context;

import com.meldelix.wfframework.request.ResponseCallback;
import com.meldelix.wfframework.request.ServiceManager;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.wfframework.network.requests.ServiceRequest;
import com.meldelix.words_intl.service.request.FindSomeoneNewTask;
import com.meldelix.words_intl.service.request.GameDataUpdateTask;
import com.meldelix.words_intl.service.request.TopFbFriendsTask;
import com.meldelix.words_intl.data2.FriendSuggestion;

import java.util.List;

public final class GameServiceImpl extends ServiceManager implements GameService {

    @Override
    public final int updateGameData(final Context context, final long gameId, final long playerId,
                          ResponseCallback<Void> callback, final ThreadMode mode) {
        final GameDataUpdateTask request = new GameDataUpdateTask(context, gameId, playerId, callback);
        request.setUser(this.mSession);
        request.setSendAccessToken(this.mAccessTokenEnabled);
        request.setRequestBody(getGameType());
        return executeRequest(context, request, mode);
    }

    /**
     * This is the "find someone new" endpoint.  It returns a list of potential opponents.
     */
    @Override
    public final int findSomeoneNew(final Context context,
                                                        ResponseCallback<List<FriendSuggestion>> callback,
                                                        final ThreadMode mode) {
        final ServiceRequest<List<FriendSuggestion>> request = new FindSomeoneNewTask(context, callback);
        request.setUser(this.mSession);
        request.setSendAccessToken(this.mAccessTokenEnabled);
        request.setRequestBody(getGameType());
        return executeRequest(context, request, mode);
    }

    @Override
    public final int getTopFbFriends(final Context context, final List<Long> friendIds,
                                                 ResponseCallback<List<FriendSuggestion>> callback,
                                                 final ThreadMode mode) {
        // The task stores friendIds as passed, without copying, and reads it only when its URL is
        // built, so changing the list before then changes the ids that are sent.
        final ServiceRequest<List<FriendSuggestion>> request = new TopFbFriendsTask(context, friendIds, callback);
        request.setUser(this.mSession);
        request.setSendAccessToken(this.mAccessTokenEnabled);
        request.setRequestBody(getGameType());
        return executeRequest(context, request, mode);
    }
}
