/*
 * Runs the phone login screen by building a UserLoginViewPhone, registering itself as that view's
 * display callback and listener, and moving the view between screens through setState. setState
 * also records the screen in the state field, which back handling and the connection check read.
 * View events log analytics, then either change the screen or start main-model login calls with
 * callbacks from the base fragment. The base class answers through hooks such as
 * onIncorrectPassword, onUsernameAlreadyExists and onLoginSuccess. Dialog ids are ordinals of the
 * framework's LoginState enum, which is separate from the local LoginState used for screens.
 */
package com.meldelix.words_intl.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.EmailValidator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FeatureFlags;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.InputDialogListener;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.login.AccountType;
import com.meldelix.wfframework.ui.login.DeauthorizedReason;
import com.meldelix.wfframework.ui.login.UserLoginFragment;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.ui.settings.WordsLanguageSelectorDialogFragment;

public class UserLoginFragmentPhone extends UserLoginFragment
	implements AlertDialogListener, InputDialogListener, LoginEventMarker, LoginListener
{
	/**
	 * Assigned only in onCreateView. setState dereferences it, so no screen change may happen
	 * before the view is created.
	 */
	protected UserLoginViewPhone loginView2;
	/**
	 * Title and message of the last error passed to onLoginError; they are written there and shown
	 * at once.
	 */
	private String dialogTitle2;
	private String dialogMessage2;

	/**
	 * Starts as HideAll. checkConnection moves it to Options only while it is still HideAll.
	 */
	private LoginState state 	= LoginState.HideAll;

	private final static String TAG7 = UserLoginFragmentPhone.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		if(getArguments() != null){
			// The deauthorized flag comes from the arguments under the UserDeauthorized enum name
			// and defaults to false. checkConnection shows the Deauthorized dialog once for it and
			// then clears it.
			setPendingAction(getArguments().getBoolean(DeauthorizedReason.UserDeauthorized.name(),false));
		}

		loginView2 = new UserLoginViewPhone(getActivity());
		// The callback and listener are wired before notifyDisplayCallback and the first setState,
		// so the first events from the view already reach this fragment.
		loginView2.setDisplayCallback((LoginEventMarker) this);
		loginView2.setListener((LoginListener) this);
		loginView2.notifyDisplayCallback();
		setState(LoginState.Options);

		// Posted to the view's queue, so the preferences are released after the current setup pass
		// has finished.
		loginView2.post(new Runnable() {
			public void run() {
				ServiceLocator.getPreferences().release();
			}
		});

		Activity activity = getActivity();
		if (activity != null)
		{
			// The splash or layout-listener path runs when logging is enabled or startup is not
			// yet marked done. Marking startup done afterwards makes later creations skip this
			// branch unless logging is on. A splash is shown only if a splash logo resource
			// exists; otherwise a layout listener is added instead.
			if (FeatureFlags.loggingEnabled || !((WFApplication)activity.getApplication()).isStartupDone())
			{
				if (ResourceValues.getInstance().hasValue(AppImages.AppSplashScreenLogo))
				{
					loginView2.showSplash();
				}
				else
				{
					loginView2.addLayoutListener();
				}
				((WFApplication)activity.getApplication()).markStartupDone();
			}
		}
		else
		{
			// With no activity, the startup flags cannot be read, so only the layout listener is
			// added.
			loginView2.addLayoutListener();
		}

		return loginView2;
	}

	@Override
	public final DialogFragment createDialog(int whichDialog)
	{
		// Only the Password id gets the incorrect-password alert built here; every other id is
		// built by the base class.
		if(whichDialog == com.meldelix.wfframework.ui.login.LoginState.Password.ordinal())
		{
			return UiHelper.showAlertDialog(whichDialog, getStringResource(R.string.txt_incorrect_password_title), getStringResource(R.string.txt_incorrect_password_message), false);
		}
		return super.createDialog(whichDialog);
	}

	@Override
	public final void onNegativeClick(int whichDialog)
	{
		// NoNetwork retries the connection, and PasswordNotSet starts login through the
		// controller; any other id is ignored.
		if(whichDialog == com.meldelix.wfframework.ui.login.LoginState.NoNetwork.ordinal())
		{
			retryConnection();
		}
		else if(whichDialog == com.meldelix.wfframework.ui.login.LoginState.PasswordNotSet.ordinal())
		{
			onLoginStarted();
		}
	}

	@Override
	public final void onPositiveClick(int whichDialog){
		// Only NoNetwork reacts, by re-running the connection check; other ids, including those
		// passed by onUsernameCancel and onPasswordBack, do nothing here.
		if(whichDialog == com.meldelix.wfframework.ui.login.LoginState.NoNetwork.ordinal()){
			checkConnection();
		}
	}

	@Override
	public final void onInputConfirmed(int whichDialog, String input)
	{
		// Register new account
		if(whichDialog == com.meldelix.wfframework.ui.login.LoginState.UsernameTaken.ordinal()
		   || whichDialog == com.meldelix.wfframework.ui.login.LoginState.UsernameTooLong.ordinal()
		   || whichDialog == com.meldelix.wfframework.ui.login.LoginState.ChooseUsername.ordinal()){

			// On clicking continue Choose Username
			setAccountType(AccountType.NewAccount);
			// The three username dialogs share this new-account path: the email comes from the
			// view's login text, the dialog input is the chosen username, and the progress screen
			// is shown before the fetch starts.
			String email = loginView2.getLoginText();
			setState(LoginState.Connecting);
			com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByPair(email, input, newAccountCallback());

		}

		// Confirm your password
		else if(whichDialog == com.meldelix.wfframework.ui.login.LoginState.Password.ordinal()){
			// On clicking Password Resume button
			String email = loginView2.getLoginText();
			// A null or blank password never reaches the server. The email-accepted flag is
			// cleared, and onIncorrectPassword is posted so it runs after the current dialog event
			// has returned.
			if(input != null && input.trim().length() != 0)
			{
				setState(LoginState.Connecting);
				com.meldelix.wfframework.ServiceLocator.getMainModel().login(email, input, existingAccountCallback());
			}
			else{
				ServiceLocator.getAnalytics();
				clearEmailAccepted();
				loginView2.post(new Runnable() {
					public void run() {
						onIncorrectPassword();
					}
				});

			}
		}
	}

	/**
	 * GwfLogin goes back to Options, while PickUsername and EnterPassword go back to GwfLogin;
	 * these cases report the press as consumed. Any other screen defers to the base class.
	 */
	@Override
	public final boolean handleBackPress(){
		// onBackPressed
		if(this.state == LoginState.GwfLogin){
			setState(LoginState.Options);
		}

		else if(this.state == LoginState.PickUsername){
			setState(LoginState.GwfLogin);
		}

		else if(this.state == LoginState.EnterPassword){
			setState(LoginState.GwfLogin);

		}

		else{
			return super.handleBackPress();
		}

		return true;
	}

	@Override
	protected final void checkConnection(){

		// If we are already logged in
		if (com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser()){
			onLoginSuccess();
		}

		else{
			if (!FileUtils2.isNetworkAvailable(getSafeContext())){
				// The alert is delayed by 100 ms on the view's queue. Retry re-runs this whole
				// check, and Close calls retryConnection.
				loginView2.postDelayed(new Runnable(){
					public void run(){
						new AlertDialog.Builder(getActivity())
								.setTitle(getStringResource(R.string.txt_network_required_title))
								.setMessage(String.format(getStringResource(R.string.txt_network_required_message), WFApplication.getShortAppName(getSafeContext())))
								.setPositiveButton(getStringResource(R.string.btn_retry), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										checkConnection();
									}
								})
								.setNegativeButton(getStringResource(R.string.btn_close), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										retryConnection();
									}
								})
								.create().show();
					}
				}, 100);

			}

			else{
				// Options replaces only the initial HideAll, so a screen that is already showing
				// is not reset.
				if(this.state == LoginState.HideAll){
					setState(LoginState.Options);
				}
				if (isPendingAction()){
					loginView2.postDelayed(new Runnable() {
						public void run() {
							showDialog(com.meldelix.wfframework.ui.login.LoginState.Deauthorized.ordinal());
						}
					}, 100);
					// The flag is cleared at once, before the delayed dialog runs, so a second
					// check within those 100 ms does not queue the dialog again.
					setPendingAction(false);
				}
			}
		}
	}

	@Override
	protected final void showLoginOptions(){
		setState(LoginState.Options);
	}

	@Override
	protected final void onLoginStarted(){
		// The controller may be null, in which case no login is started.
		if(getController() != null){
			getController().startLogin();
		}
	}

	@Override
	protected final void onUsernameAlreadyExists(){
		// Event : Chose user name again
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_username_continue_taken",
									   ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
										android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
		// The screen switches to username entry before the UsernameTaken dialog is shown over it.
		setState(LoginState.PickUsername);
		showDialog(com.meldelix.wfframework.ui.login.LoginState.UsernameTaken.ordinal());
	}

	@Override
	protected final void onNewAccountRequired(){
		setState(LoginState.PickUsername);
	}

	@Override
	protected final void onAccountNotFound(){
		onLoginError(getStringResource(R.string.txt_gwf_sync_failed_title), getStringResource(R.string.txt_gwf_sync_failed_message));
	}

	@Override
	protected final void onIncorrectPassword(){
		// The Password dialog and its analytics event appear only while the email is not accepted.
		// The IncorrectPassword screen is set in both cases.
		if(!isEmailAccepted()){
			// Event : Confirm password again -- gwf_password_resume_incorrect
			ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()),
											"device_login_gwf_password_resume_incorrect", ServiceLocator.getReporter().getVersionName(),
											android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true),
											false);
			showDialog(com.meldelix.wfframework.ui.login.LoginState.Password.ordinal());
		}

		setState(LoginState.IncorrectPassword);

	}

	@Override
	protected final void onPasswordNotSet(){
		// The negative button of this dialog reaches onLoginStarted through onNegativeClick.
		setState(LoginState.EnterPassword);
		showDialog(com.meldelix.wfframework.ui.login.LoginState.PasswordNotSet.ordinal());
	}

	@Override
	protected final void onUnactivatedAccount(){
		onLoginError(
				getStringResource(R.string.txt_unactivated_account),
				getStringResource(R.string.error_code_unactivated_account));
	}

	@Override
	protected final void onUsernameTooLong(){
		setState(LoginState.PickUsername);
		showDialog(com.meldelix.wfframework.ui.login.LoginState.UsernameTooLong.ordinal());
	}

	@Override
	protected final void onFacebookUserNotFound(){
		// Also reached when the OK button is pressed on the sync-failed error raised by
		// onAccountNotFound.
		setState(LoginState.GwfSyncEmail);
	}

	@Override
	protected final void hideProgress(){
		setState(LoginState.RemoveProgress);
	}

	@Override
	protected final void showProgress(){
		setState(LoginState.Connecting);
	}

	@Override
	protected final void onLoginError(final String title, final String message){
		dialogTitle2 = title;
		dialogMessage2 = message;
		// The OK listener compares the final title parameter with the sync-failed title resource.
		// Only that error leads on to the sync-email screen; other errors just close.
		new AlertDialog.Builder(getActivity())
				.setTitle(dialogTitle2)
				.setMessage(dialogMessage2)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Event : failed to sync message
						if(title.equals(getSafeContext().getString(R.string.txt_gwf_sync_failed_title))){
							onFacebookUserNotFound();
						}
					}
				})
				.create().show();
	}

	@Override
	protected final void onLoginSuccess(){

		// With no current user, the analytics session id stands in as the association id;
		// otherwise the user's id is used.
		User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();
		if(user == null){
			// Event : device_logged_in
			ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_logged_in",
											ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
											android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);

		}
		else{
			// Event : device_logged_in
			ServiceLocator.getAnalytics().trackAssociation(String.valueOf(user.getId()), "device_logged_in",
										ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
										android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
		}

		//show wwf language selector dialog fragment, if language is NA
		if (getActivity() != null && !getActivity().isFinishing()) {
			// No current language means the language selector is shown and the game list is not
			// opened here.
			if (WFApplication.getInstance().getCurrentLanguage() == null) {
				Log.d(TAG7, "show WordsLanguageSelectorDialogFragment");
				WordsLanguageSelectorDialogFragment dialog = WordsLanguageSelectorDialogFragment.newInstance();
				try {
					// An IllegalStateException from show, such as one thrown after the fragment
					// state has been saved, is swallowed, so the selector is simply not shown.
					dialog.show(getFragmentManager(), null);
				} catch (IllegalStateException e) {
				}

			} else {

				// The timing brackets only the startActivity call. The activity is finished
				// afterwards, so pressing back does not return to the login screen.
				ServiceLocator.getPreferences().beginTiming();

				final Intent intent = new Intent(getActivity(), ActivityRegistry.getInstance().getGameListActivity());
				intent.putExtra("login_shown_splash", true);
				getActivity().startActivity(intent);
				ServiceLocator.getPreferences().endTiming();
				getActivity().finish();
			}
		}
	}

	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onSyncEmailEntered(String email)// UserViewEvent
	{
		// A valid email moves on to the sync-password screen; an invalid one shows the
		// invalid-email message and keeps the screen unchanged.
		if(EmailValidator.isValid(email)){
			setState(LoginState.GwfSyncPassword);
		}

		else{
			showInvalidEmail();
		}
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onSyncAccepted()//UserViewEvent
	{
		// Accept and decline call clearError with the same email and password and differ only in
		// the first argument: -1 (RESULT_OK, merge) versus 0 (RESULT_CANCELED).
		clearError(-1, loginView2.getSyncEmailText(),loginView2.getSyncPasswordText());
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onSyncDeclined()//UserViewEvent
	{
		// Decline passes 0 (RESULT_CANCELED) with the same sync email and password as accept.
		clearError(0, loginView2.getSyncEmailText(), loginView2.getSyncPasswordText());
	}

	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onSyncBack()//UserViewEvent
	{
	   // Returns to sync email entry; the state field follows the view through setState.
	   setState(LoginState.GwfSyncEmail);
	}

	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onEmailContinue(UserLoginViewPhone paramsBarPhone)//UserViewEvent
	{
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_email_continue",
		    ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
		    android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
		// The email is read from the view passed in, not from loginView2.
		submitEmail(paramsBarPhone.getLoginText());
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onUsernameContinue(String input)//UserViewEvent
	{
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_username_continue",
		                               ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
		                               android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
		// The ChooseUsername id is reused so a typed username follows the same new-account path as
		// the username dialogs.
		onInputConfirmed(com.meldelix.wfframework.ui.login.LoginState.ChooseUsername.ordinal(), input);
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onUsernameCancel()//UserViewEvent
	{
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_username_cancel",
		                               ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
		                               android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
		// This passes the ChooseUsername id, which onPositiveClick does not act on; the screen
		// change on the next line is what takes effect.
		onPositiveClick(com.meldelix.wfframework.ui.login.LoginState.ChooseUsername.ordinal());
		setState(LoginState.GwfLogin);
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onPasswordResume(String input)//UserViewEvent
	{

		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_password_resume",
		                               ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
		                               android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);

		// Goes through the Password branch of onInputConfirmed, so a blank entry is handled there
		// rather than sent to the server.
		onInputConfirmed(com.meldelix.wfframework.ui.login.LoginState.Password.ordinal(), input);
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onPasswordBack()//UserViewEvent
	{
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_password_back",
		                               ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
		                               android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
		// The Password id is ignored by onPositiveClick, so only the switch to GwfLogin changes
		// the screen.
		onPositiveClick(com.meldelix.wfframework.ui.login.LoginState.Password.ordinal());
		setState(LoginState.GwfLogin);
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onHelpSelected()//UserViewEvent
	{
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_help_clicked", ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);

		ServiceLocator.getAnalytics();
		if(getController() != null){
			// Help is forwarded only when a controller is attached.
			getController().onHelpClicked();
		}
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onGwfLoginSelected()//UserViewEvent
	{
		// ExistingAccount is set here; onInputConfirmed switches it to NewAccount only once a
		// username is confirmed.
		setAccountType(AccountType.ExistingAccount);
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf", ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
		ServiceLocator.getAnalytics().countEventTimed("flows", "login_screen", "gwf_login", "login_started", null, "1", null, true);
		setState(LoginState.GwfLogin);
	}


	/**
	 * Interface to receive events from User Login View
	 */
	@Override
	public final void onFacebookLoginSelected()//UserViewEvent
	{
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_fb", ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);

		ServiceLocator.getAnalytics().countEventTimed("flows", "fb_connect", "login_screen", "login_started", null, "1", null, true);
		ServiceLocator.getAnalytics().countEventTimed("flows", "login_screen", "fb_connect", "login_started", null, "1", null, true);
		if(getController() != null){
			// The Facebook result goes to the base fragment's loginCallback; with no controller,
			// only the analytics events are sent.
			getController().requestFacebookLogin(this, loginCallback());
		}

	}

	@Override
	public final void updateLoginState(){
		// Event: Tracking Email screen -- device_login_gwf_email_cancel
		ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_email_cancel",
										ServiceLocator.getReporter().getVersionName(), android.os.Build.VERSION.RELEASE,
										android.os.Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);

		// Logs the email-cancel event and returns to the options screen.
		setState(LoginState.Options);
	}

	/**
	 * The framework's pages are shown on this fragment's own view, under the same names.
	 */
	@Override
	protected final void setViewState(com.meldelix.wfframework.ui.login.LoginPage page){
		// Framework pages map to local states by constant name; LoginState.valueOf throws
		// IllegalArgumentException for a page with no same-named local constant.
		setState(LoginState.valueOf(page.name()));
	}

	private void setState(LoginState newState){
		// The view is switched before the field is updated, so handleBackPress and checkConnection
		// read the screen that was last shown.
		loginView2.setLayoutCallback(newState);
		state = newState;
	}

}
