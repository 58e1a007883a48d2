/*
 * Read access to store items, games and moves, where moves are UserProfile records; removeMove
 * reports its result as a boolean.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;

import java.util.List;

public interface MoveStore
{
  List<StoreItem> getItems(Context paramContext);
  List<User> getGames(int paramInt);
  List<UserProfile> getMoves(int paramInt, boolean paramBoolean);
  boolean removeMove(UserProfile paramUserProfile);
}
