/*
 * Runnable that reports an invalid-opponent error with its localized message to the given
 * callback. The callback is called without a null check, so it must be set.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.StringIds;

final class DefaultGameCenter$19 implements Runnable
{
  final DefaultGameCenter gameCenter;
  final Callback callback;

  DefaultGameCenter$19(DefaultGameCenter center, Callback listener)
  {
    gameCenter = center;
    callback = listener;
  }

  @Override
  public final void run()
  {
    callback.onError(ErrorCode.InvalidOpponent, gameCenter.getContext().getString(StringIds.invalidOpponentMessage));
  }
}
