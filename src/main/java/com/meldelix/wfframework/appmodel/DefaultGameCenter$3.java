/*
 * Callback for creating a pass-and-play game. onData stores the PASS_AND_PLAY key as a setting
 * under the new game's id and passes the game to the game center. onSuccess passes the game to the
 * callback, which must be non-null.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import android.content.Context;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.request.ErrorCode;

final class DefaultGameCenter$3 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;

  DefaultGameCenter$3(DefaultGameCenter center, Context context, Callback callback)
  {
    super(context, callback);
    gameCenter = center;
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
    ServiceLocator.getSessionModel().storeSetting(String.valueOf(game.getId()), GameSource.PASS_AND_PLAY.getKey());
    gameCenter.onGameCreated(game);
  }

  @Override
  public final void onError(int status, ErrorCode errorCode, String message)
  {
    // The too-many-games checks run in order, the second only if the first call returns false.
    // Unhandled errors fall back to the base handling.
    if(!reportFailure(errorCode, ErrorCode.TooManyGames, com.meldelix.wfframework.appmodel.ErrorCode.TooManyGames, StringIds.tooManyGamesMessage) && !reportFailure(errorCode, ErrorCode.ServiceTooManyGames, com.meldelix.wfframework.appmodel.ErrorCode.TooManyGamesInvite, StringIds.tooManyGamesInviteMessage))
    {
      super.onError(status, errorCode, message);
    }
  }
}
