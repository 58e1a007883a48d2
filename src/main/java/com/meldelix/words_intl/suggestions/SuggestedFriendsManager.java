package com.meldelix.words_intl.suggestions;

import android.content.Context;
import android.util.Log;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.appmodel.ChatEntry;
import com.meldelix.wfframework.appmodel.StoreItem;
import com.meldelix.wfframework.appmodel.SuggestedFriendsProvider;
import com.meldelix.wfframework.appmodel.SuggestionBucket;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.EngagementLevel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.PlayerTarget;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.data2.FriendSuggestion;
import com.meldelix.words_intl.data2.FriendSuggestionItem;
import com.meldelix.words_intl.data2.NoTurnReason;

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
 * Picks suggested opponents and builds the no-turn banners.
 * Opponents of ongoing games are excluded.
 */
public final class SuggestedFriendsManager extends SuggestedFriendsProvider {

    /**
     * Cap on the queue that fillQueue builds. buildSuggestions declares a local of the same name
     * that shadows this field.
     */
    private final int maxSuggestions = 8;
    private ArrayList<UserProfile> cachedSuggestions = new ArrayList<UserProfile>(maxSuggestions) ;
    /**
     * -1 means the queue has never been filled, so the first getMoves call fills it.
     */
    private int cachePosition = -1;

    /// Constructor
    public SuggestedFriendsManager() {
        super();
    }

    @Override
    public final List<UserProfile> getMoves(int limit, boolean showPastGames) {
        // With social suggestions off, the queue is bypassed and a fresh list is built on every
        // call.
        if (!WordsAppConfig.isSocialSuggestionsEnabled()) {
            return buildSuggestions(limit, showPastGames);
        }

        // Check cache and maybe fill it.
        if (cachePosition < 0 || cachedSuggestions.isEmpty()) {
            fillQueue(cachedSuggestions, showPastGames);
            cachePosition = 0;
        }

        /// Take up to limit suggestions from the queue, refilling it when it runs out.
        List<UserProfile> result = new ArrayList<UserProfile>();
        if (!cachedSuggestions.isEmpty()) {
            /// Take items from the queue, and only add unique IDs.
            Set<Long> ids = new HashSet<Long>();
            int count = 0;
            // The loop runs at most limit times, and skipped duplicates still use a turn, so the
            // result can be shorter than limit. For example, limit 3 over a queue of A, A, B gives
            // A, B. cachePosition persists, so the next call resumes where this one stopped.
            while (count++ < limit) {
                if (cachePosition >= cachedSuggestions.size()) {
                    fillQueue(cachedSuggestions, showPastGames);
                    cachePosition = 0;
                }
                // A refill can come back empty; stop here rather than index into an empty list.
                if (cachedSuggestions.isEmpty()) {
                    break;
                }
                UserProfile item = cachedSuggestions.get(cachePosition++);
                // Duplicates are detected by getCoin() only within this call. A later call may
                // return the same profile again.
                if(!ids.contains(item.getCoin())) {
                    ids.add(item.getCoin());
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Clears output and then does three things in order: takes up to 8 finished-game suggestions,
     * pads with buildSuggestions, then drops current opponents. Because removal comes last, the
     * final queue can hold fewer than 8 entries, even none.
     */
    private void fillQueue(List<UserProfile> output, boolean showPastGames) {
        List<FriendSuggestion> games = ComponentLocator.getRegistry().getFinishedGames();

        output.clear();
        if (games != null) {
            int count = 0;
            for (FriendSuggestion item : games) {
                // Counts every suggestion seen, so one with no loadable user still uses up one of
                // the 8 slots.
                if (++count > maxSuggestions) {
                    break;
                }

                UserProfile target = null;
                // Variant A wraps the suggestion as is with no user lookup. Otherwise the stored
                // user is loaded and classified.
                if (WordsAppConfig.isSuggestedFriendsVariantA()) {
                    target = new FriendSuggestionItem(item);
                } else {
                    // 1000 * 60 * 60 * 24 * 14 = 1,209,600,000 ms, which is 14 days.
                    final long TWO_WEEKS = 1000l * 60 * 60 * 24 * 14;
                    Date cutoff = new Date(System.currentTimeMillis() - TWO_WEEKS);
                    final int highActivityThresholdMin = ClientConfig.getSuggestedFriendsActivityHighMin();
                    final int highActivityThresholdMax = ClientConfig.getSuggestedFriendsActivityHighMax();
                    final int lowActivityThresholdMin = ClientConfig.getSuggestedFriendsActivityLowMin();
                    final int lowActivityThresholdMax = ClientConfig.getSuggestedFriendsActivityLowMax();
                    User user = ServiceLocator.getConfigStore().loadUser(item.getGwfId());
                    // A user missing from the store leaves target null and is skipped.
                    if (user != null) {
                        // Being created within two weeks wins over the activity score. The low
                        // range is tested before the high one, so a score in both ranges counts as
                        // low. Scores outside both ranges fall back to NewUser here, whereas
                        // buildSuggestions drops them.
                        if (user.getCreatedAt() != null && user.getCreatedAt().after(cutoff)) {
                            target = new PlayerTarget(user, EngagementLevel.NewUser, true);
                        } else if (user.getActiveGames() >= lowActivityThresholdMin && user.getActiveGames() <= lowActivityThresholdMax) {
                            target = new PlayerTarget(user, EngagementLevel.LowEngagement, true);
                        } else if (user.getActiveGames() >= highActivityThresholdMin && user.getActiveGames() <= highActivityThresholdMax) {
                            target = new PlayerTarget(user, EngagementLevel.HighEngagement, true);
                        } else {
                            target = new PlayerTarget(user, EngagementLevel.NewUser, true);
                        }
                    }
                }
                if (target != null) {
                    output.add(target);
                }
            }
        }

        /// Fill it out with random suggestions.
        if (output.size() < maxSuggestions) {
            // The limit passed here only sizes the returned list. How many come back is set by the
            // config values inside buildSuggestions, so extra may hold fewer than 8.
            List<UserProfile> extra = buildSuggestions(maxSuggestions, showPastGames);
            // Slots still open. For example, with 5 queued, extraIndex is 3 and the loop below
            // adds at most 3 entries.
            int extraIndex = maxSuggestions - output.size();
            for (UserProfile target : extra) {
                if (--extraIndex < 0) {
                    break;
                }
                output.add(target);
            }
        }

        /// Remove suggestions of existing opponents.
        Set<Long> opponents = ComponentLocator.getRegistry().getOpponentIds();
        if (opponents != null && !opponents.isEmpty()) {
            List<UserProfile> remove = new ArrayList<UserProfile>(opponents.size());
            for (UserProfile item : output) {
                if (item != null && opponents.contains(item.getCoin())) {
                    remove.add(item);
                }
            }
            output.removeAll(remove);
        }
    }

    /**
     * Returns at most the per-case count read from ClientConfig, not limit. Each call sends
     * exactly one suggested_friends analytics event.
     */
    private List<UserProfile> buildSuggestions(int limit, boolean showPastGames) {

        final int highActivityThresholdMin = ClientConfig.getSuggestedFriendsActivityHighMin();
        final int highActivityThresholdMax = ClientConfig.getSuggestedFriendsActivityHighMax();
        final int lowActivityThresholdMin = ClientConfig.getSuggestedFriendsActivityLowMin();
        final int lowActivityThresholdMax = ClientConfig.getSuggestedFriendsActivityLowMax();
        final long TWO_WEEKS = 1000l * 60 * 60 * 24 * 14;
        final Date cutoff = new Date(System.currentTimeMillis() - TWO_WEEKS);

        // Get all users and actively bucket them into engagement levels
        List<User> users = ServiceLocator.getConfigStore().getAllUsers();
        List<PlayerTarget> highEngagementUsers = new ArrayList<>();
        List<PlayerTarget> lowEngagementUsers = new ArrayList<>();
        List<PlayerTarget> newUsers = new ArrayList<>();

        List<UserProfile> moves = new ArrayList<UserProfile>(limit);
        List<SuggestionBucket> buckets = new ArrayList<SuggestionBucket>();

        // Never suggest the current user or anyone already in a game waiting on either side's
        // move.
        HashSet<Long> dontPlayUserSet = new HashSet<>();

        User mainUser = ServiceLocator.getMainModel().getCurrentUser();
        if (mainUser != null) {
            dontPlayUserSet.add(mainUser.getId());
        }

        int inGamesTurn = 0;
        int theirTurn = 0;

        //Count ongoing games and collect their opponents
        List<Game> activeGames = ServiceLocator.getSessionModel().getActiveGames(0);

        for (Game game: activeGames) {
            //Don't play the user that's in a game that demands either your or their move
            if (game.getState() == DisplayState.YourMove) {
                inGamesTurn = inGamesTurn + 1;
                dontPlayUserSet.add(game.getOpponentId());

            } else if (game.getState() == DisplayState.TheirMove) {
                theirTurn = theirTurn + 1;
                dontPlayUserSet.add(game.getOpponentId());
            }
        }

        // Only YourMove and TheirMove games count. Games in other states neither count here nor
        // exclude their opponent.
        int totalNumberOfGames = inGamesTurn + theirTurn;

        //Whether the user's own game count is in the high engagement range
        final boolean highEngagement = (totalNumberOfGames >= highActivityThresholdMin && totalNumberOfGames <= highActivityThresholdMax);

        //Users above the high range get no suggestions, highly engaged ones only when enabled
        if (totalNumberOfGames <= highActivityThresholdMax
                && (ClientConfig.isSuggestedFriendsForHighUsersEnabled() || !highEngagement)) {
            //Bucket all users by engagement
            for (User user : users) {
                // A user counts as new first, then low, then high. A user who is not new and falls
                // outside both ranges is placed in no bucket.
                if (user != null) {
                    if (user.getCreatedAt() != null && user.getCreatedAt().after(cutoff)) {
                        newUsers.add(new PlayerTarget(user, EngagementLevel.NewUser));
                    } else if (user.getActiveGames() >= lowActivityThresholdMin &&
                            user.getActiveGames() <= lowActivityThresholdMax) {
                        lowEngagementUsers.add(new PlayerTarget(user, EngagementLevel.LowEngagement));
                    } else if (user.getActiveGames() >= highActivityThresholdMin &&
                            user.getActiveGames() <= highActivityThresholdMax) {
                        highEngagementUsers.add(new PlayerTarget(user, EngagementLevel.HighEngagement));
                    }
                }
            }

            // Stays 0 when the game count is in neither range, which leads to the
            // user_not_categorized event.
            int maxSuggestions = 0;

            // The low range is tested first, so a count in both ranges is treated as low.
            if (totalNumberOfGames >= lowActivityThresholdMin && totalNumberOfGames <= lowActivityThresholdMax) {
                if (showPastGames) {
                    switch (inGamesTurn) {
                        case 0:
                            maxSuggestions = ClientConfig.getSuggestedFriendsLowNoGames();
                            buckets.add(new SuggestionBucket(this, lowEngagementUsers));

                            // Adding the same list twice gives it two draws in the loop below.
                            buckets.add(new SuggestionBucket(this, highEngagementUsers));
                            buckets.add(new SuggestionBucket(this, highEngagementUsers));
                            break;
                        case 1:
                            maxSuggestions = ClientConfig.getSuggestedFriendsLowOneGame();
                            buckets.add(new SuggestionBucket(this, highEngagementUsers));
                            buckets.add(new SuggestionBucket(this, highEngagementUsers));
                            break;
                        default:
                            maxSuggestions = ClientConfig.getSuggestedFriendsLowManyGames();
                            buckets.add(new SuggestionBucket(this, highEngagementUsers));
                            break;
                    }
                } else {
                    // Without past games, exactly one suggestion is made. The second bucket
                    // carries a since date, which is passed to pickCandidate.
                    maxSuggestions = 1;
                    buckets.add(new SuggestionBucket(this, lowEngagementUsers));
                    // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day back.
                    Date oneDayAgo = new Date(System.currentTimeMillis() - 1000l * 60 * 60 * 24);
                    buckets.add(new SuggestionBucket(this, highEngagementUsers, oneDayAgo));
                }
            } else if (highEngagement) {
                if (showPastGames) {
                    switch (inGamesTurn) {
                        case 0:
                            maxSuggestions = ClientConfig.getSuggestedFriendsHighNoGames();
                            buckets.add(new SuggestionBucket(this, lowEngagementUsers));
                            buckets.add(new SuggestionBucket(this, lowEngagementUsers));
                            buckets.add(new SuggestionBucket(this, newUsers));
                            buckets.add(new SuggestionBucket(this, newUsers));
                            break;

                        case 1:
                            maxSuggestions = ClientConfig.getSuggestedFriendsHighOneGame();
                            buckets.add(new SuggestionBucket(this, lowEngagementUsers));
                            buckets.add(new SuggestionBucket(this, lowEngagementUsers));
                            break;

                        default:
                            maxSuggestions = ClientConfig.getSuggestedFriendsHighManyGames();
                            buckets.add(new SuggestionBucket(this, lowEngagementUsers));
                            break;
                    }
                } else {
                    maxSuggestions = 1;
                    buckets.add(new SuggestionBucket(this, lowEngagementUsers));
                    buckets.add(new SuggestionBucket(this, newUsers));
                }
            }

            // Pick one from each bucket until you pick limit
            if (maxSuggestions != 0) {
                // Shuffle buckets for randomness
                Collections.shuffle(buckets);
                for (SuggestionBucket bucket : buckets) {
                    UserProfile move = pickCandidate(bucket.friends, dontPlayUserSet, bucket.since);
                    if (move != null) {
                        moves.add(move);
                    } else {
                        continue;
                    }
                    // Null picks are skipped without counting. Each bucket gives at most one pick,
                    // so a quota larger than the bucket count is never reached.
                    if (moves.size() == maxSuggestions) {
                        break;
                    }
                }

                // Run metric as long as we are not in the fall back code path (=> no users categorized)
                int nuOfSuggestions = moves.size();

                // Track the beacon.
                if (nuOfSuggestions == 0) {
                    // The second field tells the calling screen apart by showPastGames. The count
                    // is sent as a string.
                    com.meldelix.toybox.ServiceLocator.getAnalytics().countEventRate("suggested_friends", showPastGames ? "moves_list" : "create_a_game", "failed", "no_matches", null, "0", null, 100);
                } else {
                    com.meldelix.toybox.ServiceLocator.getAnalytics().countEventRate("suggested_friends", showPastGames ? "moves_list" : "create_a_game", "succeeded", null, null, Integer.toString(nuOfSuggestions), null, 100);
                }
            } else {
                //User is not categorized
                com.meldelix.toybox.ServiceLocator.getAnalytics().countEventRate("suggested_friends", showPastGames ? "moves_list" : "create_a_game", "failed", "user_not_categorized", null, "0", null, 100);
            }
        } else {
            // Covers both a count above the high range and a high-range user with the feature flag
            // off.
            com.meldelix.toybox.ServiceLocator.getAnalytics().countEventRate("suggested_friends", showPastGames ? "moves_list" : "create_a_game", "failed", "above_highly", null, "0", null, 100);
        }
        return moves;
    }

    @Override
    public final boolean removeMove(UserProfile item) {
        // True only for FriendSuggestionItem entries and only under variant A. instanceof is
        // already false for null.
        return item != null && item instanceof FriendSuggestionItem && WordsAppConfig.isSuggestedFriendsVariantA();
    }

    /**
     * Picks up to limit past opponents who have no active game. Opponents with no terminal-won
     * game are drawn first, and those with one only after the first group is used up.
     */
    public static List<GameSummary> pickOpponents(Context context, int limit) {
        // Index 0 describes the last game with the opponent
        int[] KICKBACK_MESSAGES = {
                0,
                R.string.txt_lonely_ux_variant_6_subtitle_1,
                R.string.txt_lonely_ux_variant_6_subtitle_2,
                R.string.txt_lonely_ux_variant_6_subtitle_3};

        Set<Long> opponents = new HashSet<>();
        Set<Long> winners = new HashSet<>();
        Set<Long> activeOpponents = new HashSet<>();

        List<Game> active = ServiceLocator.getAnalyticsTracker().findActiveGames();
        for (Game current : active) {
            activeOpponents.add(current.getOpponentId());
        }
        Log.d("WordsISFManager", "Opponents from active games: " + activeOpponents);

        List<Game> games = ServiceLocator.getAnalyticsTracker().findVisible();
        Map<Long, Game> mostRecentGames = new HashMap<>();
        for (Game game : games) {
            //Don't consider games that have been auto-moved
            if (game.isAutoMove()) {
                continue;
            }

            Long opponentId = game.getOpponentId();
            if (activeOpponents.contains(opponentId)) {
                continue;
            }

            Move move = ServiceLocator.getConfigStore().getMoveById(game.getGameId());
            boolean isWon = move != null && move.isTerminalWon();
            // One won game moves the opponent to winners for good. Later non-won games never put
            // them back in opponents.
            if (isWon) {
                opponents.remove(opponentId);
                winners.add(opponentId);
            } else {
                if (!winners.contains(opponentId)) {
                    opponents.add(opponentId);
                }
            }

            //If this opponent has not been seen before, or this game is more recent, swap us in
            //NOTE: Date.before() and after() return false if they are the same, hence this
            Game previousGame = mostRecentGames.get(opponentId);
            if (previousGame == null || previousGame.getUpdatedAt().before(game.getUpdatedAt())) {
                mostRecentGames.put(opponentId, game);
            }
        }
        Log.d("WordsISFManager", "Autoresigned opponents: " + winners + ", other opponents: " +  opponents);

        Random rand = new Random();

        List<GameSummary> oppList = new ArrayList<>(limit);
        List<Long> loserList = new ArrayList<>(opponents);
        List<Long> winnerList = new ArrayList<>(winners);

        // Stops at limit or when both lists are empty, so fewer than limit can be returned.
        while (oppList.size() < limit) {
            List<Long> oppsToTake;
            if (loserList.size() > 0) {
                oppsToTake = loserList;
            } else {
                oppsToTake = winnerList;
            }
            if (oppsToTake.size() == 0) {
                //We're out of people to pick.
                break;
            }
            // Removing the drawn id means no opponent is picked twice.
            Long opponentId = oppsToTake.remove(rand.nextInt(oppsToTake.size()));
            User opponent = ServiceLocator.getConfigStore().loadUser(opponentId);
            Game recentGame = mostRecentGames.get(opponentId);

            int status;
            // With a recent game, each of the 4 indices has a 1 in 4 chance. Without one, index 0
            // is redrawn.
            do {
                status =  rand.nextInt(KICKBACK_MESSAGES.length);
            } while (recentGame == null && status == 0);

            String logline = null;
            //Pick a random message; status 0 is only possible when there is a recent game to describe
            if (status > 0) {
                logline = context.getString(KICKBACK_MESSAGES[status]);
            }
            if (status == 0) {
                long timeSince = new Date().getTime() - recentGame.getUpdatedAt().getTime();
                // Whole days, truncated. For example, 36 hours gives 1, and any value of 1 or
                // below uses the _1 string.
                long days = timeSince / (1000 * 60 * 60 * 24);
                // Any state other than TheyWon gets the player_won text.
                if (recentGame.getState() == DisplayState.TheyWon) {
                    logline = days > 1 ? context.getString(R.string.txt_lonely_ux_player_lost, (int) days) :
                            context.getString(R.string.txt_lonely_ux_player_lost_1);
                } else {
                    logline = days > 1 ? context.getString(R.string.txt_lonely_ux_player_won, (int) days) :
                            context.getString(R.string.txt_lonely_ux_player_won_1);
                }
            }
            oppList.add(new GameSummary(opponent, logline, status));
            Log.d("WordsISFManager", "Selected opponent: " + opponent);
        }

        return oppList;
    }

    @Override
    public final List<StoreItem> getItems(Context context_i) {
        // A random-opponent banner is always appended last, after friend or past-opponent items.
        final List<StoreItem> list = new ArrayList<StoreItem>(3);

        User mainUser = ServiceLocator.getMainModel().getCurrentUser();
        if (mainUser == null) {
            list.add(createRandomBanner(context_i));
        } else {

            List<ChatEntry> gameTypes = ServiceLocator.getSessionModel().getGameTypes();
            for (int i = 0; i < gameTypes.size() && i < 3; i++) {
                ChatEntry entry1 = gameTypes.get(i);
                if (NoTurnReason.findSomeoneNew.getKey().equals(entry1.key)) {

                } else if (GameSource.RANDOM.getKey().equals(entry1.key)) {

                }
            }

            if (com.meldelix.toybox.ServiceLocator.getNetworking().isConnected()) {
                List<FriendSuggestion> games = ComponentLocator.getRegistry().getActiveGames();
                for (int i = 0; i < games.size(); i++) {
                    FriendSuggestion game = games.get(i);
                    // Only the first item gets a title, plural when there is more than one game.
                    // The rest stay null.
                    String title = i == 0 ? games.size() > 1 ? context_i.getString(R.string.txt_no_turn_banner_your_friends) : context_i.getString(R.string.txt_no_turn_banner_your_friend) : null;
                    StoreItem item = new StoreItem(2);
                    item.title = title;
                    // updatedAt and createdAt take getFbId() and getGwfId() here, not dates.
                    item.updatedAt = game.getFbId();
                    item.createdAt = game.getGwfId();
                    item.subtitle = game.getFbName();
                    item.imageUrl = game.getTrait();
                    list.add(item);
                }
                list.add(createRandomBanner(context_i));
            } else {
                List<Long> opponents = ComponentLocator.getRegistry().getPastOpponents();
                for (int i = 0; i < opponents.size(); i++) {
                    User user = ServiceLocator.getMainModel().getGame(opponents.get(i));
                    String title = i == 0 ? opponents.size() > 1 ? context_i.getString(R.string.txt_no_turn_banner_past_opponents) : context_i.getString(R.string.txt_no_turn_banner_past_opponent) : null;
                    StoreItem item = new StoreItem(3);
                    item.title = title;
                    item.subtitle = user.getPreferredName();
                    item.createdAt = user.getId();
                    // For this item type, imageUrl carries the describeLastGame text.
                    item.imageUrl = describeLastGame(user, context_i);
                    list.add(item);
                }
                list.add(createRandomBanner(context_i));
            }

            if (list.isEmpty()) {
                list.add(createRandomBanner(context_i));
            }
        }

        return list;
    }


    private static StoreItem createRandomBanner(Context context_i) {
        StoreItem item = new StoreItem(0);
        item.title = context_i.getString(R.string.txt_no_turn_banner_random_opponent);
        return item;
    }

    /**
     * YouWon or a declined invite is tested before TheyWon or declined-by-me, so a game matching
     * both counts as won. With no game, the first entry of the played_with array is returned as
     * is.
     */
    public static String describeLastGame(User user_i, Context context_i) {
        Game game = ServiceLocator.getAnalyticsTracker().findLatestForOpponent(user_i.getId());
        int res = R.array.txt_last_game_over_played_with;
        if (game != null) {
            DisplayState state = game.getState();
            if (state == DisplayState.YouWon|| game.isInviteDeclined()) {
                res = R.array.txt_last_game_over_you_won;
            } else if (state == DisplayState.TheyWon|| game.isDeclinedByMe()) {
                res = R.array.txt_last_game_over_you_lost;
            }
        }

        if (game != null) {
            return game.formatElapsed(context_i, res);
        }

        return context_i.getResources().getStringArray(res)[0];
    }

}
