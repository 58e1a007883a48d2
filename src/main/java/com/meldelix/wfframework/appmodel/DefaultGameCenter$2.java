/*
 * Callback for creating a random-opponent game. onData tags the new game's id with the RANDOM
 * source setting and hands the game to the game center. onSuccess records the creation time and
 * passes the game on. onError gives two too-many-games codes their own messages.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.request.ErrorCode;

final class DefaultGameCenter$2 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;
  final long startTime;

  DefaultGameCenter$2(DefaultGameCenter center, Context context, Callback callback, long started)
  {
    super(context, callback);
    gameCenter = center;
    startTime = started;
  }

  @Override
  public final void onSuccess(Object obj)
  {
    Game game = (Game)obj;
    // Milliseconds since the request began: a start at 1000 and a finish at 3500 gives "2500". The
    // caller's callback must be non-null here.
    long elapsed = System.currentTimeMillis() - startTime;
    ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "random_game", "time_to_create", "turnaround_similar", null, Long.toString(elapsed), null);
    callback.onSuccess(game);
  }

  @Override
  public final void onData(Object obj)
  {
    Game game = (Game)obj;
    com.meldelix.wfframework.ServiceLocator.getSessionModel().storeSetting(String.valueOf(game.getId()), GameSource.RANDOM.getKey());
    gameCenter.onGameCreated(game);
  }

  @Override
  public final void onError(int status, ErrorCode errorCode, String message)
  {
    // The second check runs only if the first returns false; an error that neither call handles
    // goes to the base handling.
    if(!reportFailure(errorCode, ErrorCode.TooManyGames, com.meldelix.wfframework.appmodel.ErrorCode.TooManyGames, StringIds.tooManyGamesMessage) && !reportFailure(errorCode, ErrorCode.ServiceTooManyGames, com.meldelix.wfframework.appmodel.ErrorCode.TooManyGamesInvite, StringIds.tooManyGamesInviteMessage))
    {
      super.onError(status, errorCode, message);
    }
  }
}
