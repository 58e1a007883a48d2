/*
 * Callback for creating a game from a source the caller chooses. onData stores that source's key
 * under the new game's id and passes the game to the game center. onSuccess passes the game to the
 * callback, which is called without a null check.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import android.content.Context;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.request.ErrorCode;

final class DefaultGameCenter$4 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;
  final GameSource source;

  DefaultGameCenter$4(DefaultGameCenter center, Context context, Callback callback, GameSource gameSource)
  {
    super(context, callback);
    gameCenter = center;
    source = gameSource;
  }

  @Override
  public final void onSuccess(Object obj)
  {
    Game game = (Game)obj;
    callback.onSuccess(game);
  }

  @Override
  public final void onData(Object obj)
  {
    Game game = (Game)obj;
    ServiceLocator.getSessionModel().storeSetting(String.valueOf(game.getId()), source.getKey());
    gameCenter.onGameCreated(game);
  }

  @Override
  public final void onError(int status, ErrorCode errorCode, String message)
  {
    // TooManyGames and ServiceTooManyGames map to their own app codes and messages, the second
    // tried only if the first call returns false. Other errors go to the base handler.
    if(!reportFailure(errorCode, ErrorCode.TooManyGames, com.meldelix.wfframework.appmodel.ErrorCode.TooManyGames, StringIds.tooManyGamesMessage) && !reportFailure(errorCode, ErrorCode.ServiceTooManyGames, com.meldelix.wfframework.appmodel.ErrorCode.TooManyGamesInvite, StringIds.tooManyGamesInviteMessage))
    {
      super.onError(status, errorCode, message);
    }
  }
}
