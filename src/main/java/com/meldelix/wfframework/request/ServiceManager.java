/*
 * Implements ServiceApi by building one ServiceRequest subclass per command, attaching the session
 * user, the access-token flag and the configured game type, and handing the request to
 * executeRequest. configure writes the game type and server URL into the ServiceLocator reporter,
 * and getGameType reads the game type back each time a request is built. The session and the token
 * flag are instance fields read at build time, so reassigning them later does not change requests
 * already built. executeRequest registers with C2dmRegistrar first, then runs the request inline,
 * on an unmanaged thread, or through a TaskRunner whose id becomes the return value.
 */
package com.meldelix.wfframework.request;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.RewardClaim;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.TaskRunner;
import com.meldelix.wfframework.c2dm.C2dmRegistrar;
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
import com.meldelix.wfframework.network.requests.AccountMergeRequest;
import com.meldelix.wfframework.network.requests.ChatMessageRequest;
import com.meldelix.wfframework.network.requests.CoinTransactionRequest;
import com.meldelix.wfframework.network.requests.LoginRequest2;
import com.meldelix.wfframework.network.requests.GameDetailsRequest;
import com.meldelix.wfframework.network.requests.GameInventoryRequest;
import com.meldelix.wfframework.network.requests.GamesPollRequest;
import com.meldelix.wfframework.network.requests.InventoryUseRequest;
import com.meldelix.wfframework.network.requests.LeaderboardRemoveRequest;
import com.meldelix.wfframework.network.requests.LeaderboardRequest;
import com.meldelix.wfframework.network.requests.LogUploadRequest;
import com.meldelix.wfframework.network.requests.LoginRequest;
import com.meldelix.wfframework.network.requests.LoginTokenRequest;
import com.meldelix.wfframework.network.requests.MergePreviewRequest;
import com.meldelix.wfframework.network.requests.MoveSubmitRequest;
import com.meldelix.wfframework.network.requests.NoCacheUserEditRequest;
import com.meldelix.wfframework.network.requests.NpsProxyRequest;
import com.meldelix.wfframework.network.requests.NudgeRequest;
import com.meldelix.wfframework.network.requests.ServiceRequest;
import com.meldelix.wfframework.network.requests.TransactionReceiptRequest;
import com.meldelix.wfframework.network.requests.TweetRequest;
import com.meldelix.wfframework.network.requests.UserDataRequest;
import com.meldelix.wfframework.network.requests.UserEditRequest;
import com.meldelix.wfframework.network.requests.UserGameTypeRequest;
import com.meldelix.wfframework.network.requests.UserRequest;
import com.meldelix.wfframework.network.requests.UserUpdateRequest;
import com.meldelix.wfframework.network.requests.WFCoinPacksRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.WFCoinProductsRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.WFCreateGameRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.WFEncryptedRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.WFFindUsersByContactsRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.WFFindUsersByFacebookIdsRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.WFRawUrlRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.WFSendKeyRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.WFWebViewRemoteServiceCommand;
import com.meldelix.wfframework.network.requests.ZadeGrantRequest;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ServiceManager implements ServiceApi {
    /**
     * User attached through setUser to almost every request built while it is set; null until
     * setSession and after clearSession, and getCurrentUser dereferences it.
     */
    protected User mSession;
    /**
     * Copied by value into each request as it is built, so toggling it affects only requests built
     * afterwards; getCurrentUser ignores it and always sends the token.
     */
    protected boolean mAccessTokenEnabled;

    /**
     * A new manager sends no access token and has no session until setSession is called.
     */
    public ServiceManager() {
        mAccessTokenEnabled = false;
    }

    @Override
    public final void configure(String gameType, String serverUrl) {
        // Nothing in this class reads ServerUrl back, while GameType is read by getGameType under
        // the same key string, so the two key spellings must stay in step.
        ServiceLocator.getReporter().putString("ServerUrl", serverUrl);
        ServiceLocator.getReporter().putString("GameType", gameType);
    }

    /**
     * Returns null when nothing is stored under GameType; that null then becomes the request body
     * of every command that sets one.
     */
    protected static String getGameType() {
        return ServiceLocator.getReporter().getString("GameType", null);
    }

    @Override
    public final void setSession(User user) {
        // Stores the reference only; commands built afterwards pass it to setUser, and
        // getCurrentUser also reads its id.
        mSession = user;
    }

    @Override
    public final void clearSession() {
        // Requests built afterwards get a null user; requests already built keep the reference
        // they were given.
        mSession = null;
    }

    @Override
    public final void enableAccessToken() {
        // Only requests built after this call copy the new value; grantZadeReward, sendRawRequest,
        // nudgePlayer, sendKey and callNpsProxy never copy the flag at all.
        mAccessTokenEnabled = true;
    }

    @Override
    public final void disableAccessToken() {
        mAccessTokenEnabled = false;
    }

    @Override
    public final boolean isAccessTokenEnabled() {
        return mAccessTokenEnabled;
    }

    /**
     * Shared dispatcher for every command. It registers with C2dmRegistrar, then runs the request
     * as the ThreadMode says, and returns the TaskRunner id for BackgroundThreadCallbackToUI and 0
     * for the other modes.
     */
    protected static int executeRequest(final Context context, final ServiceRequest<?> request, final ThreadMode mode) {
        // Stays 0 unless the TaskRunner branch replaces it.
        int requestId = 0;
        new C2dmRegistrar();
        // Registration runs on the calling thread for every request, before any mode-specific
        // work, so even a BackgroundThread request registers synchronously.
        C2dmRegistrar.register(context);

        // A null mode makes this enum switch throw NullPointerException before the request runs,
        // after registration has already happened.
        switch (mode) {
            case BackgroundThread: {
                // run it on another thread, and don't manage it.
                new Thread(request).start();
                break;
            }
            case BackgroundThreadCallbackToUI: {
                // TaskRunner gets the context along with the request; its id is the only value
                // this method returns other than the initial 0.
                TaskRunner runner = new TaskRunner(context, request);
                runner.start();
                requestId = runner.getId();
                break;
            }
            // CurrentThread and any unlisted mode run the four lifecycle steps inline, in this
            // order, so the caller blocks until cleanup; an exception thrown by execute propagates
            // to the caller and the later steps do not run.
            case CurrentThread:
            default: {
                request.onStart();
                request.execute();
                request.onFinished();
                request.onCleanup();
                break;
            }
        }
        return requestId;
    }

    @Override
    public final int loginWithCredentials(final Context context, final String username, final String password, final String dpl, final ResponseCallback<User> callback, final ThreadMode threadMode) {
        // Neither setUser nor setRequestBody is called, so this request carries only the token
        // flag besides its constructor arguments.
        final ServiceRequest<User> request = new LoginRequest2(context, username, password, dpl, callback);
        request.setSendAccessToken(mAccessTokenEnabled);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int login(final Context context, final String appId, final String accessToken, final ResponseCallback<User> callback, final ThreadMode threadMode) {
        // Built the same way as loginWithCredentials; the interface calls these two values
        // facebookId and facebookAccessToken, and they reach LoginRequest in this order.
        final ServiceRequest<User> request = new LoginRequest(context, appId, accessToken, callback);
        request.setSendAccessToken(mAccessTokenEnabled);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int loginWithToken(final Context context, final String authToken, final ResponseCallback<User> callback, final ThreadMode threadMode) {
        // Like the other two logins, this sets no game-type body; unlike them, it also attaches
        // the session below.
        final ServiceRequest<User> request = new LoginTokenRequest(context, authToken, callback);
        request.setSendAccessToken(mAccessTokenEnabled);
        // A logged-in user attaching Facebook is sent along (SessionManager's Attach and Refresh);
        // with nobody logged in the session is null and no Authorization goes out.
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getCurrentUser(final Context context, final ResponseCallback<User> callback, final ThreadMode threadMode) {
        // Throws NullPointerException when no session is set, so call setSession first. Here the
        // access token is always sent, whatever the access-token flag is.
        final ServiceRequest<User> request = new UserRequest(context, mSession.getId(), callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(true);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getUserById(final Context context, final String userId, final ResponseCallback<User> callback, final ThreadMode threadMode) {
        // Uses UserRequest's String-id constructor; getUser below builds the same request from a
        // long id.
        final ServiceRequest<User> request = new UserRequest(context, userId, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getUser(final Context context, final long userId, final ResponseCallback<User> callback, final ThreadMode threadMode) {
        final ServiceRequest<User> request = new UserRequest(context, userId, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int findUsersByFacebookIds(final Context context, final List<Long> facebookIds, final ResponseCallback<List<User>> callback, final ThreadMode threadMode) {
        final ServiceRequest<List<User>> request = new WFFindUsersByFacebookIdsRemoteServiceCommand(context, facebookIds, callback);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int findUsersByContacts(final Context context, final List<String> emailAddresses, final List<String> phoneNumbers, final ResponseCallback<List<User>> callback, final ThreadMode threadMode) {
        final ServiceRequest<List<User>> request = new WFFindUsersByContactsRemoteServiceCommand(context, emailAddresses, phoneNumbers, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int createGameWithOpponentId(final Context context, final long opponentId, final String moveData, final GameSource source, final String gameTypeSubType, final ResponseCallback<Game> callback, final ThreadMode threadMode) {
        final WFCreateGameRemoteServiceCommand request = new WFCreateGameRemoteServiceCommand(context, opponentId, moveData, callback);
        request.setRequestBody(getGameType());
        // setSession on the request takes the GameSource, not a user; the session user goes in
        // through setUser below.
        request.setSession(source);
        request.setCreateSubType(gameTypeSubType);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int createGameWithoutOpponent(final Context context, final String moveData, final GameSource source, final ResponseCallback<Game> callback, final ThreadMode threadMode) {
        // Passes -1L in the opponent slot and sets no create subtype; otherwise it matches
        // createGameWithOpponentId.
        final ServiceRequest<Game> request = new WFCreateGameRemoteServiceCommand(context, -1L, moveData, callback);
        request.setRequestBody(getGameType());
        request.setSession(source);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getUserForEdit(final Context context, final long userId, final ResponseCallback<User> callback, final ThreadMode threadMode) {
        final ServiceRequest<User> request = new UserEditRequest(context, userId, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int updateUser(final Context context, final long userId, final String sex, final String name, final String locale, final String firstName, final boolean termsOfServiceAccepted, final boolean doNotDisturb, final ResponseCallback<Void> callback, final ThreadMode threadMode) {
        // ServiceApi calls the slot after locale avatar; here it is firstName, and every value
        // reaches UserUpdateRequest by position.
        final ServiceRequest<Void> request = new UserUpdateRequest(context, userId, sex, name, locale, firstName, termsOfServiceAccepted, doNotDisturb, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int removeLeaderboards(final Context context, final ThreadMode threadMode) {
        // No callback exists for this command, so the request is built from the context alone, and
        // the caller gets only the id from executeRequest.
        final ServiceRequest<Void> request = new LeaderboardRemoveRequest(context);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getChatMessages(final Context context, final String channelId, final long sinceTimestamp, final long untilTimestamp, final ResponseCallback<ChatMessage> callback, final ThreadMode threadMode) {
        // The values the interface names channelType, channelId and fromTimestamp arrive here as
        // channelId, sinceTimestamp and untilTimestamp and go to ChatMessageRequest in that order.
        final ServiceRequest<ChatMessage> request = new ChatMessageRequest(context, channelId, sinceTimestamp, untilTimestamp, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int useInventory(final Context context, final String requestBody, final long gameId, final ResponseCallback<Boolean> callback, final ThreadMode threadMode) {
        // requestBody is a constructor argument, distinct from the game type passed to
        // setRequestBody below; the interface names these two slots productName and count.
        final ServiceRequest<Boolean> request = new InventoryUseRequest(context, requestBody, gameId, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    /**
     * Polls the server for game data on the current thread.
     * @param callback The ResponseCallback which receives the SyncPayload
     */
    @Override
    public final void pollGames(final Context context, final Date time, final long lastPollLatestGameTimestamp, final long lastPollTimestamp, final RefreshTrigger refreshTrigger, final ResponseCallback<SyncPayload> callback) {
        final ServiceRequest<SyncPayload> request = new GamesPollRequest(context, time, lastPollTimestamp, lastPollLatestGameTimestamp, refreshTrigger, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        // Any caller preference is ignored: the calling thread runs the whole lifecycle and blocks
        // until it ends, and executeRequest's result, which is 0 on this path, is dropped.
        executeRequest(context, request, ThreadMode.CurrentThread);
    }

    @Override
    public final int getGameDetails(final Context context, final int gameId, final ResponseCallback<SyncPayload> callback, final ThreadMode threadMode) {
        final ServiceRequest<SyncPayload> request = new GameDetailsRequest(context, gameId, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int submitMove(final Context context, final int gameId, final int version, final int number, final int isLastMove, final int nextPlayer, final String moveData, final long timestamp, final int expectedVersion, final int currentPlayerLevel, final int flags, final Map<String, String> options, final ResponseCallback<Move> callback, final ThreadMode threadMode) {
        // Forwards the eleven values after context to MoveSubmitRequest strictly by position;
        // ServiceApi names the slots after moveData idleScore, opportunities, times, count and
        // data2, so callers must follow position, not names.
        final ServiceRequest<Move> request = new MoveSubmitRequest(context, gameId, version, number, isLastMove, nextPlayer, moveData, timestamp, expectedVersion, currentPlayerLevel, flags, options, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getUserData(final Context context, final ResponseCallback<UserData> callback, final ThreadMode threadMode) {
        final ServiceRequest<UserData> request = new UserDataRequest(context, callback);
        request.setUser(mSession);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int setUserGameType(final Context context, final String type, final ThreadMode threadMode) {
        // type, which ServiceApi calls myDeviceIdentifier, goes to the constructor, and the
        // configured game type is still set as the body; no callback is involved.
        final ServiceRequest<Void> request = new UserGameTypeRequest(context, type);
        request.setUser(mSession);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int uploadLogs(final Context context, final List<String> logLines, final ResponseCallback<Void> callback, final ThreadMode threadMode) {
        final ServiceRequest<Void> request = new LogUploadRequest(context, logLines, callback);
        request.setRequestBody(getGameType());
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setUser(mSession);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int previewMerge(final Context context, final String mergeToken, final ResponseCallback<List<User>> callback, final ThreadMode threadMode) {
        // No setRequestBody call here, nor in mergeAccount and getUserNoCache, so these three
        // requests carry no game type.
        final ServiceRequest<List<User>> request = new MergePreviewRequest(context, mergeToken, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int mergeAccount(final Context context, final String mergeToken, final ResponseCallback<Void> callback, final ThreadMode threadMode) {
        final ServiceRequest<Void> request = new AccountMergeRequest(context, mergeToken, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getUserNoCache(final Context context, final long userId, final ResponseCallback<User> callback, final ThreadMode threadMode) {
        // Built with NoCacheUserEditRequest rather than UserRequest or UserEditRequest, and
        // without a game-type body.
        final ServiceRequest<User> request = new NoCacheUserEditRequest(context, userId, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getEncryptedData(final Context context, final ResponseCallback<Map<String, Object>> callback, final ThreadMode threadMode) {
        final ServiceRequest<Map<String, Object>> request = new WFEncryptedRemoteServiceCommand(context, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getCoinPacks(final Context context, final ResponseCallback<List<ProductPack>> callback, final ThreadMode threadMode) {
        final ServiceRequest<List<ProductPack>> request = new WFCoinPacksRemoteServiceCommand(context, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getCoinProducts(final Context context, final ResponseCallback<List<TimedOffer>> callback, final ThreadMode threadMode) {
        final ServiceRequest<List<TimedOffer>> request = new WFCoinProductsRemoteServiceCommand(context, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getPromoLayout(final Context context, final String requestBody, final ResponseCallback<PromoLayout> callback, final ThreadMode threadMode) {
        // The caller's requestBody goes to the CoinTransactionRequest constructor, and
        // setRequestBody below is still called with the game type.
        final ServiceRequest<PromoLayout> request = new CoinTransactionRequest(context, requestBody, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int verifyReceipt(final Context context, final String signedData, final String signature, final ResponseCallback<Boolean> callback, final ThreadMode threadMode) {
        final ServiceRequest<Boolean> request = new TransactionReceiptRequest(context, signedData, signature, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int grantZadeReward(final Context context, final RewardClaim claim, final ResponseCallback<Boolean> callback, final ThreadMode threadMode) {
        // No setSendAccessToken call, so mAccessTokenEnabled has no effect on this request; the
        // same holds for sendRawRequest, nudgePlayer, sendKey and callNpsProxy.
        final ServiceRequest<Boolean> request = new ZadeGrantRequest(context, claim, callback);
        request.setUser(mSession);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int postTweet(final Context context, final String message, final ResponseCallback<Void> callback, final ThreadMode threadMode) {
        final ServiceRequest<Void> request = new TweetRequest(context, message, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getGameInventory(final Context context, final long gameId, final ResponseCallback<List<GameProduct>> callback, final ThreadMode threadMode) {
        final ServiceRequest<List<GameProduct>> request = new GameInventoryRequest(context, gameId, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getLeaderboard(final Context context, final List<Long> users, final int pageNumber, final String keyName, final ResponseCallback<Snapshot> callback, final ThreadMode threadMode) {
        final ServiceRequest<Snapshot> request = new LeaderboardRequest(context, users, pageNumber, keyName, callback);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int sendRawRequest(final Context context, final String message, final ResponseCallback<Void> callback, final ThreadMode threadMode) {
        // message goes to the constructor as given; only the session user and the game type are
        // attached besides it.
        final ServiceRequest<Void> request = new WFRawUrlRemoteServiceCommand(context, message, callback);
        request.setUser(mSession);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int nudgePlayer(final Context context, final long gameId, final ResponseCallback<Void> callback, final ThreadMode threadMode) {
        // The interface calls this value userId; here it is gameId, and NudgeRequest receives it
        // in the same position.
        final ServiceRequest<Void> request = new NudgeRequest(context, gameId, callback);
        request.setUser(mSession);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int sendKey(final Context context, final String key, final String type, final String value, final ResponseCallback<String> callback, final ThreadMode threadMode) {
        // key, type and value reach the command in this order, followed by the callback.
        final ServiceRequest<String> request = new WFSendKeyRemoteServiceCommand(context, key, type, value, callback);
        request.setUser(mSession);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int callNpsProxy(Context context, int taskNumber, ResponseCallback<String> callback, ThreadMode threadMode) {
        final ServiceRequest<String> request = new NpsProxyRequest(context, taskNumber, callback);
        request.setUser(mSession);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }

    @Override
    public final int getGameList(final Context context, final String type, final ResponseCallback<GameList> callback, final ThreadMode threadMode) {
        // This constructor takes the callback before type, while every other constructor here that
        // takes a callback takes it last.
        final ServiceRequest<GameList> request = new WFWebViewRemoteServiceCommand(context, callback, type);
        request.setUser(mSession);
        request.setSendAccessToken(mAccessTokenEnabled);
        request.setRequestBody(getGameType());

        return executeRequest(context, request, threadMode);
    }
}
