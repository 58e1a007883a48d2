/*
 * Base for managers that need an application Context and a way to fetch the current user's data.
 * init must run before getContext or requestTurn is used, because the context field stays null
 * until then.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.wfframework.model.UserData;
import com.meldelix.wfframework.request.ThreadMode;

public class BaseManager
{
	private Context context;

	protected final Context getContext() { return this.context; }

	/**
	 * True when the config store has a current user; requestTurn refuses to fetch otherwise.
	 */
	protected boolean isSyncing2() {
		return ServiceLocator.getConfigStore().hasCurrentUser();
	}

	protected final void requestTurn(final Callback<UserData> callback, ThreadMode threadMode)
	{
		if (!isSyncing2())
		{
			// The missing-user error is posted to the main looper so the callback runs on the main
			// thread rather than inside the caller's stack; a null callback is skipped.
			Handler localHandler = new Handler(Looper.getMainLooper());
			localHandler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					if (callback != null) {
						callback.onError(ErrorCode.UnknownServerFailure, "A current user is required");
					}
				}
			});
			return;
		}
		ServiceLocator.getDataStore().getUserData(context, new AppModelCallback(context, callback)
		{
			@Override
			public final void onSuccess(Object obj)
			{
				UserData localUserData = (UserData)obj;
				if (this.callback != null) {
					this.callback.onSuccess(localUserData);
				}
			}

			@Override
			public final void onData(Object obj)
			{
				UserData localUserData = (UserData)obj;
				// Each data delivery is cached in the config store, stats through updateUserStats
				// and the inventory through saveOpponents, separately from onSuccess forwarding
				// the result.
				ServiceLocator.getConfigStore().updateUserStats(localUserData.getXp(), localUserData.getLevel(), localUserData.getCoin(), localUserData.getExtendedData(), localUserData.getExtraData());
				ServiceLocator.getConfigStore().saveOpponents(localUserData.getInventory());
			}
		}, threadMode);
	}
	
	public void init(Context paramContext)
	{
		// Keeping the application context rather than the one passed in avoids holding an activity
		// alive.
		this.context = paramContext.getApplicationContext();
	}
}
