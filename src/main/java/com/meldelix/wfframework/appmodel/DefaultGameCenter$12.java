/*
 * Background thread that stores a move with code 99 for the game and then sends the stored local
 * moves on the same thread.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.request.ThreadMode;

/**
 * Resigns (acceptInvite): stores a resign move (99) after the last stored move, then always submits it on this thread.
 */
final class DefaultGameCenter$12 extends Thread
{
  final DefaultGameCenter gameCenter;
  final long gameId;
  final boolean refresh;

  DefaultGameCenter$12(DefaultGameCenter center, long id)
  {
    super();
    gameCenter = center;
    gameId = id;
    refresh = true;
  }

  @Override
  public final void run()
  {
    Game game = ServiceLocator.getConfigStore().getGameById(gameId);
    long playerId = DefaultGameCenter.currentUser().getId();
    // Normally the current user makes the move. When the game is auto-move and it is the
    // opponent's turn, the move is credited to the opponent instead.
    if(game.isAutoMove() && game.isTheirTurn())
    {
      playerId = game.getOpponentId();
    }
    // The index follows the last stored move, or is 0 when there is none; a last index of 4 gives
    // 5.
    Move move = ServiceLocator.getConfigStore().getLastMove(gameId);
    int index = 0;
    if(move != null)
    {
      index = move.getIndex() + 1;
    }
    gameCenter.applyMove(gameId, playerId, index, 99, 0, 0, 0, 0, "", 0, null);
    if(refresh)
    {
      gameCenter.submitLocalMove(gameId, ThreadMode.CurrentThread);
    }
  }
}
