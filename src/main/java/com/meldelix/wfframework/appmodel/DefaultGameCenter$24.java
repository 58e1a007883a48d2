/*
 * Runnable that reports a random game already pending, with its localized message, to the given
 * callback. The callback is called without a null check.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.StringIds;

final class DefaultGameCenter$24 implements Runnable
{
  final DefaultGameCenter gameCenter;
  final Callback callback;

  DefaultGameCenter$24(DefaultGameCenter center, Callback listener)
  {
    gameCenter = center;
    callback = listener;
  }

  @Override
  public final void run()
  {
    callback.onError(ErrorCode.RandomGameAlreadyPending, gameCenter.getContext().getString(StringIds.randomGamePendingMessage));
  }
}
