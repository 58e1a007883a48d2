/*
 * Callback for a per-game inventory request. onData saves the returned list to the config store
 * under the game id, and onSuccess passes the same list to the caller's callback when one is set.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import android.content.Context;


import java.util.List;

final class DefaultGameCenter$13 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;
  final long gameId;

  DefaultGameCenter$13(DefaultGameCenter center, Context context, Callback callback, long id)
  {
    super(context, callback);
    gameCenter = center;
    gameId = id;
  }

  @Override
  public final void onSuccess(Object obj)
  {
    List list = (List)obj;
    if(callback != null)
    {
      callback.onSuccess(list);
    }
  }

  @Override
  public final void onData(Object obj)
  {
    List list = (List)obj;
    ServiceLocator.getConfigStore().saveInventory(list, gameId);
  }
}
