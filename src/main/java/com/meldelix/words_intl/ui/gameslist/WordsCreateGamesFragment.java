/*
 * Game creation screen fragment that extends the framework's CreateGamesFragment. It feeds
 * WordsCreateGamesView as both availability source and prompt listener, answers lonely-UX queries
 * from LonelyUxManager, and builds the game-creation-limit dialogs. Dialogs are opened through
 * showDialog with a GameListItemType ordinal; createDialog builds the ones handled here,
 * onPositiveClick and onNegativeClick log their choices, and every other id passes to the base
 * class. The purchase callback and prompt handling end either in such dialogs or in calls on the
 * presenter, which must implement ExtendedGamesListActions.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.StoreVariant;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.NewFeatureManager;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.model.EngagementLevel;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.PlayerTarget;
import com.meldelix.wfframework.model.PromoLayout;
import com.meldelix.wfframework.ui.base.DialogRegistrar;
import com.meldelix.wfframework.ui.gameslist.CreateGamesFragment;
import com.meldelix.wfframework.ui.gameslist.CreateGamesView;
import com.meldelix.wfframework.ui.gameslist.GameListItemType;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.StoreConfig;
import com.meldelix.words_intl.data2.FriendSuggestionItem;
import com.meldelix.words_intl.perf.PerfSessionIds;
import com.meldelix.words_intl.suggestions.WordsAppConfig;
import com.meldelix.words_intl.ui.smsinvite.InviteManager;
import com.meldelix.words_intl.ui.smsinvite.SMSInviteActivity;

import java.util.List;

public class WordsCreateGamesFragment extends CreateGamesFragment implements GamesListAvailability, GamesListPromptActions, LonelyUxListener {
	/**
	 * Shows the GCLIncreaseError dialog; used when the purchase callback reports an error.
	 */
	private void handlePurchaseError() {
		showDialog(GameListItemType.GCLIncreaseError.ordinal());
	}

	@Override
	protected final DialogRegistrar getHost() {
		// The presenter is cast, so a presenter that is not an ExtendedGamesListActions throws
		// ClassCastException here.
		return (ExtendedGamesListActions)super.getPresenter();
	}

	private Callback<PromoLayout> purchaseCallback = new Callback<PromoLayout>() {
		@Override
		public void onSuccess(PromoLayout result) {
			// On success a performance session event is dispatched, then the result dialog is
			// posted to the fragment's view so it is shown from the UI queue; getView must be
			// non-null at that moment.
			ServiceLocator.getStorage().dispatchEvent(getSafeContext(), PerfSessionIds.iapPurchaseSession);
			final boolean purchased = true;
			getView().post(new Runnable() {
				@Override
				public void run() {
					if (!purchased) {
						handlePurchaseError();
					} else {
						showDialog(GameListItemType.GCLIncreaseSuccess.ordinal());
					}
				}
			});
		}

		@Override
		public void onError(ErrorCode code, String message) {
			handlePurchaseError();
		}
	};
	 
	private LonelyUxManager lonelyUxManager = LonelyUxManager.getInstance(getSafeContext(), null);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The layout must contain a WordsCreateGamesView with id createGamesView; it is wired to
		// this fragment and its options are built before the view is returned.
		WordsCreateGamesView createGamesView = (WordsCreateGamesView)view.findViewById(R.id.createGamesView);
		createGamesView.setDataSource((GamesListAvailability)this);
		createGamesView.setListener((GamesListPromptActions)this);
		createGamesView.refreshOptions();

		//Reset the shown time on find_someone_new
		NewFeatureManager.getInstance().resetShown("find_someone_new");

		return view;
	}
	
	@Override
	public final int getLayoutId() {
		return R.layout.wwf_create_games_fragment;
	}
	
	@Override
	protected void onCreateComplete() {
		//random search not started? start now
		if (InviteManager.getInstance().shouldShowRandomSearch()) {
			Intent inviteIntent = new Intent(getSafeContext(), SMSInviteActivity.class);
			inviteIntent.putExtra ("israndom", true);
			getActivity().startActivity(inviteIntent);
		}
	}
	@Override
	public boolean isTosAccepted() {
		// True only when friend suggestions are on in either the client config or the app config
		// and a current user exists.
		return (ClientConfig.isSuggestedFriendsEnabled() || WordsAppConfig.isSocialSuggestionsEnabled())  && getCurrentUser() != null ;
	}

	@Override
	public boolean isLoggedIn() {

		// False for exactly one store variant and true for all others.
		return (StoreConfig.defaultStore != StoreVariant.NookShop);
	}

	@Override
	public DialogFragment createDialog(int id) {
		DialogFragment result = null;
		// Ids are GameListItemType ordinals and must match what showDialog was given. The limit
		// offer's analytics carry the minimum version and the active game count as strings, so 4
		// active games are sent as "4".
		if (id == GameListItemType.OfferGCLIncrease.ordinal()) {
			//fire analytics
			ServiceLocator.getAnalytics().countEventDetailed("flows",
					"game_creation_limit",
					"purchase_decision",
					"viewed",
					"game_creation_surfacing",
					WordsAppConfig.getMinimumVersion() + "",
					com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findActiveGames().size() + "",
					null,
					true);

			String message = getResources().getString(R.string.error_code_too_many_games);

			WordsAppConfig.isSocialFeatureOff();
			Log.e("WordsCreateGamesFragment", "Store is unavailable - cannot increase GCL for fee");

			//title
			String title = getStringResource(R.string.txt_gcl_too_many_games_title);

			//message
			message += "\n"; //add some padding after text

			boolean cancelable = true;

			//button texts
			String later = getStringResource(R.string.txt_later);
			String yes = getStringResource(R.string.txt_yes);

			// The limit offer is cancelable and gets two buttons, while the success and error
			// dialogs below are not cancelable and show only OK.
			result = UiHelper.showAlertDialog(id, title, message, cancelable, later, yes);
		} else if (id == GameListItemType.GCLIncreaseSuccess.ordinal()) {
			//purchased successfully
			String title = getStringResource(R.string.txt_gcl_dialog_title_purchased);
			String message = getStringResource(R.string.txt_gcl_dialog_body_purchased);
			boolean cancelable = false;
			String negative = null;
			String positive = getStringResource(R.string.btn_ok);

			result = UiHelper.showAlertDialog(id, title, message, cancelable, negative, positive);
		} else if (id == GameListItemType.GCLIncreaseError.ordinal()) {
			//error purchasing
			String title = getStringResource(R.string.txt_gcl_dialog_title_purchase_error);
			String message = getStringResource(R.string.txt_gcl_dialog_body_purchase_error);
			boolean cancelable = false;
			String negative = null;
			String positive = getStringResource(R.string.btn_ok);

			result = UiHelper.showAlertDialog(id, title, message, cancelable, negative, positive);
		} else {
			result = super.createDialog(id);
		}

		return result;
	}

	@Override
	public void onNegativeClick(int id) {
		// For the limit offer only an analytics event is counted here; every other id is left to
		// the base class.
		if (id == GameListItemType.OfferGCLIncrease.ordinal()) {
			//fire analytics
			ServiceLocator.getAnalytics().countEventDetailed("flows",
					"game_creation_limit",
					"purchase_decision",
					"yes_ok_clicked",
					"game_creation_surfacing",
					WordsAppConfig.getMinimumVersion() + "",
					com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findActiveGames().size() + "",
					null,
					true);

			WordsAppConfig.isTournamentBannerOff();
			WordsAppConfig.isSuggestionsDisabledLegacy();
			WordsAppConfig.isSocialFeatureOff();
		} else {
			super.onNegativeClick(id);
		}
	}

	@Override
	public void onPositiveClick(int id) {
		// Same split as onNegativeClick: the limit offer counts its own event, and other ids reach
		// the base handler.
		if (id == GameListItemType.OfferGCLIncrease.ordinal()) {
			//fire analytics
			ServiceLocator.getAnalytics().countEventDetailed("flows",
					"game_creation_limit",
					"purchase_decision",
					"later_clicked",
					"game_creation_surfacing",
					WordsAppConfig.getMinimumVersion() + "",
					com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().findActiveGames().size() + "",
					null,
					true);
		} else {
			super.onPositiveClick(id);
		}
	}

	@Override
	public boolean isAvailable() {
		// Availability mirrors whether the component registry is enabled.
		return ComponentLocator.getRegistry().isEnabled();
	}

	@Override
	public void onPromptShown() {
		// Three outcomes: without network the NoNetwork dialog is shown; with network but no
		// connection a login-start event is counted and this fragment is attached with
		// fbConnectListener for the result; with a connection the find-someone flow opens.
		// Presenter calls are skipped when there is no presenter, and the sound plays in every
		// case.
		if(FileUtils2.isNetworkAvailable(getSafeContext())) {
			if(ServiceLocator.getNetworking().isConnected()) {
				if ((ExtendedGamesListActions)super.getPresenter() != null) {
					((ExtendedGamesListActions)super.getPresenter()).showFindSomeone();
				}
			} else {
				//Fire Analytics
				ServiceLocator.getAnalytics().countEvent("flows", "fb_connect", "create_game_screen",
						"login_started", null, "1", null);

				if ((ExtendedGamesListActions)super.getPresenter() != null) {
					((ExtendedGamesListActions)super.getPresenter()).attachFragmentWithCallback(this, fbConnectListener);
				}
			}
		} else {
			showDialog(GameListItemType.NoNetwork.ordinal());
		}

		ServiceLocator.getLedger().playSound(906);
	}

	/**
	 * The tablet view reports the Facebook connection state after its layout; the options list is
	 * rebuilt so the Facebook rows match it.
	 */
	@Override
	public void onConnected() {
		gamesView.refreshOptions();
	}

	@Override
	public void onDisconnected() {
		gamesView.refreshOptions();
	}

	@Override
	public void onPromptDismissed() {
		notifyGameCreated();
	}
	
	@Override
	public void onFacebookFriendSelected(CreateGamesView view) {
		// Analytics depend on the current selection's type: a friend suggestion reports its ztrack
		// value, and a player target reports last_played_old_suggested for high engagement,
		// needs_games for low, and an empty string otherwise. Any other type counts nothing, and
		// the base handler runs afterwards in every case.
		if (currentGame instanceof FriendSuggestionItem) {
			FriendSuggestionItem item = (FriendSuggestionItem)currentGame;
			ServiceLocator.getAnalytics().countEvent("suggested_friends_v2", "selected", "create_a_game", item.getZtrack(), null, null, null);
		}
		else if (currentGame instanceof PlayerTarget) {
			PlayerTarget target = (PlayerTarget)currentGame;
			String details = "";
			if (target.getSegment() == EngagementLevel.HighEngagement) {
				details = "last_played_old_suggested";
			}
			else if (target.getSegment() == EngagementLevel.LowEngagement) {
				details = "needs_games";
			}
			
			ServiceLocator.getAnalytics().countEvent("suggested_friends_v2", "selected", "create_a_game", details, null, null, null);
		}
		
		super.onFacebookFriendSelected(view);
	}
	
	@Override
	protected boolean shouldSkipError()
	{
		if (WordsAppConfig.isTrophyBoardOff())
			return false;
		else
			return false;
	}

	//Lonely ux interface methods
	
	
	@Override
	public boolean isNotificationsEnabled() {
		// Counts drive two switches: notifications need at least one and game creation at least
		// two, so a count of 1 enables notifications but not game creation.
		return (lonelyUxManager.getCount() > 0);
	}


	@Override
	public boolean isCreateGameEnabled() {
		return (lonelyUxManager.getCount() > 1);
	}

	@Override
	public List<GameSummary> getFriends() {
		// Friends and the game maximum are read from the manager's variants on every call and are
		// not stored here.
		return lonelyUxManager.getVariants();
	}

	@Override
	public int getMaxGames() {
		return lonelyUxManager.getVariantCount();
	}

	/**
	 * Options are rebuilt through gamesView's message queue rather than inside this callback,
	 * whichever thread delivered the change.
	 */
	@Override
	public void onVariantsChanged() {
		//on the View thread
		gamesView.post(new Runnable() {
			@Override
			public void run() {
				gamesView.refreshOptions();
			}
		});
	}

}
