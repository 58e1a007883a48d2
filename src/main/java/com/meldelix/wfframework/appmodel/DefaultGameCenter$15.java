/*
 * Callback that only passes the received game list to the caller's callback when one is set;
 * onData ignores the data, so nothing is stored here.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.model.GameList;

final class DefaultGameCenter$15 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;

  DefaultGameCenter$15(DefaultGameCenter center, Context context, Callback callback)
  {
    super(context, callback);
    gameCenter = center;
  }

  @Override
  public final void onSuccess(Object obj)
  {
    GameList gamelist = (GameList)obj;
    if(callback != null)
    {
      callback.onSuccess(gamelist);
    }
  }

  @Override
  public final void onData(Object obj)
  {
  }
}
