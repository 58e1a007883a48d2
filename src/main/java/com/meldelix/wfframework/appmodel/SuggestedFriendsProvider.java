/*
 * Builds two kinds of opponent suggestions from data held on the device. getGames ranks opponents
 * of finished games: it drops opponents already in active games, prefers games whose last move is
 * not terminal, tallies repeat opponents in FriendCandidate objects through addCandidate, and
 * returns the top entries after sorting. getMoves classifies the current user and each stored user
 * by engagement, fills SuggestionBucket lists by that class and the screen, and draws at most one
 * random player per bucket through pickCandidate, sharing one set of excluded ids across draws.
 * getMoves reports each outcome to analytics.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.EngagementLevel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.PlayerTarget;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Class SuggestedFriendsProvider
 * 
 */
public class SuggestedFriendsProvider implements MoveStore {

    /**
     * Get the list of users to suggest from the opponents of recent games.
     *
     * @param limit the max number of users to return. If less than 1 then the
     * {@link ClientConfig#getNumUsersDisplayForLapsedUser} (the lapsed-user screen asks with 0) will be used
     * instead.
     *
     * @return the list of suggested users.
     */
    @Override
    public final List<User> getGames(int limit) {
        // Users are copied into this list only at the end, after sorting, so an exception before
        // that copy leaves it empty when it is returned.
        List<User> ans =  new ArrayList();

        System.currentTimeMillis();
        try {
            // number of create a game suggestions
            final int numUsers = (limit > 0)
                    ? limit : ClientConfig.getNumUsersDisplayForLapsedUser();

            int maxActive = ClientConfig.getMaxActiveGamesForCreate();

            // Distinct opponent ids of active non-matchmaking games; finished games against these
            // opponents are removed from the candidates below.
            List<Long> played = getPlayedUserIds();
            List<Game> active = ServiceLocator.getAnalyticsTracker().findActiveGames();
            
            int numAvailableSlots = maxActive - (active != null ? active.size() : 0);

            // Free slots are the configured maximum of active games minus those already active,
            // and a null list counts as zero. Example: limit 0, a configured display count of 3, a
            // maximum of 20 and 18 active games give min(3, 2) = 2. A result of 0 or less skips
            // all work and returns an empty list.
            int count = Math.min(numUsers, numAvailableSlots);
            if (count > 0) {
                Map<Long, FriendCandidate> candidates = new HashMap();

                List<Game> recent = ServiceLocator.getAnalyticsTracker().findFinishedGames();

                if (recent != null) {
                    // Remove games with users we are already playing
                    removeGamesWithUsers(recent, played);

                    List<Game> terminalGames = new ArrayList();
                    List<Game> liveGames = new ArrayList();

                    // sort games by moves into live and terminal games
                    Move lastMove;
                    // A null game, or one with no recorded last move, lands in liveGames;
                    // addCandidate ignores null games.
                    for (Game game : recent) {
                        boolean terminalMove = false;
                        if (game != null) {
                            lastMove = ServiceLocator.getRequestQueue().findLastMove(game.getId());
                            if (lastMove != null) {
                                terminalMove = lastMove.isTerminal();
                            }
                        }

                        if (terminalMove) {
                            terminalGames.add(game);
                        } else {
                            liveGames.add(game);
                        }
                    }

                    // always try to suggest other live games first
                    for (Game game : liveGames) {
                        addCandidate(candidates, game);
                    }

                    // The map size counts distinct opponents, not games. Terminal games are
                    // scanned only when live games gave fewer opponents than needed, and then all
                    // of them are added, so the map can grow past count.
                    if (candidates.size() < count) {
                        for (Game game : terminalGames) {
                            addCandidate(candidates, game);
                        }
                    }
                }

                // Sorting uses FriendCandidate.compareTo: a higher count (more finished games with
                // that opponent) comes first; on a tie, candidates with no last-played date come
                // first, then older dates before newer. Only the first count entries are kept, and
                // the else branch returns every candidate when there are fewer.
                if (candidates.size() >= count) {
                    List<FriendCandidate> values = new ArrayList(candidates.values());
                    Collections.sort(values);

                    for (int i = 0; i < count; i++) {
                        ans.add(values.get(i).user);
                    }

                } else {
                    List<FriendCandidate> values = new ArrayList(candidates.values());
                    Collections.sort(values);
                    for (FriendCandidate fc : values) {
                        ans.add(fc.user);
                    }
                }
            }
        } catch (Exception exp) {
            // on failure the users collected so far are returned
        }

        return ans;
    }

    /**
     * Get the list of suggested users.
     *
     * @param forMoves true for the moves list, false for the create a game screen
     */
    @Override
    public List<UserProfile> getMoves(int count, boolean forMoves) {
        int activity_high_min = ClientConfig.getSuggestedFriendsActivityHighMin();
        int activity_high_max = ClientConfig.getSuggestedFriendsActivityHighMax();
        int activity_low_min = ClientConfig.getSuggestedFriendsActivityLowMin();
        int activity_low_max = ClientConfig.getSuggestedFriendsActivityLowMax();
        
        // The product is computed in int arithmetic: 1,209,600,000 stays below Integer.MAX_VALUE
        // (2,147,483,647), so it is exact before being widened to long.
        long twoWeeksInMillis = 2 * 7 * 24 * 3600 * 1000;
        Date daysAgo = new Date(System.currentTimeMillis() - twoWeeksInMillis);
        
        List<User> users = ServiceLocator.getConfigStore().getAllUsers();
        
        List<PlayerTarget> playersHighEngagement = new ArrayList<PlayerTarget>();
        List<PlayerTarget> playersLowEngagement = new ArrayList<PlayerTarget>();
        List<PlayerTarget> playersNewUsers = new ArrayList<PlayerTarget>();
        
        List<UserProfile> lds = new ArrayList<UserProfile>(count);
       
        String eventPage = forMoves ? "moves_list" : "create_a_game";
        
        List<SuggestionBucket>suggestedFriendsLists=new ArrayList<SuggestionBucket>();
        
        // Ids in this set are never suggested: the current user and the opponents of games in
        // YourMove or TheirMove state. pickCandidate adds each chosen player to it, so later
        // buckets skip that player.
        HashSet<Long> gameUsers = new HashSet<Long>();
        User currentUser = (ServiceLocator.getMainModel().getCurrentUser());
        if (currentUser != null)
        {
            gameUsers.add(currentUser.getId());
        }
        
        //keep track of moves
        int yourMoveCount=0;
        int theirMoveCount=0;
        
        // Games in any other state are neither counted toward engagement nor excluded as
        // opponents.
        List<Game> games = ServiceLocator.getSessionModel().getActiveGames(0);

        for(Game game : games)
        {
            if(game.getState() == DisplayState.YourMove)
            {
                yourMoveCount++;
                gameUsers.add(game.getOpponentId());
            } else if(game.getState() == DisplayState.TheirMove)
            {
                theirMoveCount++;
                gameUsers.add(game.getOpponentId());
            }
        }
        
        int totalGameCount = yourMoveCount + theirMoveCount;
        // The user counts as highly engaged when the number of YourMove and TheirMove games lies
        // inside the inclusive high range.
        boolean userIsHighEngaged = (totalGameCount >= activity_high_min && totalGameCount <= activity_high_max) ? true : false;
        
        // Suggestions are built only if the total does not exceed the high maximum and, for a
        // highly engaged user, the high-user flag is on. Every other case is logged as
        // above_highly, including a highly engaged user with the flag off.
        if (totalGameCount <= activity_high_max
                && (ClientConfig.isSuggestedFriendsForHighUsersEnabled() || !userIsHighEngaged))
        {
            // Each non-null stored user joins at most one list, tested in this order: created
            // within the last two weeks, then an active-game count inside the inclusive low range,
            // then inside the high range. Users matching none of these are left out.
            for (User player : users)
            {
                if (player != null)
                {
                    if (player.getCreatedAt() != null && player.getCreatedAt().after(daysAgo))
                    {
                        playersNewUsers.add(new PlayerTarget(player, EngagementLevel.NewUser));
                    }
                    else if (player.getActiveGames() >= activity_low_min && player.getActiveGames() <= activity_low_max)
                    {
                        playersLowEngagement.add(new PlayerTarget(player, EngagementLevel.LowEngagement));
                    }
                    else if (player.getActiveGames() >= activity_high_min && player.getActiveGames() <= activity_high_max)
                    {
                        playersHighEngagement.add(new PlayerTarget(player, EngagementLevel.HighEngagement));
                    }
                }
            }
            
            int maxSuggestions=0;

            // Low engagement is tested first, so if the configured ranges overlap, a total inside
            // both is treated as low.
            if (totalGameCount >= activity_low_min && totalGameCount <= activity_low_max) //low engaged
            {
                if (forMoves)
                {
                    // Each bucket allows one pick, and a list added twice can yield two different
                    // players because chosen ids join gameUsers. With no game awaiting the user's
                    // move there are three buckets (one low, two high), with one such game two
                    // high buckets, otherwise one.
                    switch(yourMoveCount)
                    {
                        case 0:
                                maxSuggestions = ClientConfig.getSuggestedFriendsLowNoGames();
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersLowEngagement));
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersHighEngagement)); 
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersHighEngagement)); 
                                break;

                        case 1:
                                maxSuggestions = ClientConfig.getSuggestedFriendsLowOneGame();
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersHighEngagement) );
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersHighEngagement)); 
                                break;

                        default:
                                maxSuggestions = ClientConfig.getSuggestedFriendsLowManyGames();
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersHighEngagement) );
                                break;
                    }
                }else
                {
                    //only one pick; high engagement players must have been active within the last day
                    maxSuggestions=1;
                    suggestedFriendsLists.add(new SuggestionBucket(this, playersLowEngagement) );
                    Date oneDayAgo=new Date(System.currentTimeMillis() - (24*3600*1000));
                    // This bucket keeps only high-engagement players whose last active date is
                    // after 24*3600*1000 = 86,400,000 ms before now; players with no date are
                    // skipped.
                    suggestedFriendsLists.add(new SuggestionBucket(this, playersHighEngagement,oneDayAgo));
                }

            }else if (userIsHighEngaged)
            {
                if (forMoves)
                {
                    // Highly engaged users are offered low-engagement players, plus new users when
                    // no game awaits their move: four buckets for zero such games, two for one,
                    // one otherwise.
                    switch(yourMoveCount)
                    {
                        case 0:
                                maxSuggestions=ClientConfig.getSuggestedFriendsHighNoGames();
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersLowEngagement));
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersLowEngagement));
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersNewUsers));
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersNewUsers));
                                break;

                        case 1:
                                maxSuggestions =  ClientConfig.getSuggestedFriendsHighOneGame();
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersLowEngagement));
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersLowEngagement));
                                break;

                        default:
                                maxSuggestions=ClientConfig.getSuggestedFriendsHighManyGames();
                                suggestedFriendsLists.add(new SuggestionBucket(this, playersLowEngagement));
                                break;
                    }
                }else
                {
                    //only one pick, from low engagement players or new users
                    maxSuggestions=1;
                    suggestedFriendsLists.add(new SuggestionBucket(this, playersLowEngagement));
                    suggestedFriendsLists.add(new SuggestionBucket(this, playersNewUsers));
                }
            }
            
            //without a suggestion count the user was not categorized
            if (maxSuggestions != 0)
            {
                // The shuffled bucket order decides which categories win when maxSuggestions is
                // below the bucket count. Example: a highly engaged user on the moves list with no
                // YourMove game has four buckets; with a configured maximum of 2, the first two
                // buckets in shuffled order that yield a player are used. A larger maximum simply
                // ends after the last bucket.
                Collections.shuffle(suggestedFriendsLists);
                
                for (SuggestionBucket distribution: suggestedFriendsLists)
                {
                    //pick a random player from the bucket that is not already in the game list
                    UserProfile game = pickCandidate(distribution.friends, gameUsers,distribution.since);
                    
                    // A bucket with no eligible player is skipped and does not count toward the
                    // maximum.
                    if (game == null) continue;
                    lds.add(game);

                    if (lds.size() == maxSuggestions)
                    {
                        break;
                    }
                }
                
                int suggestedFriendsQty = lds.size();
                
                // Each call that gets here logs exactly one result event, carrying the number of
                // picks as a string.
                if (suggestedFriendsQty == 0)
                {
                        com.meldelix.toybox.ServiceLocator.getAnalytics().countEventRate("suggested_friends", eventPage, "failed", "no_matches", null,"0", null, 100);

                } else {
                    
                    com.meldelix.toybox.ServiceLocator.getAnalytics().countEventRate("suggested_friends", eventPage, "succeeded", null, null,
                            Integer.toString(suggestedFriendsQty), null, 100);
                }
                
                return lds;
            }

            // Reached when the total lies outside both the low and the high range, or when the
            // configured suggestion count is 0; the empty list is returned.
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEventRate("suggested_friends", eventPage, "failed", "user_not_categorized", null,"0", null, 100);
        }else 
        {
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEventRate("suggested_friends", eventPage, "failed", "above_highly", null,"0", null, 100);
        }
        
        return lds;
    }
    
    /*
     * Returns a random player that is not in gameUsers and, when a cutoff date is given,
     * has been active after it. The chosen player is added to gameUsers.
     */
    protected static UserProfile pickCandidate(List<UserProfile> friends, HashSet<Long> gameUsers,Date since) 
    {
        // The caller's list is shuffled in place, so a list shared by two buckets is reshuffled on
        // each draw. Repeat picks are still avoided because ids from getCoin() are checked against
        // gameUsers.
        Collections.shuffle(friends);

        for (UserProfile player:friends)
        {
            //skip players already in a game, or not active after the cutoff date
            if (gameUsers.contains(player.getCoin())||(since != null && (player.getLastActiveDate() == null || !player.getLastActiveDate().after(since)))) continue;

            // mark this one as visited so that it is skipped automatically if the code
            // comes back into this method.
            gameUsers.add(player.getCoin());

            return player;
        }
        // Returned when the list is empty or every player is excluded or inactive since the
        // cutoff.
        return null;
    }

    @Override()
    public boolean removeMove(UserProfile profile){
        return false;
    }

    @Override
    public List<StoreItem> getItems(Context id){
        return null;
    }

    /**
     * Collects opponent ids above 0 from active games that are not matchmaking, each at most once.
     * The duplicate check is a List.contains with an autoboxed long, which compares by value.
     */
    private static List<Long> getPlayedUserIds()
    {
        List<Long> ans = new ArrayList();
        List<Game> games = ServiceLocator.getAnalyticsTracker().findActiveGames();
        for (Game game : games) {
            if (game != null) {
                long gbi = game.getOpponentId();
                if (gbi > 0 && !game.isMatchmaking() && !ans.contains(gbi)) {
                    ans.add(game.getOpponentId());
                }
            }
        }

        return ans;
    }
    
    private static void removeGamesWithUsers(List<Game> list, List<Long> gameUserIds)
    {
        if (list != null) {
            // Walking from the end keeps the indices of unvisited games valid after
            // list.remove(i). The list passed in is changed directly, which in getGames is the
            // finished-games list.
            for (int i = list.size() - 1; i >= 0; i--) {
                Game game = list.get(i);
                if (game != null && gameUserIds.contains(game.getOpponentId())) {
                    list.remove(i);
                }
            }
        }
    }
    
    /**
     * Tallies one finished game toward its opponent. An opponent who is not found, or who already
     * has at least the configured maximum of active games, is skipped. The first game creates a
     * FriendCandidate with count 1, which also looks up that user's latest move date; each later
     * game with the same opponent only increments count, so three finished games against one
     * opponent give count 3.
     */
    private static void addCandidate(Map<Long, FriendCandidate> map, Game game)
    {
        if (map != null && game != null) {
            long userId = game.getOpponentId();
            // user 4 is the system user
            if (userId != 4L)
            {
                User user = ServiceLocator.getMainModel().getGame(userId);
                if (user != null && user.getActiveGames() < ClientConfig.getMaxActiveGamesForCreate()) {
                    FriendCandidate fc = map.get(userId);
                    if (fc == null) {
                        map.put(userId, new FriendCandidate(user));
                    } else {
                        fc.count++;
                    }
                }
            }
        }
    }
}
