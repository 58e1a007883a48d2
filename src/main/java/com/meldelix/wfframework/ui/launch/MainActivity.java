/*
 * Runs the app's launch screen and, in pane mode, stays as the host for a navigation pane, a chat
 * pane and a display pane. Pane mode needs both a navigation container in the layout and a tablet
 * result from WFApplication.isTablet; without either, onCreate sends the user to the chat or login
 * activity and finishes. In pane mode the many screen interfaces mostly do one of two things: push
 * a fragment into the navigation pane with pushNavigationFragment, or go back with
 * popNavigationAndReset. Two DialogHostFragment stacks mirror what each pane shows, and the names
 * on back stack entries tell onBackPressed which stack to pop. Dialog results are sent on by
 * integer tag through four listener maps, and activity results are sent on by request code.
 */
package com.meldelix.wfframework.ui.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.base.BaseActivity;
import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.FeatureFlags;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.PromoAction;
import com.meldelix.wfframework.network.requests.ServiceRequest;
import com.meldelix.wfframework.ui.base.ActivityCallback;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.DialogRegistrar;
import com.meldelix.wfframework.ui.base.InputDialogListener;
import com.meldelix.wfframework.ui.chat.ChatFragment;
import com.meldelix.wfframework.ui.chat.ChatScreen;
import com.meldelix.wfframework.ui.dialog.CustomServerDialogListener;
import com.meldelix.wfframework.ui.dialog.ProgressDialogListener;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.wfframework.ui.dialog.WFCustomServerDialogFragment;
import com.meldelix.wfframework.ui.facebook.FacebookContactsCallback;
import com.meldelix.wfframework.ui.facebook.FacebookContactsFragment;
import com.meldelix.wfframework.ui.facebook.FacebookContactsView2;
import com.meldelix.wfframework.ui.facebook.GWFRenameFragment;
import com.meldelix.wfframework.ui.game.BaseGameFragment;
import com.meldelix.wfframework.ui.game.GameNavigator;
import com.meldelix.wfframework.ui.gameslist.ContactListFragment;
import com.meldelix.wfframework.ui.gameslist.ContactPickerListener;
import com.meldelix.wfframework.ui.gameslist.CreateGamesFragment;
import com.meldelix.wfframework.ui.gameslist.CreateGamesPresenter;
import com.meldelix.wfframework.ui.gameslist.GameListActivity;
import com.meldelix.wfframework.ui.gameslist.GameListFragment;
import com.meldelix.wfframework.ui.gameslist.GameListView2;
import com.meldelix.wfframework.ui.gameslist.LapsedUserActivity;
import com.meldelix.wfframework.ui.gameslist.NewInstallUXActivity;
import com.meldelix.wfframework.ui.gameslist.NewInstallUXGWFActivity;
import com.meldelix.wfframework.ui.gameslist.SearchUserFragment;
import com.meldelix.wfframework.ui.gameslist.SearchUserListener;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.login.BaseLoginFragment;
import com.meldelix.wfframework.ui.login.LoginScreenListener;
import com.meldelix.wfframework.ui.login.LoginView;
import com.meldelix.wfframework.ui.login.UserLoginFragment;
import com.meldelix.wfframework.ui.settings.SettingsHost;
import com.meldelix.wfframework.ui.settings.SettingsRefreshable;
import com.meldelix.wfframework.ui.settings.SettingsScreenListener;
import com.meldelix.wfframework.ui.settings.SettingsView2;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Fragments and dialogs reach this activity through the interfaces listed here, so it must stay
 * the host of those fragments. Each callback either changes the panes, opens an external intent or
 * starts a child activity whose result comes back through onActivityResult.
 */
public class MainActivity
		extends BaseActivity
		implements ActivityCallback,
		           ChatScreen,
		           DialogRegistrar,
		           com.meldelix.wfframework.ui.dialog.AlertDialogListener,
		           CustomServerDialogListener,
		           com.meldelix.wfframework.ui.dialog.InputDialogListener,
		           ProgressDialogListener,
		           FacebookContactsCallback,
		           FacebookContactsView2,
		           GameNavigator,
		           SearchUserListener,
		           ContactPickerListener,
		           CreateGamesPresenter,
				   GameListView2,
				   LoginView,
				   LoginScreenListener,
				   SettingsScreenListener,
				   SettingsHost,
		           SettingsView2,
		           SettingsRefreshable {

	private static final String TAG = MainActivity.class.getName();

	// most recent screen which requested a result
	private DialogHostFragment loginFragment;
	/**
	 * Set by detachFragment or setCreateGamesFragment before the search screen is pushed.
	 * onSearchCancelled and onUserFound use it to hand the search outcome back, and only when it
	 * is a CreateGamesFragment.
	 */
	private DialogHostFragment createGamesFragment;
	/**
	 * Set by hideContacts when the rename screen is pushed. hideProgress3 and onDone mark it for
	 * reload once that screen is popped.
	 */
	private DialogHostFragment facebookContactsFragment;
	/**
	 * Set by startFragmentTransition. An activity result with request code 32665 is passed to it
	 * by its concrete type; any other type gets nothing.
	 */
	private DialogHostFragment resultFragment;

	/**
	 * Set in setupFragments, recovered from the display container after a rotation, or replaced in
	 * showGameFragment and resetToGameFragment when it is null.
	 */
	private BaseGameFragment gameFragment;
	/**
	 * Assigned only in pane mode. showGameFragment calls loadChat on it without a null check, so
	 * it must be set before any callback that shows the game pane.
	 */
	private ChatFragment chatFragment;
	/**
	 * Package-visible so the same-package code can reach the navigation pane's list. The
	 * onActivityResult branches for codes 1009 to 1015 dereference it directly.
	 */
	GameListFragment gameListFragment;

	// callbacks for various screens
	private Map<Integer, com.meldelix.wfframework.ui.base.ProgressDialogListener> gameCallbacks = new HashMap<Integer, com.meldelix.wfframework.ui.base.ProgressDialogListener>();
	/**
	 * Each map holds at most one listener per tag, so registering a second listener under the same
	 * tag replaces the first. Delivering a result removes the entry, which means each registration
	 * fires at most once.
	 */
	private Map<Integer, InputDialogListener> listCallbacks = new HashMap<Integer, InputDialogListener>();
	/**
	 * Filled by registerAlertListener and drained by onOkClicked and onCancelClicked.
	 */
	private Map<Integer, AlertDialogListener> alertCallbacks = new HashMap<Integer, AlertDialogListener>();
	/**
	 * Filled by registerCustomServerListener and drained by onServerOptionSelected, keyed by the
	 * dialog's dialogId.
	 */
	private Map<Integer, CustomServerDialogListener> dialogCallbacks = new HashMap<Integer, CustomServerDialogListener>();

	/**
	 * Mirrors the fragments pushed into the navigation container, newest on top. popStack uses it
	 * to bring back the previous screen after a pop.
	 */
	private Stack<DialogHostFragment> navigationStack = new Stack<DialogHostFragment>();
	/**
	 * Holds the display pane's current fragment. setDisplayFragment always clears it first, so it
	 * never holds more than one entry.
	 */
	private Stack<DialogHostFragment> displayStack = new Stack<DialogHostFragment>();

	/**
	 * Chooses the orientation, inflates the layout and reports launch analytics. It then either
	 * builds the panes or forwards to another activity and finishes. The branches depend on
	 * whether fragments already exist in the display container, which is how a recreated activity
	 * is told apart from a fresh start.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// localeReceiver is a field initialised during construction, so it already exists here.
		// onDestroy unregisters it, which keeps the register and unregister calls paired.
		registerReceiver(localeReceiver, new IntentFilter(ServiceRequest.getDeauthorizedAction(getApplicationContext())));

		// The size bits are masked out of screenLayout before comparing, so only extra-large
		// screens get sensor landscape and mark WFServiceLocator as a tablet. Every other size is
		// locked to portrait.
		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			com.meldelix.wfframework.ServiceLocator.setTablet(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// set the content view to the chosen layout for this activity
		this.setContentView(getLayoutResId());

		// start the session analytics
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser() != null ? com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getUserId() : ServiceLocator.getAnalytics().getClientId()), "device_launch", ServiceLocator.getReporter().getVersionName(),
			Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this, true), false);

		// A null container means the layout has no navigation pane. That sends control to the else
		// branch, which never builds fragments.
		FrameLayout frameLayout = (FrameLayout) this.findViewById(ViewIds.navigationContainer);
		if (frameLayout != null && WFApplication.isTablet(this)) {

			// A fragment already in the display container means the FragmentManager restored
			// state, for example after a rotation. In that case only the fields are re-linked.
			Fragment displayCandidate = getSupportFragmentManager().findFragmentById(ViewIds.displayContainer);
			if (displayCandidate == null) {
				// Hook for subclasses, empty here. It runs only on a fresh start, before the login
				// check.
				onSessionStart();

				// only do an initial login if we are actually logged in
				if (com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser()) {

					// start the session analytics
					ServiceLocator.getAnalytics().trackAssociation(String.valueOf(com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getUserId()), "device_session", ServiceLocator.getReporter().getVersionName(),
						Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this, true), false);
					ServiceLocator.getAnalytics().trackAssociation(String.valueOf(com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getUserId()), "device_start", ServiceLocator.getReporter().getVersionName(),
						Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this, true), false);

					// Must come before skipMainMenu is used, because both branches below
					// dereference gameListFragment.
					setupFragments();

					// && binds tighter than ||, so this reads (logging disabled and startup done)
					// or a special deep link. For example, with logging enabled and a special deep
					// link it is still true, and the splash is skipped.
					boolean skipMainMenu = !FeatureFlags.loggingEnabled
						&& ((WFApplication) this.getApplication()).isStartupDone()
						|| GameListFragment.isDeepLinkSpecial(getIntent());

					if (skipMainMenu) {
						gameListFragment.markLoaded();
					} else {
						// The splash shows only when a logo resource is configured; otherwise the
						// list is marked loaded at once.
						if (ResourceValues.getInstance().hasValue(AppImages.AppSplashScreenLogo)) {
							ImageView logoView = (ImageView) this.findViewById(ViewIds.splashLogo);
							UiHelper.setImageFromResource(this, logoView, AppImages.AppSplashScreenLogo);
							logoView.setAdjustViewBounds(true);

							final RelativeLayout splashLayout = (RelativeLayout) this.findViewById(ViewIds.splashLayout);
							if (splashLayout != null) {
								UiHelper.setBackgroundFromResource(this, splashLayout, AppImages.AppSplashBackgroundTiled);

								final View splashView = (View) findViewById(ViewIds.mainContent);
								if (splashView != null) {
									// The user's sound setting is saved and then forced off while
									// the splash is visible. The delayed runnable writes the saved
									// value back.
									final boolean enableSounds = ServiceLocator.getReporter()
										.getBoolean("enable_sounds", true);
									ServiceLocator.getReporter().putBoolean("enable_sounds", false);
									splashView.setVisibility(View.INVISIBLE);
									splashLayout.setVisibility(View.VISIBLE);
									// Without a chosen language, the runnable is never posted.
									// Restoring enable_sounds and swapping the views back is then
									// left to onSplashFinished.
									if (WFApplication.getInstance().getCurrentLanguage() != null) {
										// After 2000 ms the runnable restores sounds, shows the
										// main content, hides the splash and tells the list it
										// changed.
										splashLayout.postDelayed(new Runnable() {
											@Override
											public void run() {
												ServiceLocator.getReporter().putBoolean("enable_sounds", enableSounds);
												splashView.setVisibility(View.VISIBLE);
												splashLayout.setVisibility(View.GONE);
												gameListFragment.onListChanged();
											}
										}, 2000);
									} else {
										onSplashFinished();
									}
								}

							}
						} else {
							gameListFragment.markLoaded();
						}
					}
				} else {
					// The base showLoginScreen is empty, so a subclass must override it for a
					// logged-out user to see anything here.
					showLoginScreen(false);
				}
			} else {

				// needed incase we rotate
				Fragment chatCandidate = getSupportFragmentManager().findFragmentById(ViewIds.chatContainer);
				// Only a fragment of the expected type is adopted; anything else leaves the field
				// unchanged.
				if (chatCandidate instanceof ChatFragment) chatFragment = (ChatFragment) chatCandidate;

				Fragment gameCandidate = getSupportFragmentManager().findFragmentById(ViewIds.displayContainer);
				if (gameCandidate instanceof BaseGameFragment) gameFragment = (BaseGameFragment) gameCandidate;

				Fragment listCandidate = getSupportFragmentManager().findFragmentById(ViewIds.navigationContainer);
				if (listCandidate instanceof GameListFragment) gameListFragment = (GameListFragment) listCandidate;
			}

			// Reached on both the fresh and the recreated path, but only in pane mode.
			ServiceLocator.getAnalytics().reportGameStart();
		} else {
			// only do an initial login if we are actually logged in
			if (com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser()) {

				// start the session analytics
				ServiceLocator.getAnalytics().trackAssociation(String.valueOf(com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getUserId()), "device_session", ServiceLocator.getReporter().getVersionName(),
					Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this, true), false);
				ServiceLocator.getAnalytics().trackAssociation(String.valueOf(com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getUserId()), "device_start", ServiceLocator.getReporter().getVersionName(),
					Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this, true), false);

				// The launch intent's data, possibly null, decides how the chat activity is
				// started.
				handleLaunchUri(getIntent().getData());
			} else {
				// With no current user, the login activity starts and this activity still finishes
				// below.
				final Intent intent = new Intent(this, ActivityRegistry.getInstance().getLoginActivity());
				startActivity(intent);
			}

			// Outside pane mode this activity never stays open; it only forwards.
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy matches the registration made in onCreate.
		this.unregisterReceiver(localeReceiver);
		super.onDestroy();
	}

	/**
	 * Subclass hook, empty here; called once on a fresh pane-mode start.
	 */
	protected void onSessionStart() {
	}

	/**
	 * Subclass hook, empty here; localeReceiver calls it on each matching broadcast.
	 */
	protected void onBroadcastReceived() {
	}

	/**
	 * Subclass hook, empty here. On the splash path with no current language, it is left to
	 * restore sounds and the views.
	 */
	protected void onSplashFinished() {
	}

	/**
	 * Both branches open the chat activity. Only a URI carrying the LaunchAction query parameter
	 * adds NEW_TASK and CLEAR_TOP and passes the URI on. A null URI or a missing parameter starts
	 * the chat activity plainly.
	 */
	protected void handleLaunchUri(Uri data) {
		if (data != null && data.getQueryParameter(LaunchAction.getExtraKey()) != null) {
			Intent intent = new Intent(MainActivity.this, ActivityRegistry.getInstance().getChatActivity());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setData(data);

			startActivity(intent);
		} else {
			final Intent intent = new Intent(MainActivity.this, ActivityRegistry.getInstance().getChatActivity());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched by request code. Codes not handled below fall through to super,
		// including 1005 from hideTosPrompt.
		if (requestCode == 32665) {
			if (this.resultFragment != null) {
				// respond to the result
				if (this.resultFragment instanceof UserLoginFragment) {
					((UserLoginFragment) this.resultFragment).storeActivityResult(requestCode, resultCode, data);
				} else if (this.resultFragment instanceof CreateGamesFragment) {
					((CreateGamesFragment) this.resultFragment).setActivityResult(requestCode, resultCode, data);
				} else if (this.resultFragment instanceof GameListFragment) {
					((GameListFragment) this.resultFragment).setPendingResult(requestCode, resultCode, data);
				}
			}
		} else if (requestCode == 1009) {
			// A cancelled child may return no intent. userIds is then null, and onGameIdsCreated
			// receives it with the result code.
			long[] userIds = data != null ? data.getLongArrayExtra("SelectedUserIds") : null;
			this.gameListFragment.onGameIdsCreated(resultCode, userIds);
		} else if (requestCode == 1011) {
			// Marks the new-install path before game creation, so the list can tell it apart from
			// the lapsed-user result under 1009.
			this.gameListFragment.markNewInstallPending();
			long[] userIds = data != null ? data.getLongArrayExtra("SelectedUserIds") : null;
			this.gameListFragment.onGameIdsCreated(resultCode, userIds);
		} else if (requestCode == 1012) {
			// The child's result code picks the next step. 1014 opens the search activity for
			// request 1015, 1013 creates a random game, and any other code does nothing.
			if (resultCode == 1014) {
				final Intent searchIntent = new Intent(this, ActivityRegistry.getInstance().getNewInstallUXSearchUserActivity());
				this.startActivityForResult(searchIntent, 1015);
			} else if (resultCode == 1013) {
				this.gameListFragment.markBonusPending();
				this.gameListFragment.createRandomGame(GameSource.RANDOM);
			}
		} else if (requestCode == 1015) {
			// 1016 creates a random game. Otherwise the chosen user id is read, and -1 stands in
			// when there is no data or no extra.
			if (resultCode == 1016) {
				this.gameListFragment.markFacebookPending();
				this.gameListFragment.createRandomGame(GameSource.RANDOM);
			} else if (data == null) {
				this.gameListFragment.setPendingCreateGame(resultCode, -1);
			} else {
				long userFoundId = data.getLongExtra("SearchUserID", -1);
				this.gameListFragment.setPendingCreateGame(resultCode, userFoundId);
			}
		}	else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onConnectionDeclined() {
		// Finishes the activity as soon as the connection is declined.
		MainActivity.this.finish();
	}

	/**
	 * Re-links any fragments the containers already hold and creates the missing ones. A container
	 * that holds a fragment of another type keeps it; the new fragment is then only stored in the
	 * field. Only containers that were empty get the new fragment added.
	 */
	protected final void setupFragments() {
		final Fragment listFragment = getSupportFragmentManager().findFragmentById(ViewIds.navigationContainer);
		final Fragment chatCandidate = getSupportFragmentManager().findFragmentById(ViewIds.chatContainer);
		final Fragment gameCandidate = getSupportFragmentManager().findFragmentById(ViewIds.displayContainer);

		final boolean goodList = listFragment != null;
		final boolean goodChat = chatCandidate != null;
		final boolean goodGame = gameCandidate != null;

		// use the default fragments
		if (goodList
			&& listFragment instanceof GameListFragment) {
			this.gameListFragment = (GameListFragment) listFragment;
		} else {
			this.gameListFragment = FragmentFactory.getInstance().createGameListFragment();

			// The list fragment's arguments come from the launching intent, so deep-link extras
			// reach it.
			final Bundle bundle = GameListActivity.buildFragmentArgs(getIntent());
			this.gameListFragment.setArguments(bundle);
		}

		if (goodChat
			&& chatCandidate instanceof ChatFragment) {
			this.chatFragment = (ChatFragment) chatCandidate;
		} else {
			this.chatFragment = FragmentFactory.getInstance().createChatFragment();
		}

		if (goodGame
			&& gameCandidate instanceof BaseGameFragment) {
			this.gameFragment = (BaseGameFragment) gameCandidate;
		} else {
			this.gameFragment = FragmentFactory.getInstance().createGameStub();
		}

		// No transaction is made when all three containers already held fragments.
		if (!goodList || !goodChat || !goodGame) {
			final FragmentTransaction fragmentTransaction =
				getSupportFragmentManager().beginTransaction();

			// add the missing fragments to their containers
			if (!goodList) {
				fragmentTransaction.add(ViewIds.navigationContainer, this.gameListFragment);
			}

			if (!goodChat) {
				fragmentTransaction.add(ViewIds.chatContainer, this.chatFragment);
			}

			if (!goodGame) {
				fragmentTransaction.add(ViewIds.displayContainer, this.gameFragment);
			}

			// commit the transaction
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Empty here; subclasses override it. startLogin, setRefreshing and logged-out onCreate all
	 * call it.
	 */
	public void showLoginScreen(boolean showCreditsDialog) {}

	@Override
	public final void startLogin() {
		showLoginScreen(false);
	}

	@Override
	public void onLoginComplete(final BaseLoginFragment fragment) {
		// If the navigation pane is not already the game list, one back stack entry, presumably
		// the login screen, is popped and the panes are rebuilt.
		final Fragment current = getSupportFragmentManager().findFragmentById(ViewIds.navigationContainer);
		if (!(current instanceof GameListFragment)) {
			getSupportFragmentManager().popBackStack();
			setupFragments();
		}
	}

	public final void openPrivacyUrl() {
		// Opens the privacy URL from WFApplication with ACTION_VIEW; no check is made that a
		// browser exists.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WFApplication.getPrivacyUrl(this))));
	}

	public final void openTermsUrl() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WFApplication.getInstance().getTermsOfServiceUrl())));
	}

	@Override
	public final void showToast(String url) {
		// Opens the given URL with ACTION_VIEW, adding CLEAR_TOP.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public final void onFacebookUserNotFound(UserLoginFragment fragment) {
		// The login fragment is remembered so onCancel and onSubmit can report back
		// to it.
		pushNavigationFragment(FragmentFactory.getInstance().createGWFSyncFragment());
		// Assigned after the push, so onCancel and onSubmit later find it.
		loginFragment = fragment;
	}

	// dialog callbacks

	@Override
	public void onOkClicked(final WFAlertDialogFragment fragment, final int tag) {
		// The listener is removed before it is called. An unknown or already-used tag does
		// nothing.
		final AlertDialogListener listener = this.alertCallbacks.remove(tag);
		if (listener != null) {
			listener.onNegativeClick(tag);
		}
	}

	@Override
	public void onCancelClicked(final WFAlertDialogFragment fragment, final int tag) {
		final AlertDialogListener listener = this.alertCallbacks.remove(tag);
		if (listener != null) {
			listener.onPositiveClick(tag);
		}
	}

	@Override
	public final void onInputSubmitted(final int tag, final String input) {
		// The input text goes to the listener registered under the same tag, which is then
		// dropped.
		final InputDialogListener listener = this.listCallbacks.remove(tag);
		if (listener != null) {
			listener.onInputConfirmed(tag, input);
		}
	}

	@Override
	public final void dialogTag(final int tag) {
		// Uses the same map as onInputSubmitted. Whichever of the two runs first consumes the
		// registration.
		final InputDialogListener listener = this.listCallbacks.remove(tag);
		if (listener != null) {
			listener.onPositiveClick(tag);
		}
	}

	@Override
	public final void onProgressCancelled(final int tag) {
		// Consumes the progress listener for this tag; later calls with the same tag do nothing.
		final com.meldelix.wfframework.ui.base.ProgressDialogListener listener = this.gameCallbacks.remove(tag);
		if (listener != null) {
			listener.onPositiveClick(tag);
		}
	}

	// callback utils

	@Override
	public final void registerAlertListener(final AlertDialogListener listener, final int callbackId) {
		// Stores the listener under callbackId, replacing any listener already there.
		this.alertCallbacks.put(callbackId, listener);
	}

	@Override
	public final void registerInputListener(final InputDialogListener listener, final int callbackId) {
		this.listCallbacks.put(callbackId, listener);
	}

	@Override
	public final void registerProgressListener(final com.meldelix.wfframework.ui.base.ProgressDialogListener listener, final int callbackId) {
		this.gameCallbacks.put(callbackId, listener);
	}

	@Override
	public final void registerCustomServerListener(final CustomServerDialogListener listener, final int callbackId) {
		this.dialogCallbacks.put(callbackId, listener);
	}

	@Override
	public void closeScreen() {
		// Pops the navigation pane back one screen.
		this.popNavigationAndReset();
	}

	@Override
	public final void close() {
		// do nothing
	}

	@Override
	public final void openNextScreen() {
		// do nothing
	}

	// facebook contacts

	@Override
	public final void hideProgress3() {
		// Returns from the rename screen, then asks the remembered contacts fragment to reload.
		this.popNavigationAndReset();

		if (this.facebookContactsFragment != null) {
			if (this.facebookContactsFragment instanceof FacebookContactsFragment) {
				((FacebookContactsFragment) this.facebookContactsFragment).markForReload();
			}
		}
	}

	@Override
	public final void onDone() {
		this.popNavigationAndReset();

		if (this.facebookContactsFragment != null) {
			if (this.facebookContactsFragment instanceof FacebookContactsFragment) {
				((FacebookContactsFragment) this.facebookContactsFragment).markForReload();
			}
		}
	}

	@Override
	public final void setLoading2(boolean showTitle) {
		this.popNavigationAndReset();
	}

	@Override
	public void showContacts(final FacebookContactsFragment fragment) {
		showGameFragment();
	}

	@Override
	public final void hideContacts(final FacebookContactsFragment fragment) {
		// The current navigation fragment is cast, so it must be a DialogHostFragment or null. The
		// check stops a second rename screen from being stacked. The current fragment is pushed
		// onto the mirror stack first, and pushNavigationFragment then pushes the rename fragment
		// on top of it.
		final DialogHostFragment current = (DialogHostFragment) getSupportFragmentManager().findFragmentById(ViewIds.navigationContainer);
		if (!(current instanceof GWFRenameFragment)) {
			this.pushFragment(LaunchMode.Navigation, current);
			pushNavigationFragment(FragmentFactory.getInstance().createGWFRenameFragment());
			this.facebookContactsFragment = fragment;
		}
	}

	// user picker

	@Override
	public final void onSearchCancelled() {
		// Cancelling reports (0, -1) to the create-games screen; onUserFound reports (-1, id).
		if (this.createGamesFragment != null) {
			if (this.createGamesFragment instanceof CreateGamesFragment) {
				((CreateGamesFragment) this.createGamesFragment).setPendingGame(0, -1);
			}
		}
		this.popNavigationAndReset();
	}

	@Override
	public void onUserFound(final SearchUserFragment fragment, final long userFoundId) {
		if (this.createGamesFragment != null) {
			if (this.createGamesFragment instanceof CreateGamesFragment) {
				((CreateGamesFragment) this.createGamesFragment).setPendingGame(-1, userFoundId);
			}
		}
		this.popNavigationAndReset();
	}

	@Override
	public final void hideProgress2() {
		// Finishes the activity.
		this.finish();
	}

	@Override
	public void showProgress(boolean showCredits) {
		// Unlike the other pushes, this uses a static factory method.
		pushNavigationFragment(FragmentFactory.createSettingsFragment());
	}

	@Override
	public void showEmptyState() {
		pushNavigationFragment(FragmentFactory.getInstance().createDebugStoreView());
	}

	@Override
	public void showNoNetwork() {
	}

	@Override
	public void setFragmentState(GameListFragment gameListWFFragment, boolean isSetup) {
		// Plays a sound, then makes sure the display pane shows the game fragment.
		ServiceLocator.getLedger().playSound(919);
		this.showGameFragment();
	}

	@Override
	public void openSuggestedFriends() {
		CreateGamesFragment cgFragment = FragmentFactory.getInstance().createCreateGamesFragment();
		Bundle args = new Bundle();
		// The suggested-friends flag comes from WFApplication.hasFewGames when the screen is
		// opened.
		args.putBoolean("showSuggestedFriends", WFApplication.hasFewGames());
		cgFragment.setArguments(args);
		pushNavigationFragment(cgFragment);
	}

	@Override
	public final void showRefreshButton() {
		// Opens the privacy URL in the same way as openPrivacyUrl.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WFApplication.getPrivacyUrl(this))));
	}

	@Override
	public final void showLoading2() {
		// Opens the help URL; onHelpClicked reaches this too.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WFApplication.getInstance().getHelpUrl())));
	}

	@Override
	public void onHelpClicked() {
		showLoading2();
	}

	@Override
	public final void showTitle(String url) {
		// Opens the given URL with ACTION_VIEW and no extra flags.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public final void showMessage(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public final void openUrl(String url) {
		// do nothing
	}

	@Override
	public void hideRefreshButton() {
		pushNavigationFragment(FragmentFactory.getInstance().createTwitterFragment());
	}

	@Override
	public final void showTosPrompt() {
		try {
			// If starting the first upgrade URL throws, the second URL is tried. An exception from
			// that one is not caught.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WFApplication.getUpgradeUrl(this, true))));
		} catch (Exception e) {
			// fall back to the other store url
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WFApplication.getUpgradeUrl(this, false))));
		}
	}

	@Override
	public final void hideTosPrompt() {
		final Intent intent = new Intent(this, ActivityRegistry.getInstance().getTermsOfServiceActivity());
		// Request code 1005 has no branch in onActivityResult, so its result goes to super.
		this.startActivityForResult(intent, 1005);
	}

	@Override
	public void openInviteFriends() {
		final FacebookContactsFragment fragment = FragmentFactory.getInstance().createFacebookContactsFragment();
		pushNavigationFragment(fragment);
	}

	@Override
	public void setRefreshing(boolean isRefreshing) {
		// Passes the flag on as showLoginScreen's showCreditsDialog argument.
		this.showLoginScreen(isRefreshing);
	}

	@Override
	public final void showGameList() {
		final Intent intent = new Intent(this, LapsedUserActivity.class);
		// The result comes back under 1009 and goes to gameListFragment.onGameIdsCreated.
		startActivityForResult(intent, 1009);
	}

	@Override
	public final void hideGameList() {
		final Intent intent = new Intent(this, NewInstallUXActivity.class);
		// The result comes back under 1011, which also marks the new-install flow.
		startActivityForResult(intent, 1011);
	}

	@Override
	public final void showFooter() {
		final Intent intent = new Intent(this, NewInstallUXGWFActivity.class);
		// The result comes back under 1012, whose result code chains to search or to a random
		// game.
		startActivityForResult(intent, 1012);
	}

	@Override
	public void hideFooter() {
	}

	@Override
	public final void onResume2() {
		this.popNavigationAndReset();
	}

	@Override
	public void onPause2() {
		pushNavigationFragment(FragmentFactory.getInstance().createContactListFragment());
	}

	// create games

	@Override
	public void attachFragment(CreateGamesFragment fragment) {
		this.showGameFragment();
	}

	@Override
	public void detachFragment(CreateGamesFragment fragment) {
		// The fragment is remembered after the push, so the search result can be handed back to
		// it.
		pushNavigationFragment(FragmentFactory.getInstance().createSearchUserFragment());
		this.createGamesFragment = fragment;
	}

	// contact list

	@Override
	public final void setLoading(boolean showTitle) {
		this.popNavigationAndReset();
	}

	@Override
	public void setFragment(ContactListFragment fragment) {
		this.showGameFragment();
	}

	@Override
	public final void onContactsPicked(final String[] emails, final String subject, final String message, final String title) {
		// Builds a plain-text ACTION_SEND with recipients, subject and body, and shows it through
		// a chooser with the given title.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		emailIntent.setType("text/plain");

		this.startActivity(Intent.createChooser(emailIntent, title));
	}

	@Override
	public final void refresh() {
		this.popNavigationAndReset();
	}

	@Override
	public final void hideProgress() {
		pushNavigationFragment(FragmentFactory.getInstance().createNewInstallUXFragment());
	}

	@Override
	public final void showLoading() {
		pushNavigationFragment(FragmentFactory.getInstance().createSettingsStub());
	}

	@Override
	public final void showProgress() {
		pushNavigationFragment(FragmentFactory.getInstance().createSettingsFragment());
	}

	@Override
	public final void showSaving() {
		pushNavigationFragment(FragmentFactory.getInstance().createHelpFragment());
	}

	@Override
	public final void onSettingsClosed() {
		this.popNavigationAndReset();
	}

	@Override
	public final void onSettingsClosed2() {
		this.popNavigationAndReset();
	}

	@Override
	public final void closeGame() {
		// do nothing
	}

	@Override
	public final void openCreateGame() {
		// do nothing
	}

	@Override
	public final void openMainMenu() {
		this.showGameFragment();
	}

	@Override
	public final void attachFragmentWithCallback(final CreateGamesFragment fragment, final LifecycleCallback callback) {
		// Both attachFragmentWithCallback overloads and requestFacebookLogin go through
		// startFragmentTransition, so the last caller becomes resultFragment.
		this.startFragmentTransition(fragment, callback);
	}

	@Override
	public final void attachFragmentWithCallback(final GameListFragment fragment, final LifecycleCallback callback) {
		this.startFragmentTransition(fragment, callback);
	}

	@Override
	public final void requestFacebookLogin(final BaseLoginFragment fragment, final LifecycleCallback callback) {
		this.startFragmentTransition(fragment, callback);
	}

	@Override
	public final void showError() {
		// Pushes a stub fragment into the navigation pane.
		pushNavigationFragment(FragmentFactory.getInstance().createFragmentStub());
	}

	@Override
	public final void onCancel() {
		// Pops the screen shown for a user not found, then reports (0, null, null) to the
		// remembered login fragment.
		this.popNavigationAndReset();

		if (loginFragment != null ) {
			if (loginFragment instanceof UserLoginFragment) {
				((UserLoginFragment) loginFragment).storeError(0, null, null);
			}
		}
	}

	@Override
	public final void onSubmit(final String code, final String description) {
		// Same as onCancel, but reports -1 with the code and description.
		this.popNavigationAndReset();

		if (loginFragment != null) {
			if (loginFragment instanceof UserLoginFragment) {
				((UserLoginFragment) loginFragment).storeError(-1, code, description);
			}
		}
	}

	// helpers

	protected final void popNavigationAndReset() {
		// Pops the FragmentManager back stack, then the mirror stack. popStack then puts the new
		// top of the mirror into the navigation container.
		getSupportFragmentManager().popBackStack();
		this.popStack(LaunchMode.Navigation);
	}

	/**
	 * Created as a field initialiser, so it already exists when onCreate registers it.
	 */
	private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			MainActivity.this.onBroadcastReceived();
		}

	};

	/**
	 * Replaces the navigation pane without a back stack entry. The mirror stack is reset to this
	 * one fragment, so earlier navigation history is lost.
	 */
	public final void onLanguageSelected(final DialogHostFragment fragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(ViewIds.navigationContainer, fragment)
				.show(fragment)
				.commit();

		this.replaceStackWith(LaunchMode.Navigation, fragment);
	}

	/**
	 * The current fragment is cast, so anything but a DialogHostFragment or null in the navigation
	 * container throws. The old fragment is hidden, the new one replaces it, and the mirror stack
	 * is pushed. pushFragment calls scheduleLoad on the previous top first.
	 */
	protected void pushNavigationFragment(DialogHostFragment fragment) {
		// hide the current fragment
		DialogHostFragment current = (DialogHostFragment) getSupportFragmentManager().findFragmentById(ViewIds.navigationContainer);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// onBackPressed reads this entry name to choose which stack to pop.
		transaction.addToBackStack("NAVIGATION");

		if (current != null) {
			transaction.hide(current);
		}

		transaction
				.replace(ViewIds.navigationContainer, fragment)
				.commit();

		// start stacking
		this.pushFragment(LaunchMode.Navigation, fragment);
	}

	/**
	 * The display pane change is not added to the back stack. The display stack is reset to just
	 * this fragment.
	 */
	protected void setDisplayFragment(final DialogHostFragment fragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(ViewIds.displayContainer, fragment)
				.show(fragment)
				.commit();

		this.replaceStackWith(LaunchMode.Display, fragment);
	}

	/**
	 * A null fragment is ignored. Given a stack [A] and a push of B, A.scheduleLoad runs first and
	 * the stack becomes [A, B].
	 */
	protected final void pushFragment(LaunchMode mode, DialogHostFragment fragment) {
		if (fragment != null) {
			Stack<DialogHostFragment> stack = this.getStack(mode);
			if (stack != null) {
				if (!stack.isEmpty()) {
					DialogHostFragment last = stack.peek();
					if (last != null) {
						last.scheduleLoad();
					}
				}
				stack.push(fragment);
			}
		}
	}

	/**
	 * A null fragment leaves the stack as it was; otherwise the stack ends with exactly this one
	 * fragment.
	 */
	private void replaceStackWith(final LaunchMode mode, final DialogHostFragment fragment) {
		if (fragment != null) {
			Stack<DialogHostFragment> stack = this.getStack(mode);
			if (stack != null) {
				stack.clear();
				stack.push(fragment);
			}
		}
	}

	/**
	 * Given [A, B], B is popped and A replaces the container's content, then A.scheduleRefresh
	 * runs. If the stack is empty after the pop, no transaction is made.
	 */
	protected final void popStack(LaunchMode mode) {
		Stack<DialogHostFragment> stack = this.getStack(mode);
		if (stack != null) {
			if (!stack.isEmpty()) {
				stack.pop();
			}

			if (!stack.isEmpty()) {
				DialogHostFragment fragment = stack.peek();
				getSupportFragmentManager()
						.beginTransaction()
						.replace(ViewIds.navigationContainer, fragment)
						.commit();
				if (fragment != null) {
					fragment.scheduleRefresh();
				}
			}
		}
	}

	/**
	 * Returns null for any mode other than Navigation or Display, and callers skip their work on
	 * null.
	 */
	protected final Stack<DialogHostFragment> getStack(LaunchMode mode) {
		Stack<DialogHostFragment> ret = null;
		switch (mode) {
			case Navigation:
				ret = this.navigationStack;
				break;
			case Display:
				ret = this.displayStack;
				break;
		}
		return ret;
	}

	// Handles the user hitting their back key and go to previous stack entry
	@Override
	public void onBackPressed() {
		// Only the newest back stack entry counts. Its name picks the pane, and that pane's
		// fragment gets the first chance to handle the press. The mirror stack and the back stack
		// are popped only when the fragment is missing or returns false. Entries with any other
		// name do nothing, and an empty back stack falls back to the default behaviour.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(
				getSupportFragmentManager().getBackStackEntryCount() - 1);
			if (entry != null) {
				if ("NAVIGATION".equals(entry.getName())) {
					DialogHostFragment fragment = (DialogHostFragment) getSupportFragmentManager().findFragmentById(
						ViewIds.navigationContainer);
					if (fragment == null || !fragment.handleBackPress()) {
						this.popStack(LaunchMode.Navigation);
						getSupportFragmentManager().popBackStack();
					}
				} else if ("DISPLAY".equals(entry.getName())) {
					DialogHostFragment fragment = (DialogHostFragment) getSupportFragmentManager().findFragmentById(
						ViewIds.displayContainer);
					if (fragment == null || !fragment.handleBackPress()) {
						this.popStack(LaunchMode.Display);
						getSupportFragmentManager().popBackStack();
					}
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	// start a transition with the given callback for a fragment attach
	private void startFragmentTransition(final DialogHostFragment fragment, final LifecycleCallback callback) {
		// Shows the networking service's invite dialog with the caller's callback and the app
		// version. The fragment is remembered so that a later result with request code 32665
		// reaches it.
		ServiceLocator
			.getNetworking()
			.showInviteDialog(this,
				callback,
				WFApplication.getAppVersion());

		this.resultFragment = fragment;
	}

	// display the game stub fragment
	protected void showGameFragment() {
		// Runs on every call, even when the display pane already shows a game fragment.
		this.chatFragment.loadChat();
		if (this.gameFragment == null) {
			gameFragment = FragmentFactory.getInstance().createGameStub();
		}

		// This local shadows the field. The check reads the container, while this.gameFragment
		// below is the field.
		final Fragment gameFragment = getSupportFragmentManager().findFragmentById(ViewIds.displayContainer);
		if (!(gameFragment instanceof BaseGameFragment)) {
			// The refresh is scheduled before the fragment is committed, and only when the
			// container does not already hold a BaseGameFragment.
			this.gameFragment.scheduleRefresh();
			setDisplayFragment(this.gameFragment);
		}
	}

	protected BaseGameFragment getGameFragment() {
		return this.gameFragment;
	}

	public final GameListFragment getGameListFragment() {
		return this.gameListFragment;
	}

	@Override
	public void onServerOptionSelected(WFCustomServerDialogFragment dialog, PromoAction action) {
		final CustomServerDialogListener listener = this.dialogCallbacks.remove(dialog.dialogId);
		if (listener != null) {
			listener.onServerOptionSelected(dialog, action);
		}
	}

	protected final DialogHostFragment getCreateGamesFragment() {
		return this.createGamesFragment;
	}

	protected final void setCreateGamesFragment(final DialogHostFragment fragment) {
		this.createGamesFragment = fragment;
	}

	protected final void resumeChat() {
		// Does nothing until a chat fragment has been set up or recovered.
		if (this.chatFragment != null) {
			this.chatFragment.clearChat();
		}
	}

	protected final void setGameListFragment(final GameListFragment fragment) {
		this.gameListFragment = fragment;
	}

	/**
	 * Subclasses may return a different layout. It must still provide the view ids looked up in
	 * onCreate, or pane mode is skipped.
	 */
	protected int getLayoutResId() {
		return LayoutIds.main;
	}

	protected final void resetToGameFragment() {
		// Stored game data is cleared first. A fresh stub then replaces the display pane, with a
		// refresh scheduled, and the display stack is reset to it.
		com.meldelix.wfframework.ServiceLocator.getConfigStore().clearGameData();
		this.gameFragment = FragmentFactory.getInstance().createGameStub();
		this.gameFragment.scheduleRefresh();
		setDisplayFragment(this.gameFragment);
	}
}
