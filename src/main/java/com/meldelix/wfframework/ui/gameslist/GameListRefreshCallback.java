/*
 * Drives the game list through a Facebook connect lifecycle for one GameListFragment. onDismiss
 * shows the progress dialog, onSuccess records analytics and fetches the account through the main
 * model, and failure, readiness or the fetch's result all end in finishLoading, which runs pending
 * transactions, hides indicators and resets the header. suppressProgress turns off the progress
 * and error dialogs and switches the fetch call. UI work is posted to the fragment's list view, so
 * it runs on the UI thread in the order posted.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.User;

final class GameListRefreshCallback implements LifecycleCallback
{
	final GameListFragment fragment;
	
	/**
	 * When true, no progress or error dialog is shown, and onSuccess fetches by tag instead of by
	 * name.
	 */
	boolean suppressProgress = false;
	
	public GameListRefreshCallback(GameListFragment fragment, boolean suppressProgress)
	{
		this.fragment = fragment;
		this.suppressProgress = suppressProgress;
	}

	@Override
	public final void onDismiss()
	{
		if (!suppressProgress)
		{
			fragment.getListView().post(new Runnable()
			{
				@Override
				public final void run()
				{
					fragment.showDialog(GameListDialogType.Progress.ordinal());
				}
			});
		}
	}

	@Override
	public final void onSuccess()
	{
		fragment.getListView().post(new Runnable()
		{
			@Override
			public final void run()
			{
				// track the event
				ServiceLocator.getAnalytics().countEventTimed("flows", "fb_connect", "fb_cell", "login_finished", null, "1", null, true);
				ServiceLocator.getAnalytics().countEventTimed("flows", "fb_connect", "fb_cell", "login_finished", "existing_account", "1", null, true);

				if (suppressProgress)
				{
					com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByTag(ServiceLocator.getNetworking().getAccessToken(), callback);
				}
				else
					com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByName(ServiceLocator.getNetworking().getAccessToken(), callback);
			}
		});
	}

	/**
	 * Result of the fetch started in onSuccess; both outcomes end in finishLoading.
	 */
	public Callback<User> callback = new Callback<User>()
	{
		@Override
		public final void onSuccess(User user)
		{
			finishLoading();
		}

		@Override
		public final void onError(final ErrorCode errorCode, final String errorMessage)
		{
			if (!suppressProgress)
			{
				fragment.getListView().post(new Runnable()
				{
					@Override
					public final void run()
					{
						// A FacebookAlreadyAttached error becomes a merge request only while the
						// account-merge flag is enabled; any other error shows its message under
						// the connect error title.
						if (errorCode == ErrorCode.FacebookAlreadyAttached &&
							ServiceLocator.getEventBus().isEnabled("account-merge"))
						{
							// show the dialog
							fragment.showDialog(GameListDialogType.MergeRequest.ordinal());
						}
						else
						{
							fragment.showError(
								fragment.getStringResource(StringIds.facebook_connect_error_title),
								errorMessage);
						}
					}
				});
			}

			// Runs even when dialogs are suppressed; the error dialog was posted first, so it is
			// queued ahead of the progress dialog's dismissal.
			finishLoading();
		}
	};

	@Override
	public final void onFailure()
	{
		finishLoading();
	}

	@Override
	public final void onReady()
	{
		finishLoading();
	}

	/**
	 * The dismissal is posted to the same list view as the show in onDismiss, so a show queued
	 * earlier runs before it.
	 */
	final void finishLoading()
	{
		fragment.runPendingTransactions(true);

		fragment.hideRefreshingIndicator();

		// hide progress dialog
		fragment.getListView().post(new Runnable()
		{
			@Override
			public final void run()
			{
				if (!suppressProgress)
					fragment.dismissDialog(GameListDialogType.Progress.ordinal());

			}
		});

		fragment.gameListView.resetHeader();
	}
}
