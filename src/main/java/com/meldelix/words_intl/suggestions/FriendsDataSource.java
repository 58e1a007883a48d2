package com.meldelix.words_intl.suggestions;

import android.content.Context;
import android.graphics.Bitmap;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.model.User;
import com.meldelix.words_intl.data2.FriendSuggestion;

import java.util.List;
import java.util.Set;

/**
 * Friend and opponent data used to build suggestions and no-turn banners.
 */
public interface FriendsDataSource {

    public void init(Context context_i);
    public boolean isFriend(User user_i);

    public boolean isLoading();
    public boolean hasMore();

    public boolean isEnabled();
    public boolean isConnected();
    public List<FriendSuggestion> getFriendGames();
    public List<FriendSuggestion> getActiveGames();
    public List<FriendSuggestion> getFinishedGames();
    public List<FriendSuggestion> getPendingGames();
    /**
     * Opponent IDs come as a set for membership tests, while past opponents come as an ordered
     * list.
     */
    public Set<Long> getOpponentIds();
    public List<Long> getPastOpponents();

    /**
     * Results arrive through callback_i rather than a return value.
     */
    public void loadFriends(boolean loading_i, boolean useCache_i, Callback<User> callback_i);

    /**
     * Only the int listener has a matching remove method.
     */
    public void addCountListener(Callback<Integer> callback_i);
    public void addIntListener(Callback<Integer> callback_i);
    public void removeIntListener(Callback<Integer> callback_i);

    public String getDisplayName(User user_i);
    public Bitmap loadAvatar(long userId_i);
}
