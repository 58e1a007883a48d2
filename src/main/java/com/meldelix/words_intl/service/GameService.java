package com.meldelix.words_intl.service;

import android.content.Context;

import com.meldelix.wfframework.request.ResponseCallback;
import com.meldelix.wfframework.request.ServiceApi;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.words_intl.data2.FriendSuggestion;

import java.util.List;

/**
 * Request entry points for game data and opponent lookups. Each call queues one request and
 * returns that request's id. The result is passed to the callback, and the mode decides whether
 * the request runs on the calling thread or a background one.
 */
public interface GameService extends ServiceApi {
    /**
     * Sends the game's inventory back to the server with the given player's themeboard removed.
     */
    int updateGameData(Context context, long gameId, long playerId, ResponseCallback<Void> callback, ThreadMode mode);

    /**
     * This is the "find someone new" endpoint.  It returns a list of potential opponents.
     *
     * @param context  the context int the request (typically an Activity)
     * @param callback the callback to be notified when the response returns
     * @param mode     specifies if the request should be executed inline or in a background thread
     * @return the id of the request
     */
    int findSomeoneNew(final Context context, ResponseCallback<List<FriendSuggestion>> callback, final ThreadMode mode);

    /**
     * This is the "top facebook friends" endpoint.  It returns a list of FriendSuggestion objects
     * representing the list of player id's provided.
     *
     * @param context   The context int the request (typically an Activity)
     * @param friendIds a list of Facebook friend id's to be converted to GWF opponent models
     * @param callback  the callback to be notified when the response returns
     * @param mode      specifies if the request should be executed inline or in a background thread
     * @return the id of the request
     */
    int getTopFbFriends(final Context context, List<Long> friendIds, ResponseCallback<List<FriendSuggestion>> callback, final ThreadMode mode);
}
