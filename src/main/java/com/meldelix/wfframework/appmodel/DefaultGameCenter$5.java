/*
 * Callback for a user lookup that leads to game creation from a source the caller chooses.
 * onSuccess creates a game against the first user found, passing the stored source, the extra
 * value and a tracking key derived from defaultValue. onData is unused.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.perf.Tracking;
import com.meldelix.wfframework.request.ResponseCallback;
import com.meldelix.wfframework.request.ThreadMode;

import java.util.List;

final class DefaultGameCenter$5 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;
  final GameSource source;
  final long defaultValue;
  final String extra;
  final ResponseCallback responseCallback;

  DefaultGameCenter$5(DefaultGameCenter center, Context context, Callback callback, GameSource gameSource, long value, String extraValue, ResponseCallback onResponse)
  {
    super(context, callback);
    gameCenter = center;
    source = gameSource;
    defaultValue = value;
    extra = extraValue;
    responseCallback = onResponse;
  }

  @Override
  public final void onSuccess(Object obj)
  {
    List list = (List)obj;
    // An empty result reports UserNotFound straight to the callback, when one is set, and creates
    // nothing.
    if(list.size() == 0)
    {
      if(callback != null)
      {
        callback.onError(ErrorCode.UserNotFound, gameCenter.getContext().getString(StringIds.userNotFoundMessage));
      }
    }
    else
    {
      User user = (User)list.get(0);
      // The source is recorded for tracking before creation. Creation runs on a background thread,
      // and its reply is delivered to responseCallback on the UI thread.
      ServiceLocator.getStorage().dispatchKeyValue(gameCenter.getContext(), Tracking.GAME_SOURCE_GROUP, Tracking.GAME_SOURCE_KEY, source.toString());
      com.meldelix.wfframework.ServiceLocator.getDataStore().createGameWithOpponentId(gameCenter.getContext(), user.getId(), gameCenter.getTrackingKey(defaultValue), source, extra, responseCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
  }

  @Override
  public final void onData(Object obj)
  {
  }
}
