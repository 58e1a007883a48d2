/*
 * Serves friend suggestions through FriendsDataSource from three in-memory lists, copied from
 * ComponentLocator.getManager() by source 0, 1 and 2. Two throttled network fetches,
 * addIntListener and removeIntListener, replace sources 0 and 2 in that manager. Each then reloads
 * the matching list and saves the fetch time in the main model's snapshot, limiting fetches to one
 * per four hours. getFriendGames and getActiveGames draw small rotating batches from those lists,
 * skipping opponents of games in progress. Each list object is also the lock for its own reload
 * and picks.
 */
package com.meldelix.words_intl.suggestions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.AppModelCallback;
import com.meldelix.wfframework.appmodel.BaseManager;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ThreadMode;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.data2.FriendSuggestion;
import com.meldelix.words_intl.service.GameService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class SuggestionManager extends BaseManager implements FriendsDataSource {
    /**
     * Advances over primarySuggestions for getFriendGames; reloadPrimarySuggestions resets it to 0
     * whenever the list is refilled.
     */
    private RotationCursor primaryCursor   = new RotationCursor(this, (byte)0);
    private RotationCursor secondaryCursor = new RotationCursor(this, (byte)0);
    /**
     * Advances over filteredSuggestions for getActiveGames and is reset to 0 by
     * reloadFilteredSuggestions.
     */
    private RotationCursor pendingCursor   = new RotationCursor(this, (byte)0);
    /**
     * The reload methods clear and refill these lists in place rather than replacing them, because
     * pickSuggestions and the reloads synchronize on these same objects.
     */
    private List<FriendSuggestion> primarySuggestions  = new ArrayList();
    private List<FriendSuggestion> recentSuggestions   = new ArrayList();
    private List<FriendSuggestion> filteredSuggestions = new ArrayList();
    private Random random;
    
    /**
     * Fills all three lists from whatever the manager already stores, so the getters return data
     * before any network fetch has run.
     */
    public SuggestionManager() {
        random = new Random();
        reloadPrimarySuggestions();
        reloadFilteredSuggestions();
        reloadRecentSuggestions();
    }
    /**
     * isLoading, hasMore and isEnabled all resolve to the same check, socialMatchmakingMaster
     * equal to 2, because the ForBanner and ForSuggestions helpers just return isFsnMasterEnabled.
     * isConnected follows isLegacyPathOff, which returns a constant false.
     */
    @Override
    public boolean isLoading() {
        return WordsAppConfig.isFsnMasterEnabled();
    }
    @Override
    public boolean hasMore() {
        return WordsAppConfig.isFsnMasterForSuggestions();
    }
    @Override
    public boolean isEnabled() {
        return WordsAppConfig.isFsnMasterForBanner();
    }
    @Override
    public boolean isConnected() {
        return WordsAppConfig.isLegacyPathOff();
    }
    /**
     * With a current user, it passes that user's name, email, an empty string and phone number
     * into createGame along with both flags and the callback. It also registers a Force sync
     * listener unless skipBackground is set. With no current user, only a non-null callback hears
     * about it, as UserNotFound.
     */
    @Override
    public void loadFriends(boolean forceRefresh, boolean skipBackground, 
                            Callback<User> callback) {
        User player = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
        if (player != null) {
            com.meldelix.wfframework.ServiceLocator.getMainModel().createGame(
                player.getName(), player.getEmail(), "", player.getPhoneNumber(), 
                forceRefresh, skipBackground, callback);
            if (!skipBackground)
                com.meldelix.wfframework.ServiceLocator.getSessionModel().addSyncListener(PollType.Force);
        } else if (callback != null)
            callback.onError(ErrorCode.UserNotFound, "User not found.");
    }
    /**
     * The callback receives the number of fetched suggestions, or -1 in these cases: the master
     * flag is off, no user with a positive id is present, the last fetch is under four hours old,
     * or the fetch returns null. An empty fetch reports 0.
     */
    @Override
    public void addIntListener(final Callback<Integer> callback) {
        if (!WordsAppConfig.isFsnMasterEnabled()) {
            if (callback != null)
                callback.onSuccess(-1);
            return;
        }
        // fetch at most once every four hours
        if (ServiceLocator.getNetworking().getUser() != null && 
            ServiceLocator.getNetworking().getUser().getUserId() > 0L && 
            System.currentTimeMillis() - 
              com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot().getNextRetryTime() > 14400000L) {
            ((GameService) com.meldelix.wfframework.ServiceLocator.getDataStore()).findSomeoneNew(
                getContext(), new 
                  AppModelCallback(getContext(), null) { 
                      @Override
                      public void onSuccess(Object obj) {
                          final List<FriendSuggestion> suggestions = 
                            (List<FriendSuggestion>)obj;
                          // new Handler() binds to the thread delivering onSuccess. The database
                          // work below runs on a separate thread, and the result is posted back
                          // through this handler so the callback runs on the original thread.
                          final Handler w_handler = new Handler();
                          (new Thread() { 
                               @Override
                               public void run() {
                                   if (suggestions != null) {
                                       // Order matters here: reloadPrimarySuggestions reads source
                                       // 0 back from the manager, so it must run after
                                       // replaceBySource has stored the new batch.
                                       ComponentLocator.getManager().replaceBySource(
                                           suggestions, 0);
                                       reloadPrimarySuggestions();
                                       List<FriendSuggestion> friendsList = suggestions;
                                       if (friendsList != null) {
                                           Iterator<FriendSuggestion> iterator = 
                                             friendsList.iterator();
                                           for (;iterator.hasNext();) {
                                               FriendSuggestion suggestion = 
                                                 (FriendSuggestion)iterator.next();
                                               // Each suggestion's gwfId is looked up in the config
                                               // store. An unknown id is saved as a new User built
                                               // from the suggestion's Facebook id, name, trait and
                                               // ztrack. A known id is updated in place, with the
                                               // Facebook id passed as a string.
                                               if (com.meldelix.wfframework.ServiceLocator.getConfigStore()
                                                     .findUser(suggestion.getGwfId()) == 
                                                     null) 
                                                   com.meldelix.wfframework.ServiceLocator.getConfigStore().saveUser(
                                                     new User(
                                                       suggestion.getGwfId(), "", 
                                                       suggestion.getFbId(), 
                                                       suggestion.getFbName(), 
                                                       suggestion.getTrait(), 
                                                       suggestion.getZtrack()), 
                                                     false);
                                               else 
                                                   com.meldelix.wfframework.ServiceLocator.getConfigStore().updateUserInfo(
                                                     suggestion.getGwfId(), null, 
                                                     String.valueOf(
                                                       suggestion.getFbId()), 
                                                     suggestion.getFbName(), 
                                                     suggestion.getTrait(), 
                                                     suggestion.getZtrack());
                                           }
                                       }
                                       // The throttle timestamp is written only inside the
                                       // non-null branch, so a null result leaves the next call
                                       // free to fetch again at once.
                                       RetryState rs = 
                                         com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot();
                                       rs.
                                         setNextRetryTime(System.currentTimeMillis());
                                       com.meldelix.wfframework.ServiceLocator.getMainModel().saveSnapshot(
                                         rs);
                                   }
                                   // The posted runnable reports the list size, which is 0 for an
                                   // empty list, or -1 when the fetch returned null. This keeps
                                   // "nothing found" distinct from "no result".
                                   if (callback != null) 
                                       w_handler.post(
                                         new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (suggestions != null) 
                                                     callback.onSuccess(
                                                       suggestions.size());
                                                 else 
                                                     callback.onSuccess(-1);
                                             } });
                                   
                               } }).start();
                      }
                      @Override
                      public void onData(Object obj) { }
                      @Override
                      public void onError(int code, com.meldelix.wfframework.request.ErrorCode error, 
                                          String msg) {
                          // Every server failure is reported as UnknownServerFailure with the
                          // server's message, and the numeric code and request error are dropped.
                          // No timestamp is saved, so the next call may retry immediately.
                          if (callback != null) 
                              callback.onError(ErrorCode.UnknownServerFailure, msg);
                          
                      } }, ThreadMode.BackgroundThreadCallbackToUI);
        } else if (callback != null)
            callback.onSuccess(-1);
        
    }
    /**
     * Works like addIntListener, but with different gating and throttling. It runs when either the
     * suggested-friends setting or the Facebook-friend-list setting is above 1. It throttles on
     * the snapshot's expiry time, and it passes the current user's friend ids to getTopFbFriends
     * as exclusions. Unlike addIntListener, all of its storage work runs directly in onSuccess,
     * with no extra thread.
     */
    @Override
    public void removeIntListener(final Callback<Integer> callback) {
        if (!WordsAppConfig.isSocialSuggestionsEnabled() && 
              !WordsAppConfig.isFbFriendListEnabled()) {
            if (callback != null)
                callback.onSuccess(-1);
            return;
        }
        // fetch at most once every four hours
        if (ServiceLocator.getNetworking().getUser() != null && 
            ServiceLocator.getNetworking().getUser().getUserId() > 0L && 
            System.currentTimeMillis() - 
              com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot().getExpiryTime() > 14400000L) {
            List<Long> excludedFriendGwfIds = 
              ServiceLocator.getNetworking().getUser().getFriendIds();
            ((GameService) com.meldelix.wfframework.ServiceLocator.getDataStore()).getTopFbFriends(
              getContext(), excludedFriendGwfIds, 
              new 
                AppModelCallback(getContext(), null) { 
                    @Override
                    public void onSuccess(Object obj) {
                        List<FriendSuggestion> suggestions = 
                          (List<FriendSuggestion>)obj;
                        if (suggestions != null) {
                            // The map is keyed by Facebook id and holds the Facebook name of each
                            // locally known user whose Facebook id appears in the batch. An empty
                            // batch skips the lookup and leaves the map empty.
                            Map<Long, String> dbIdToName = new HashMap<Long, String>();
                            if (suggestions != null && suggestions.size() != 0) {
                                List<Long> fbIds = new ArrayList<Long>(suggestions.size());
                                for (FriendSuggestion suggestion : suggestions)
                                    fbIds.add(suggestion.getFbId());
                                for (User u : com.meldelix.wfframework.ServiceLocator.getAnalyticsHelper()
                                                .getUsersByFacebookIds(fbIds))
                                    dbIdToName.put(u.getFacebookId(), u.getFacebookName());
                            }
                            // Source 2 is replaced even by an empty list, clearing earlier
                            // entries. Name updates are applied only when some local user matched.
                            // reloadFilteredSuggestions runs last, so the list reflects both
                            // steps.
                            ComponentLocator.getManager().replaceBySource(
                              suggestions, 2);
                            if (!dbIdToName.isEmpty()) 
                                ComponentLocator.getManager().updateFbNames(dbIdToName);
                            reloadFilteredSuggestions();
                            RetryState rs = 
                              com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot();
                            rs.setExpiryTime(System.currentTimeMillis());
                            com.meldelix.wfframework.ServiceLocator.getMainModel().saveSnapshot(
                              rs);
                        }
                        if (callback != null) 
                            if (suggestions != null) 
                                callback.onSuccess(suggestions.size());
                            else 
                                callback.onSuccess(-1);
                    }
                    @Override
                    public void onData(Object obj) { }
                    @Override
                    public void onError(int code, com.meldelix.wfframework.request.ErrorCode error, 
                                        String msg) {
                        if (callback != null) 
                            callback.onError(ErrorCode.UnknownServerFailure, msg);
                        
                    } }, ThreadMode.BackgroundThreadCallbackToUI);
        } else if (callback != null)
            callback.onSuccess(-1);
        
    }
    /**
     * Runs under the list's own lock, so a concurrent pickSuggestions never sees a half-filled
     * list. Both cursors go back to 0 because old positions mean nothing in the new contents.
     */
    final void reloadPrimarySuggestions() {
        synchronized (primarySuggestions) {
            primarySuggestions.clear();
            primaryCursor.index = secondaryCursor.index = 0;
            for (FriendSuggestion fs : 
                   ComponentLocator.getManager().
                     findBySource(0)) 
                primarySuggestions.add(fs);
            WordsAppConfig.isLegacyPathOff();
        }
    }
    /**
     * Called only from the constructor, so recentSuggestions holds source 1 as it was stored when
     * this manager was created.
     */
    private void reloadRecentSuggestions() {
        synchronized (recentSuggestions) {
            recentSuggestions.clear();
            for (FriendSuggestion fs : 
                   ComponentLocator.getManager().
                     findBySource(1)) 
                recentSuggestions.add(fs);
        }
    }
    /**
     * Keeps only entries whose fbName is non-null and non-empty, so unnamed source-2 suggestions
     * never reach getActiveGames or getFinishedGames.
     */
    final void reloadFilteredSuggestions() {
        synchronized (filteredSuggestions) {
            filteredSuggestions.clear();
            pendingCursor.index = 0;
            for (FriendSuggestion fs : 
                   ComponentLocator.getManager().
                     findBySource(2)) {
                String fbName = fs.getFbName();
                if (fbName != null && !"".equals(fbName)) 
                    filteredSuggestions.add(fs);
                
            }
        }
    }
    /**
     * Up to 3 primary suggestions per call, each call continuing from where the previous one
     * stopped.
     */
    @Override
    public List<FriendSuggestion> getFriendGames() {
        return pickSuggestions(3, primarySuggestions, primaryCursor);
    }
    /**
     * Up to 2 named Facebook-friend suggestions per call, rotating through filteredSuggestions
     * with pendingCursor.
     */
    @Override
    public List<FriendSuggestion> getActiveGames() {
        return pickSuggestions(2, filteredSuggestions, pendingCursor);
    }
    // Picks up to count suggestions not already in a running game, rotating through the source list.
    private List<FriendSuggestion> pickSuggestions(int count, 
                                                   List<FriendSuggestion> source, 
                                                   RotationCursor cursor) {
        // Locks the same list object the reload methods lock, so the size checks and get calls
        // below see one consistent list.
        synchronized (source) {
            List<FriendSuggestion> suggestions = 
              new ArrayList<FriendSuggestion>();
            if (source == null || source.size() == 0) {
                cursor.index = 0;
                return suggestions;
            }
            Set<Long> excluded = getOpponentIds();
            // Small case, for example 3 requested and 2 stored: both are returned, minus any
            // current opponents, in list order. The cursor resets because nothing is left to
            // rotate through.
            if (count >= source.size()) {
                Iterator<FriendSuggestion> iterator = source.iterator();
                while (iterator.hasNext()) {
                    FriendSuggestion suggestion = 
                      (FriendSuggestion)iterator.next();
                    if (!excluded.contains(suggestion.getGwfId())) 
                        suggestions.add(suggestion);
                }
                cursor.index = 0;
                return suggestions;
            }
            // Wraps an out-of-range cursor to the start before its first use as an index.
            if (cursor.index >= source.size()) 
                cursor.index = 0;
            int start = cursor.index;
            // Worked example, with size 4, count 3, cursor 1 and item 2 excluded. Item 1 is taken,
            // item 2 is skipped without using up count, and item 3 is taken. The cursor then wraps
            // to 0 and item 0 is taken, giving [1, 3, 0] with the cursor left at 1. Reaching the
            // start index again ends the loop after one full lap, so heavy exclusion returns fewer
            // than count.
            for (;;) {
                FriendSuggestion suggestion = (FriendSuggestion)source.get(cursor.index);
                if (!excluded.contains(suggestion.getGwfId())) {
                    suggestions.add(suggestion);
                    count--;
                }
                cursor.index++;
                if (cursor.index >= source.size()) 
                    cursor.index = 0;
                if (start == cursor.index || count <= 0) 
                    break;
            }
            return suggestions;
        }
    }
    /**
     * Both getters return the live list objects, with no rotation and no filtering of current
     * opponents. Later reloads change what callers hold.
     */
    @Override
    public List<FriendSuggestion> getFinishedGames() {
        return filteredSuggestions;
    }
    @Override
    public List<FriendSuggestion> getPendingGames() {
        return recentSuggestions;
    }
    /**
     * Decodes a fresh badge bitmap on every call. It returns null when the master flag is off or
     * when playerId is among the current user's friend ids.
     */
    @Override
    public Bitmap loadAvatar(long playerId) {
        return WordsAppConfig.isFsnMasterEnabled() && 
          !isAlreadyInvited(playerId) ? BitmapFactory.decodeResource(
            (getContext()).getResources(), 
            R.drawable.wwf_find_someone_badge) : null;
    }
    /**
     * True only for a logged-in user whose friend-id list contains the id. A null list counts as
     * not invited.
     */
    private static boolean isAlreadyInvited(long gwfId) {
        if (ServiceLocator.getNetworking().isLoggedIn()) {
            List<Long> invites = ServiceLocator.getNetworking().getUser().getFriendIds();
            if (invites != null) 
                return invites.contains(gwfId);
            
        }
        return false;
    }
    /**
     * Returns true only when every check passes. The user must be non-null and both config
     * conditions must hold. The user's Facebook id must be absent from the current user's friend
     * ids, a current user must exist, and its userId must differ from this user's.
     */
    @Override
    public boolean isFriend(com.meldelix.wfframework.model.User user) {
        boolean friend = false;
        if (user != null && WordsAppConfig.isFsnMasterEnabled() && 
              !WordsAppConfig.isFsnMasterForInvites()) {
            User currentUser = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
            if (!isAlreadyInvited(user.getFacebookId()) && currentUser != null && 
                  currentUser.getUserId() != user.getUserId())
                friend = true;
        }
        return friend;
    }
    /**
     * The result never depends on the preceding calls: a non-null callback always receives -1.
     */
    @Override
    public void addCountListener(Callback<Integer> callback) {
        if (ServiceLocator.getNetworking().getUser() != null) {
            ServiceLocator.getNetworking().getUser().getUserId();
        }
        WordsAppConfig.isLegacyPathOff();
        
        if (callback != null) 
            callback.onSuccess(-1);
        
    }
    /**
     * Collects opponent ids only from games in YourMove or TheirMove, so finished or other-state
     * games do not exclude anyone. The set removes duplicates when one opponent has several games.
     */
    @Override
    public Set<Long> getOpponentIds() {
        Set<Long> opponents = new HashSet();
        for (Game game : 
               com.meldelix.wfframework.ServiceLocator.getSessionModel().getActiveGames(0)) {
            if (game.getState() != DisplayState.YourMove && 
                  game.getState() != DisplayState.TheirMove) 
                continue;
            opponents.add(game.getOpponentId());
        }
        return opponents;
    }
    /**
     * Reads opponents from the analytics tracker's visible games, dropping ids that are not
     * positive as well as id 4.
     */
    private static Set<Long> getRecentOpponentIds() {
        Set<Long> opponents = new HashSet();
        for (Game gameMove : 
               com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findVisible()) {
            long oppId = gameMove.getOpponentId();
            if (oppId > 0L && oppId != 4L) 
                opponents.add(oppId);
            
        }
        return opponents;
    }
    @Override
    public List<Long> getPastOpponents() {
        List<Long> pastOpponents = new ArrayList<Long>(getRecentOpponentIds());
        Set<Long> currentOnes = getOpponentIds();
        // Walks backward so that remove(int), which removes by position because index is an int,
        // never shifts an entry not yet visited.
        for (int index = pastOpponents.size() - 1; index >= 0; index--) {
            if (currentOnes.contains(pastOpponents.get((index))))
                pastOpponents.remove(index);
        }
        // With more than two candidates left, two are drawn at random without replacement. For
        // example, from 5 remaining ids, two random ones are returned. Two or fewer are returned
        // as they are, in HashSet iteration order.
        if (2 < pastOpponents.size()) {
            Random random = new Random();
            List<Long> shuffledOpponents = new ArrayList(2);
            while (shuffledOpponents.size() < 2) 
                shuffledOpponents.add(pastOpponents.remove(random.nextInt(pastOpponents.size())));
            pastOpponents = shuffledOpponents;
        }
        return pastOpponents;
    }
    @Override
    public String getDisplayName(com.meldelix.wfframework.model.User user) {
        // The text comes entirely from SuggestedFriendsManager.describeLastGame for this user and
        // context.
        return SuggestedFriendsManager.describeLastGame(user, getContext());
    }
}
