/*
 * Callback for a user lookup that leads to game creation: the first user found becomes the
 * opponent in a new contact-list game, created through the data store with the supplied response
 * callback. onData is unused, and onError maps UserNotFound to its own code and message.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.perf.Tracking;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;
import com.meldelix.wfframework.request.ThreadMode;

import java.util.List;

final class DefaultGameCenter$23 extends AppModelCallback
{
  final DefaultGameCenter gameCenter;
  final ResponseCallback responseCallback;

  DefaultGameCenter$23(DefaultGameCenter center, Context context, Callback callback, ResponseCallback onResponse)
  {
    super(context, callback);
    gameCenter = center;
    responseCallback = onResponse;
  }

  @Override
  public final void onSuccess(Object obj)
  {
    List list = (List)obj;
    // An empty result means no matching user, reported as UserNotFound.
    if(list.isEmpty())
    {
      // Returns here before any tracking or game creation takes place.
      reportFailure(ErrorCode.UserNotFound, ErrorCode.UserNotFound, com.meldelix.wfframework.appmodel.ErrorCode.UserNotFound, StringIds.userNotFoundMessage);
      return;
    }
    // Only the first match is used. The game source is dispatched for tracking before the create
    // call, which uses the tracking key for -1, no extra value, and a background thread that calls
    // back on the UI thread.
    User user = (User)list.get(0);
    ServiceLocator.getStorage().dispatchKeyValue(gameCenter.getContext(), Tracking.GAME_SOURCE_GROUP, Tracking.GAME_SOURCE_KEY, GameSource.CONTACT_LIST.toString());
    com.meldelix.wfframework.ServiceLocator.getDataStore().createGameWithOpponentId(gameCenter.getContext(), user.getId(), gameCenter.getTrackingKey(-1L), GameSource.CONTACT_LIST, null, responseCallback, ThreadMode.BackgroundThreadCallbackToUI);
  }

  @Override
  public final void onData(Object obj)
  {
  }

  @Override
  public final void onError(int status, ErrorCode errorCode, String message)
  {
    // Any error other than UserNotFound goes to the base handler.
    if(!reportFailure(errorCode, ErrorCode.UserNotFound, com.meldelix.wfframework.appmodel.ErrorCode.UserNotFound, StringIds.userNotFoundMessage))
    {
      super.onError(status, errorCode, message);
    }
  }
}
