/*
 * Callback for a nudge request. onData stamps the cached game with the current time as its nudge
 * time and saves its game data under the game id; onSuccess passes the void result to the caller's
 * callback if one was given.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import android.content.Context;

import com.meldelix.wfframework.model.Game;

final class DefaultGameCenter$14 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;
  final long gameId;

  DefaultGameCenter$14(DefaultGameCenter center, Context context, Callback callback, long id)
  {
    super(context, callback);
    gameCenter = center;
    gameId = id;
  }

  @Override
  public final void onSuccess(Object obj)
  {
    Void nothing = (Void)obj;
    if(callback != null)
    {
      callback.onSuccess(nothing);
    }
  }

  @Override
  public final void onData(Object obj)
  {
    Game game = gameCenter.getGame(gameId);
    game.setNudged(System.currentTimeMillis());
    ServiceLocator.getConfigStore().updateGameData(gameId, game.getGameData());
  }
}
