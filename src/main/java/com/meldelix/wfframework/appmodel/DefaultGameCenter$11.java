package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.request.ThreadMode;

/**
 * Stores one move as the session's own player with the fixed arguments below. Because refresh is
 * always true here, it is always sent afterwards on this thread.
 */
final class DefaultGameCenter$11 extends Thread
{
  final DefaultGameCenter gameCenter;
  final long gameId;
  final boolean refresh;

  DefaultGameCenter$11(DefaultGameCenter center, long id)
  {
    super();
    gameCenter = center;
    gameId = id;
    refresh = true;
  }

  @Override
  public final void run()
  {
    gameCenter.applyMove(gameId, DefaultGameCenter.currentUser().getId(), 1, 97, 0, 0, 0, 0, "", 0, null);
    if(refresh)
    {
      gameCenter.submitLocalMove(gameId, ThreadMode.CurrentThread);
    }
  }
}
