/*
 * Handles the server's reply to one submitted move. onSuccess records the response time and the
 * move counters. onData stores the returned move inside a config-store transaction, clears the
 * game's pending-submit entry, publishes a submitted topic and sends the next stored local move if
 * there is one. onError maps the request error to an app error code and a message, then either
 * resubmits a transient failure after a delay or publishes a move-error topic. The attempt number
 * goes with each resubmission, so each retry is one step further along.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.MoveErrorTopic;
import com.meldelix.wfframework.appmodel.topic.MoveTopic;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ThreadMode;

final class DefaultGameCenter$10 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;
  final Move move;
  /**
   * Zero for the first send; onError uses it to pick the delay and to stop retrying once it
   * reaches 3.
   */
  final int attempt;
  final long gameId;

  DefaultGameCenter$10(DefaultGameCenter center, Context context, Move submittedMove, int attemptNumber, long id)
  {
    super(context, null);
    gameCenter = center;
    move = submittedMove;
    attempt = attemptNumber;
    gameId = id;
  }

  @Override
  public final void onSuccess(Object obj)
  {
    ServiceLocator.getPreferences().endTiming();
    // Elapsed time is in whole seconds since the game center's shared requestStartTime, truncated
    // by integer division, so 2,500 ms reports "2".
    ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "moves_sent", "time_to_respond", null, null, String.valueOf((System.currentTimeMillis() - gameCenter.requestStartTime) / 1000L), null);
    ServiceLocator.getAnalytics().incrementCounter("moves_made");
    if(move.isTerminal())
    {
      ServiceLocator.getAnalytics().incrementCounter("games_resigned");
    }
  }

  @Override
  public final void onData(Object obj)
  {
    Move result = (Move)obj;
    if(result != null)
    {
      // A null result skips storing, but the pending entry is still cleared and the topic is still
      // published, carrying null.
      com.meldelix.wfframework.ServiceLocator.getConfigStore().runInTransaction(new DefaultGameCenter$10$1(this, result));
    }
    gameCenter.pendingSubmits.remove(Long.valueOf(move.getGameId()));
    EventBus.getInstance().publish(new MoveTopic("message-topic-move-submitted", result));
    synchronized(gameCenter.legacyListeners)
    {
      for(Object listener : gameCenter.legacyListeners)
      {
      }
    }
    // Checked after publishing, so a move stored locally while this one was in flight is sent
    // next, from a background thread.
    if(com.meldelix.wfframework.ServiceLocator.getConfigStore().hasMove(move.getGameId()))
    {
      gameCenter.submitLocalMove(move.getGameId(), ThreadMode.BackgroundThread);
    }
  }

  @Override
  public final void onError(int status, ErrorCode errorCode, String message)
  {
    boolean retry = false;
    gameCenter.pendingSubmits.remove(Long.valueOf(move.getGameId()));
    com.meldelix.wfframework.appmodel.ErrorCode error;
    String text;
    if(errorCode == ErrorCode.NoConnection)
    {
      error = com.meldelix.wfframework.appmodel.ErrorCode.NoConnection;
      text = context.getString(StringIds.noConnectionMessage);
      retry = true;
    }
    else if(errorCode == ErrorCode.InternalServerError)
    {
      error = com.meldelix.wfframework.appmodel.ErrorCode.UnknownServerFailure;
      text = context.getString(StringIds.serverFailureMessage);
      retry = true;
    }
    else if(errorCode == ErrorCode.TimedOut)
    {
      error = com.meldelix.wfframework.appmodel.ErrorCode.TimedOut;
      text = context.getString(StringIds.timedOutMessage);
      retry = true;
    }
    else if(errorCode == ErrorCode.UnauthorizedAccess)
    {
      error = com.meldelix.wfframework.appmodel.ErrorCode.UnauthorizedAccess;
      text = context.getString(StringIds.unauthorizedMessage);
      retry = true;
    }
    else if(errorCode == ErrorCode.InvalidMove)
    {
      error = com.meldelix.wfframework.appmodel.ErrorCode.InvalidMove;
      text = context.getString(StringIds.invalidMoveMessage);
      // Invalid and unrecognised errors are not retried; instead the store updates the move's
      // status by game id and move index.
      com.meldelix.wfframework.ServiceLocator.getConfigStore().setMoveStatus(move.getGameId(), move.getIndex());
    }
    else
    {
      error = com.meldelix.wfframework.appmodel.ErrorCode.UnexpectedFailure;
      text = context.getString(StringIds.unexpectedFailureMessage);
      com.meldelix.wfframework.ServiceLocator.getConfigStore().setMoveStatus(move.getGameId(), move.getIndex());
    }
    // transient failures are retried up to three times with a growing delay
    if(retry && attempt < 3)
    {
      try
      {
        // The delay grows with the attempt: attempt 0 waits 5 s, 1 waits 10 s and 2 waits 15 s.
        // The sleep blocks whichever thread delivered this error.
        if(attempt == 0)
        {
          Thread.sleep(5000L);
        }
        else if(attempt == 1)
        {
          Thread.sleep(10000L);
        }
        else if(attempt == 2)
        {
          Thread.sleep(15000L);
        }
      }
      catch(InterruptedException interrupted)
      {
        // An interrupted wait is only logged; the resubmission below still happens.
        Log.w("WFDefaultGameCenter", "Exception while delaying for retry");
      }
      // Resubmits on the current thread with attempt + 1, using the gameId field. For example, a
      // TimedOut at attempt 2 sleeps 15 s and sends attempt 3, and a failure of that attempt
      // reaches the error branch.
      gameCenter.doSubmitMove(gameId, ThreadMode.CurrentThread, move, attempt + 1);
    }
    else
    {
      // Reached for non-retryable errors, and for retryable ones once attempt 3 fails, carrying
      // the mapped error code and the localized text.
      EventBus.getInstance().publish(new MoveErrorTopic(move, error, text));
      synchronized(gameCenter.legacyListeners)
      {
        for(Object listener : gameCenter.legacyListeners)
        {
        }
      }
    }
  }
}
