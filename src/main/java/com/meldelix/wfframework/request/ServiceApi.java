/*
 * Declares the client's service surface: configuration and session setters first, then one entry
 * point per server command. Each command takes an Android Context, the command's own arguments, a
 * ResponseCallback typed to its result, and a ThreadMode that picks where the request runs. In
 * ServiceManager the int returned is a TaskRunner id for BackgroundThreadCallbackToUI and 0 for
 * the other modes. Commands copy the session user, the access-token flag and the stored game type
 * into each request at build time, so configure and setSession matter before commands are issued.
 * pollGames is the one command with neither a ThreadMode nor a return value.
 */
package com.meldelix.wfframework.request;

import android.content.Context;

import com.meldelix.wfframework.listing.ProductPack;
import com.meldelix.wfframework.listing.TimedOffer;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.model.GameProduct;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.PromoLayout;
import com.meldelix.wfframework.model.RefreshTrigger;
import com.meldelix.wfframework.model.Snapshot;
import com.meldelix.wfframework.model.SyncPayload;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserData;
import com.meldelix.sdk.mobileads.model.RewardClaim;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ServiceApi {
    /**
     * Stores the game type and the server URL.
     * @param gameType A string which represents the game type
     * @param serverUrl A string which represents the serverUrl
     */
    void configure(String gameType, String serverUrl);

    /**
     * Set session user
     * @param user The user of the session
     */
    void setSession(User user);

    /**
     * Call if we want to delete session
     */
    void clearSession();

    /**
     * Send the Facebook access token with the requests built from now on
     */
    void enableAccessToken();

    /**
     * Stop sending the Facebook access token with new requests
     */
    void disableAccessToken();

    /**
     * @return true if new requests send the Facebook access token
     */
    boolean isAccessTokenEnabled();

    // service commands
    int loginWithCredentials(Context context, String email, String password, String wfId, ResponseCallback<User> callback, ThreadMode threadMode);
    /**
     * ServiceManager builds a LoginRequest from these two values; none of the three login commands
     * attach the game type, and only loginWithToken attaches the session user.
     */
    int login(Context context, String facebookId, String facebookAccessToken, ResponseCallback<User> callback, ThreadMode threadMode);
    int loginWithToken(Context context, String token, ResponseCallback<User> callback, ThreadMode threadMode);
    /**
     * Takes no user id: ServiceManager reads it from the User given to setSession and sends the
     * access token whatever the flag says.
     */
    int getCurrentUser(Context context, ResponseCallback<User> callback, ThreadMode threadMode);
    int getUserById(Context context, String id, ResponseCallback<User> callback, ThreadMode threadMode);
    int getUser(Context context, long wfId, ResponseCallback<User> callback, ThreadMode threadMode);
    int findUsersByFacebookIds(Context context, List<Long> ids, ResponseCallback<List<User>> callback, ThreadMode threadMode);
    int findUsersByContacts(Context context, List<String> emailAddresses, List<String> phoneNumbers, ResponseCallback<List<User>> callback, ThreadMode threadMode);
    /**
     * gameTypeSubType becomes the request's create subtype; createGameWithoutOpponent sets no
     * subtype and passes -1 as the opponent id.
     */
    int createGameWithOpponentId(Context context, long opponentId, String moveData, GameSource source, String gameTypeSubType, ResponseCallback<Game> callback, ThreadMode threadMode);
    int createGameWithoutOpponent(Context context, String moveData, GameSource source, ResponseCallback<Game> callback, ThreadMode threadMode);
    int getUserForEdit(Context context, long wfId, ResponseCallback<User> callback, ThreadMode threadMode);
    /**
     * ServiceManager names the slot after locale firstName and forwards every value by position,
     * so callers must follow this order rather than the names.
     */
    int updateUser(Context context, long wfId, String sex, String name, String locale, String avatar, boolean termsOfServiceAcceptance, boolean doNotDisturb, ResponseCallback<Void> callback, ThreadMode threadMode);
    /**
     * Takes no callback; setUserGameType is the only other command without one.
     */
    int removeLeaderboards(Context context, ThreadMode threadMode);
    /**
     * ServiceManager receives these three slots as channelId, sinceTimestamp and untilTimestamp
     * and hands them to ChatMessageRequest in that order.
     */
    int getChatMessages(Context context, String channelType, long channelId, long fromTimestamp, ResponseCallback<ChatMessage> callback, ThreadMode threadMode);
    /**
     * productName and count arrive in ServiceManager as requestBody and gameId and go to the
     * InventoryUseRequest constructor in that order.
     */
    int useInventory(Context context, String productName, long count, ResponseCallback<Boolean> callback, ThreadMode threadMode);
    /**
     * Has no ThreadMode and no return value; ServiceManager always runs it on the calling thread.
     */
    void pollGames(Context context, Date time, long lastPollLatestGameTimestamp, long lastPollTimestamp, RefreshTrigger refreshTrigger, ResponseCallback<SyncPayload> callback);
    int getGameDetails(Context context, int id, ResponseCallback<SyncPayload> callback, ThreadMode threadMode);
    /**
     * The eleven values after context are forwarded by position to MoveSubmitRequest;
     * ServiceManager names the slots from idleScore on timestamp, expectedVersion,
     * currentPlayerLevel, flags and options.
     */
    int submitMove(Context context, int id, int version, int number, int isLastMove, int nextPlayer, String data, long idleScore, int opportunities, int times, int count, Map<String, String> data2, ResponseCallback<Move> callback, ThreadMode threadMode);
    int getUserData(Context context, ResponseCallback<UserData> callback, ThreadMode threadMode);
    int setUserGameType(Context context, String myDeviceIdentifier, ThreadMode threadMode);
    int uploadLogs(Context context, List<String> logLines, ResponseCallback<Void> callback, ThreadMode threadMode);
    /**
     * previewMerge, mergeAccount and getUserNoCache are built without the game-type request body
     * that most other commands attach.
     */
    int previewMerge(Context context, String mergeToken, ResponseCallback<List<User>> callback, ThreadMode threadMode);
    int mergeAccount(Context context, String mergeToken, ResponseCallback<Void> callback, ThreadMode threadMode);
    int getUserNoCache(Context context, long wfId, ResponseCallback<User> callback, ThreadMode threadMode);
    int getEncryptedData(Context context, ResponseCallback<Map<String, Object>> callback, ThreadMode threadMode);
    int getCoinPacks(Context context, ResponseCallback<List<ProductPack>> callback, ThreadMode threadMode);
    int getCoinProducts(Context context, ResponseCallback<List<TimedOffer>> callback, ThreadMode threadMode);
    int getPromoLayout(Context context, String requestBody, ResponseCallback<PromoLayout> callback, ThreadMode threadMode);
    int verifyReceipt(Context context, String signedData, String signature, ResponseCallback<Boolean> callback, ThreadMode threadMode);
    /**
     * This command and sendRawRequest, nudgePlayer, sendKey and callNpsProxy never copy the
     * access-token flag into their request.
     */
    int grantZadeReward(Context context, RewardClaim claim, ResponseCallback<Boolean> callback, ThreadMode threadMode);
    int postTweet(Context context, String message, ResponseCallback<Void> callback, ThreadMode threadMode);
    int getGameInventory(Context context, long gameId, ResponseCallback<List<GameProduct>> callback, ThreadMode threadMode);
    int getLeaderboard(Context context, List<Long> users, int pageNumber, String keyName, ResponseCallback<Snapshot> callback, ThreadMode threadMode);
    int sendRawRequest(Context context, String message, ResponseCallback<Void> callback, ThreadMode threadMode);
    int nudgePlayer(Context context, long userId, ResponseCallback<Void> callback, ThreadMode threadMode);
    int sendKey(Context context, String key, String type, String value, ResponseCallback<String> callback, ThreadMode threadMode);
    int callNpsProxy(Context context, int taskNumber, ResponseCallback<String> callback, ThreadMode threadMode);
    /**
     * The implementation passes type to its request after the callback, unlike every other
     * command.
     */
    int getGameList(Context context, String type, ResponseCallback<GameList> callback, ThreadMode threadMode);
}
