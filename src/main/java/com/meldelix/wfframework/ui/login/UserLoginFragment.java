/*
 * Drives the user login screen. It inflates a UserLoginView, chooses which LoginPage the view
 * shows, and turns the view's callbacks and dialog answers into calls on the main model, passing
 * callbacks from newAccountCallback, existingAccountCallback or loginCallback. On creation it
 * records device analytics, copies application identifiers into the reporter and may fetch server
 * settings behind a progress dialog. On each resume or data refresh it either shows upgrade
 * progress or checks for a stored user and a network. Dialog ids are LoginState ordinals:
 * createDialog builds them, and onPositiveClick, onNegativeClick and onInputConfirmed answer them.
 */
package com.meldelix.wfframework.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.BitmapUtils;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.FeatureFlags;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.NewFeatureManager;
import com.meldelix.wfframework.model.ClientConfig;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.InputDialogListener;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.Calendar;

/**
 * One instance is the dialog listener, the login flag and the view callback target at once, so
 * dialog buttons, view events and account results all end up in the methods below. Host calls go
 * through a LoginScreenListener cast of getHost().
 */
public class UserLoginFragment extends BaseLoginFragment
    implements AlertDialogListener, InputDialogListener, LoginFlag, LoginViewCallbacks
{
    private static final String className = UserLoginFragment.class.getName();

    /**
     * Mirrors the page last handed to loginView and is changed only through setViewState. HideAll
     * means no page has been chosen, which checkConnection takes as its cue to show the options.
     * handleBackPress reads it to decide where back leads.
     */
    private LoginPage viewState;
    protected UserLoginView loginView;

    // Title and message of the error dialog
    private String dialogTitle;
    /**
     * onLoginError writes both fields before it shows its own alert. createDialog reads them again
     * when the Error id is requested, so they always hold the most recent error passed in.
     */
    private String dialogMessage;

    public UserLoginFragment()
    {
        // Starts with every page hidden until onCreateView or a later state check picks one.
        viewState = LoginPage.HideAll;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sends one association event: the analytics client id as a string, the fixed tag
        // "device_login", the app version name, the OS release, the device model and a device id
        // read through the safe context.
        ServiceLocator.getAnalytics().trackAssociation(
            String.valueOf(ServiceLocator.getAnalytics().getClientId()),
            "device_login",
            ServiceLocator.getReporter().getVersionName(),
            android.os.Build.VERSION.RELEASE,
            android.os.Build.MODEL,
            FileUtils2.getDeviceId3(getSafeContext(), true),
            false);

        ServiceLocator.getInstallTracker();
        getSafeContext();

        // Copies six identifiers from the application object into the reporter under fixed keys,
        // all before the install is tracked with the activity.
        ServiceLocator.getReporter().putString("MillenialAppId", WFApplication.getInstance().getMillennialAppId());
        ServiceLocator.getReporter().putString("MillenialGoalId", WFApplication.getInstance().getMillennialGoalId());
        ServiceLocator.getReporter().putString("MobilePlusPackageName", WFApplication.getInstance().getMobilePlusPackageName());
        ServiceLocator.getReporter().putString("TapjoyAppId", WFApplication.getInstance().getTapjoyAppId());
        ServiceLocator.getReporter().putString("G6AppId", WFApplication.getInstance().getG6AppId());
        ServiceLocator.getReporter().putString("G6Secret", WFApplication.getInstance().getG6SecretKey());

        ServiceLocator.getInstallTracker().trackInstall(getActivity());

        // A stored value of 0 is taken to mean settings were never checked for this version code.
        // Because the condition also requires 0, the one-hour clause then compares now minus
        // 3,600,000 ms with 0, which passes for any current clock.
        long lastAnniversarySeen = ClientConfig.getLastCheckedTimeForVersion(ServiceLocator.getReporter().getVersionCode());

        // Reload the server settings when none were fetched for this version yet and a user is stored
        if ((lastAnniversarySeen == 0) && com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser() &&
                (((Calendar.getInstance().getTimeInMillis() - (60*60*1000)) > lastAnniversarySeen)))
        {
            // The progress dialog stays up until SettingsFetchCallback dismisses it, on success or
            // on error alike.
            showDialog(LoginState.Progress.ordinal());
            com.meldelix.wfframework.ServiceLocator.getPlayerModel().fetchSettings(new SettingsFetchCallback(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this Fragment.
        View view = inflater.inflate(LayoutIds.user_login_fragment, container, false);

        // The boolean is keyed by the UserDeauthorized enum name and defaults to false. When true,
        // checkConnection later shows the deauthorized dialog once and then clears the flag.
        if (this.getArguments() != null)
        {
            setPendingAction(this.getArguments().getBoolean(DeauthorizedReason.UserDeauthorized.name(), false));
        }

	// Keep a reference to the view.
        loginView = (UserLoginView)view.findViewById(ViewIds.user_login_view);

        // The flag and callbacks are attached before initialize and before showLoginOptions makes
        // its first showPage call, so the view has its listeners from its first page onward.
        loginView.setLoginFlag((LoginFlag) this);
        loginView.setCallbacks((LoginViewCallbacks)this);
        loginView.initialize();
        showLoginOptions();
        // Posting defers the preferences init to a later pass of the UI thread instead of running
        // it during inflation.
        loginView.post(new PreferencesInitRunnable(this));

        // manually track and make sure we only show the login screen when the game isn't locked/loaded
        Activity activity = getActivity();
        if (activity != null)
        {
            // The splash branch runs while logging is enabled or before the application has marked
            // startup as done. Marking it done afterwards means later inflations skip both show
            // calls, unless logging is enabled.
            if (FeatureFlags.loggingEnabled || !((WFApplication)activity.getApplication()).isStartupDone())
            {
                if (ResourceValues.getInstance().hasValue(AppImages.AppSplashScreenLogo))
                {
                    loginView.showSplashLogo();
                }
                else
                {
                    loginView.showWithoutSplashLogo();
                }

                ((WFApplication)activity.getApplication()).markStartupDone();
            }
        }
        else
        {
            // Without an attached activity, the application's startup flag can't be read, so the
            // view is shown without the splash logo.
            loginView.showWithoutSplashLogo();
        }

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Bitmaps held in the login view's hierarchy are recycled only after the superclass has
        // finished its own teardown.
        BitmapUtils.recycleViews(loginView);
    }
	
    @Override
    public void onResume()
    {
        super.onResume();

        // Resume and data refresh share one path, so the upgrade check and the connection check
        // run every time the screen returns.
        updateLoginState();
    }

    @Override
    protected final void onRefreshData()
    {
        super.onRefreshData();

        updateLoginState();
    }

    /**
     * Precondition: getView() must be non-null, which holds for the onResume and onRefreshData
     * paths once onCreateView has run.
     */
    private void updateLoginState()
    {
        // While an upgrade is pending, hide the login pages and show the upgrade progress
        if (WFApplication.isUpgradePending(getSafeContext()))
        {
            setViewState(LoginPage.HideAll);

            // The 100 ms delay lets the hidden state settle before UpgradeDialogRunnable shows the
            // upgrade dialog.
            getView().postDelayed(new UpgradeDialogRunnable(this), 100);
        }
        else
        {
            checkConnection();
        }
    }

    /**
     * Any id not matched here falls through to the superclass. Two ids give progress dialogs, four
     * give alerts and four give input dialogs.
     */
    @Override
    public DialogFragment createDialog(int dialogId)
    {
        if (dialogId == LoginState.Progress.ordinal())
        {
            return UiHelper.showProgressDialog(dialogId, getStringResource(StringIds.login_progress));
        }
        else if (dialogId == LoginState.Upgrading.ordinal())
        {
            return UiHelper.showProgressDialog(dialogId, getStringResource(StringIds.upgrading_progress));
        }
        else if (dialogId == LoginState.NoNetwork.ordinal())
        {
            // The message is formatted with the app's short name. The retry label sits on the
            // positive side, which onPositiveClick maps to checkConnection, and the cancel label
            // on the negative side, which onNegativeClick maps to retryConnection.
            return UiHelper.showAlertDialog(dialogId,
                    getStringResource(StringIds.no_network_title),
                    String.format(getStringResource(StringIds.no_network_message), WFApplication.getShortAppName(getSafeContext())),
                    true,
                    getStringResource(StringIds.no_network_retry),
                    getStringResource(StringIds.no_network_cancel));
        }
        else if (dialogId == LoginState.Error.ordinal())
        {
            // It shows whatever onLoginError last stored, and it has no second button.
            return UiHelper.showAlertDialog(dialogId, dialogTitle, dialogMessage, false);
        }
        else if (dialogId == LoginState.PasswordNotSet.ordinal())
        {
            return UiHelper.showAlertDialog(dialogId,
                    getStringResource(StringIds.password_not_set_title),
                    getStringResource(StringIds.password_not_set_message),
                    false);

        }
        else if (dialogId == LoginState.Deauthorized.ordinal())
        {
            return UiHelper.showAlertDialog(dialogId,
                getStringResource(StringIds.deauthorized_title),
                getStringResource(StringIds.deauthorized_message),
                false);
        }
        // dialog for UsernameTaken
        else if (dialogId == LoginState.UsernameTaken.ordinal())
        {
            return UiHelper.showInputDialog(dialogId,
                    getStringResource(StringIds.username_taken_title),
                    getStringResource(StringIds.username_taken_message),
                    getStringResource(StringIds.input_ok),
                    getStringResource(StringIds.input_cancel),
                    false);
        }
        else if (dialogId == LoginState.ChooseUsername.ordinal())
        {
            return UiHelper.showInputDialog(dialogId,
                    getStringResource(StringIds.choose_username_title),
                    getStringResource(StringIds.choose_username_message),
                    getStringResource(StringIds.input_ok),
                    getStringResource(StringIds.input_cancel),
                    false);
        }
        // dialog for choosing a shorter uswername
        else if (dialogId == LoginState.UsernameTooLong.ordinal())
        {
            return UiHelper.showInputDialog(dialogId,
                    getStringResource(StringIds.username_too_long_title),
                    getStringResource(StringIds.username_too_long_message),
                    getStringResource(StringIds.input_ok),
                    getStringResource(StringIds.input_cancel),
                    false);
        }
        // dialog for password
        else if (dialogId == LoginState.Password.ordinal())
        {
            // When the email is accepted, the title embeds the email and the message is empty.
            // Otherwise the title is plain and the message embeds the email. Either way the email
            // is read from the view at build time.
            return UiHelper.showInputDialog(dialogId,
                    isEmailAccepted() ?
                            getFormattedString(StringIds.password_title_with_email, new Object[]{loginView.getEmail()}) :
                            getStringResource(StringIds.password_title),
                    isEmailAccepted() ?
                            "" :
                            getFormattedString(StringIds.password_message_with_email, new Object[]{loginView.getEmail()}),
                    getStringResource(StringIds.input_ok),
                    getStringResource(StringIds.input_cancel),
                    true);
        }

        return super.createDialog(dialogId);
    }

    @Override
    public void onNegativeClick(int dialogId)
    {
        // Only two ids react. Cancel on NoNetwork tells the host the connection was declined, and
        // the negative button on PasswordNotSet asks the host to start a login. Every other id is
        // ignored.
        if (dialogId == LoginState.NoNetwork.ordinal())
        {
            retryConnection();
        }
        else if (dialogId == LoginState.PasswordNotSet.ordinal())
        {
            onLoginStarted();
        }
    }

    @Override
    public void onPositiveClick(int dialogId)
    {
        // try again
        if (dialogId == LoginState.NoNetwork.ordinal())
        {
            checkConnection();
        }
    }

    /**
     * All three username dialogs share one path, which treats the typed name as the name for a
     * brand-new account that pairs with the email in the view.
     */
    @Override
    public void onInputConfirmed(int dialogId, String inputValue)
    {
        // pick a new username
        if (dialogId == LoginState.UsernameTaken.ordinal() ||
                dialogId == LoginState.UsernameTooLong.ordinal() ||
                dialogId == LoginState.ChooseUsername.ordinal())
        {
            // The account type is set before the request, so the callback handling can tell it
            // came from a new-account attempt.
            setAccountType(AccountType.NewAccount);

            String emailId = loginView.getEmail();

            showProgress();
            com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByPair(
                    emailId,
                    inputValue,
                    newAccountCallback());
        }
        // enter your password
        else if (dialogId == LoginState.Password.ordinal())
        {
            String emailId = loginView.getEmail();

            // test for blank password, which is not allowed
            if (inputValue == null || inputValue.trim().length() == 0)
            {
                ServiceLocator.getAnalytics();
                // After the accepted-email flag is cleared, the posted runnable calls
                // onIncorrectPassword, which moves the view to the EnterPassword page.
                clearEmailAccepted();

                loginView.post(new IncorrectPasswordRunnable(this));
            }
            else
            {
                showProgress();
                // Non-blank input is sent untrimmed together with the email from the view. The
                // result comes back through existingAccountCallback.
                com.meldelix.wfframework.ServiceLocator.getMainModel().login(
                        emailId,
                        inputValue,
                        existingAccountCallback());
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // It returns true whenever this fragment handled back itself. For other pages the
        // superclass decides.
        boolean returnValue = true;

        // Back walks one level up: GwfLogin goes to the options, and PickUsername or EnterPassword
        // go to GwfLogin.
        if (viewState == LoginPage.GwfLogin)
        {
            showLoginOptions();
        }
        else if (viewState == LoginPage.PickUsername)
        {
            setViewState(LoginPage.GwfLogin);
        }
        else if (viewState == LoginPage.EnterPassword)
        {
            setViewState(LoginPage.GwfLogin);
        }
        else
        {
            returnValue = super.handleBackPress();
        }

        return returnValue;
    }

    /**
     * This is an unchecked cast, so a host that isn't a LoginScreenListener fails with
     * ClassCastException here.
     */
    protected final LoginScreenListener getController()
    {
        return (LoginScreenListener)super.getHost();
    }

    @Override
    public void onLoginReady()
    {
        // UpgradeDialogRunnable reaches this right after showing the upgrade dialog, and it closes
        // that dialog through onLoginCreated.
        onLoginCreated();
    }

    /**
     * Dismisses the upgrade progress dialog
     */
    @Override
    public final void onLoginCreated()
    {
        dismissDialog(LoginState.Upgrading.ordinal());
    }

    /**
     * Logs in if a login is possible, otherwise reports a missing network or shows the login options
     */
    protected void checkConnection()
    {
        // A stored current user wins over everything else, so neither the network check nor the
        // options page runs in that case.
        if (com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser())
        {
            onLoginSuccess();
        }
        else if (!FileUtils2.isNetworkAvailable(getSafeContext()))
        {
            // The connection is unavailable, so show an appropriate offline dialog
            loginView.postDelayed(new NoNetworkDialogRunnable(this), 100);
        }
        else
        {
            // Only a fully hidden screen is reset to the options, so a page the user has already
            // reached stays in place.
            if (viewState == LoginPage.HideAll)
            {
                showLoginOptions();
            }

            // If this is just a deauth, show the deauth message here
            if (isPendingAction())
            {
                // The flag is cleared right after posting. Later resumes or refreshes therefore
                // don't show the deauthorized dialog again.
                loginView.postDelayed(new DeauthorizedDialogRunnable(this), 100);

                // Reset it so we don't show this message again
                setPendingAction(false);
            }
        }
    }

    /**
     * This method returns to the login options
     */
    @Override
    public final void onShowOptions()
    {
        showLoginOptions();
    }

    /**
     * This method submits the e-mail entered in the login view
     */
    @Override
    public final void onEmailSubmitted(UserLoginView sender)
    {
        // The email is read from the sending view rather than from loginView.
        submitEmail(sender.getEmail());
    }

    /**
     * This method is fired by user-defined name completion
     */
    @Override
    public void onUsernameChosen(String pName) {
        // A username typed on the view page follows the same path as the ChooseUsername dialog's
        // OK button.
        onInputConfirmed(LoginState.ChooseUsername.ordinal(), pName);
    }

    /**
     * This method is fired by user-defined name cancel
     */
    @Override
    public void onUsernameCancelled() {
        // onPositiveClick reacts only to NoNetwork, so the next line's page change is what moves
        // the view back to GwfLogin.
        onPositiveClick(LoginState.ChooseUsername.ordinal());
        setViewState(LoginPage.GwfLogin);
    }

    /**
     * This method is fired by password completion
     */
    @Override
    public void onPasswordEntered(String pPassword) {
        // A password typed on the page goes through the same blank check and login call as the
        // Password dialog.
        onInputConfirmed(LoginState.Password.ordinal(), pPassword);
    }

    /**
     * This method is fired by password cancel
     */
    @Override
    public void onPasswordCancelled() {
        // As with the username cancel, onPositiveClick does nothing for this id, and setViewState
        // returns the view to GwfLogin.
        onPositiveClick(LoginState.Password.ordinal());
        setViewState(LoginPage.GwfLogin);
    }

    /// <summary>
    /// This method handles when the GwF login is chosen for an existing account
    /// </summary>
    @Override
    public void onGwfLoginSelected()
    {
        // The existing-account type is set before the page changes, so a login started from
        // GwfLogin is treated as an existing account.
        setAccountType(AccountType.ExistingAccount);

        ServiceLocator.getAnalytics().countEventTimed(
                "flows", "login_screen", "gwf_login",
                "login_started", null, "1", null, true);

        setViewState(LoginPage.GwfLogin);
    }

    /**
     * This method handles when the Facebook login is chosen
     */
    @Override
    public void onFacebookLoginSelected()
    {
        // Two timed events are sent with the flow names in opposite order, and then the host, if
        // present, is asked to run the login with loginCallback.
        ServiceLocator.getAnalytics().countEventTimed(
                "flows", "fb_connect", "login_screen",
                "login_started", null, "1", null, true);

        ServiceLocator.getAnalytics().countEventTimed(
                "flows", "login_screen", "fb_connect",
                "login_started", null, "1", null, true);

        // Request a Facebook login
        if ((LoginScreenListener)super.getHost() != null)
        {
            ((LoginScreenListener)super.getHost()).requestFacebookLogin(this, loginCallback());
        }
    }

    /**
     * Every page change goes through here. showPage runs before the field is updated, so viewState
     * always names the page last handed to the view.
     */
    protected void setViewState(LoginPage newViewState)
    {
        loginView.showPage(newViewState);
        viewState = newViewState;
    }

    @Override
    protected void showLoginOptions()
    {
        setViewState(LoginPage.Options);
    }

    @Override
    protected void onLoginStarted()
    {
        // Without a host the request is dropped silently, as with the other host calls below.
        if ((LoginScreenListener)super.getHost() != null)
        {
            ((LoginScreenListener)super.getHost()).startLogin();
        }
    }

    @Override
    protected void onUsernameAlreadyExists()
    {
        // It switches to the username page and also opens the UsernameTaken input dialog. The
        // dialog's answer re-enters onInputConfirmed as a new-account request.
        setViewState(LoginPage.PickUsername);
        showDialog(LoginState.UsernameTaken.ordinal());
    }

    @Override
    protected void onNewAccountRequired()
    {
        // It only switches the page. The name then arrives through onUsernameChosen.
        setViewState(LoginPage.PickUsername);
    }

    @Override
    protected void onAccountNotFound()
    {
        // The error uses the shared onLoginError path, so dialogTitle and dialogMessage are
        // overwritten.
        onLoginError(getStringResource(StringIds.account_not_found_title), getStringResource(StringIds.account_not_found_message));
    }

    @Override
    protected void onIncorrectPassword()
    {
        // Both a server rejection and a blank entry land here through IncorrectPasswordRunnable.
        setViewState(LoginPage.EnterPassword);
    }

    @Override
    protected void onPasswordNotSet()
    {
        // This dialog's negative button calls onLoginStarted, which asks the host to start a
        // login.
        showDialog(LoginState.PasswordNotSet.ordinal());
    }

    @Override
    protected void onUnactivatedAccount()
    {
        onLoginError(getStringResource(StringIds.unactivated_account_title), getStringResource(StringIds.unactivated_account_message));
    }

    @Override
    protected void onUsernameTooLong()
    {
        showDialog(LoginState.UsernameTooLong.ordinal());
    }

    @Override
    protected void onFacebookUserNotFound()
    {
        if ((LoginScreenListener)super.getHost() != null)
        {
            ((LoginScreenListener)super.getHost()).onFacebookUserNotFound(this);
        }
    }

    @Override
    protected void hideProgress()
    {
        // Progress is shown and hidden as pages of the login view rather than as a dialog, so
        // viewState changes with it.
        setViewState(LoginPage.RemoveProgress);
    }

    @Override
    protected void showProgress()
    {
        setViewState(LoginPage.Connecting);
    }

    /// <summary>
    /// This method displays the error message for logging in
    /// </summary>
    /// <param name="title">Title of the message box</param>
    /// <param name="message">Error message to show</param>
    @Override
    protected void onLoginError(String title, String message)
    {
        // The fields are stored first, so a later createDialog call for the Error id shows the
        // same text. The alert itself is built directly here, with a fixed "OK" label.
        dialogTitle = title;
        dialogMessage = message;
        new AlertDialog.Builder(getActivity())
            .setTitle(dialogTitle)
            .setMessage(dialogMessage)
            .setPositiveButton("OK", new LoginErrorOkListener(this))
            .create()
            .show();
    }

    @Override
    protected final void clearError(int resultCode, String action, final String password)
    {
        // The superclass runs first, then the result code picks one of three branches.
        super.clearError(resultCode, action, password);

        if (resultCode == 0)
        {
            // For result code 0, an active networking session lets the game be fetched with its
            // access token. Without a session, it is logged out and the options are shown.
            if (ServiceLocator.getNetworking().isLoggedIn())
            {
                showProgress();

                com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByOpponent(
                        ServiceLocator.getNetworking().getAccessToken(),
                        existingAccountCallback());
            }
            else
            {
                // no active session: clear it and return to the login options
                ServiceLocator.getNetworking().logout();
                showLoginOptions();
            }
        }
        else if (resultCode == -1)
        {
            // For result code -1, the account becomes a merge, and pending transactions run before
            // the fetch. For example, action "k" with password "" calls fetchGameByKey("k"), while
            // a non-empty password calls login(action, password).
            setAccountType(AccountType.MergingAccount);
            showProgress();
            runPendingTransactions(true);

            if (password == null || password.length() == 0)
            {
                com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByKey(
                        action,
                        existingAccountCallback());
            }
            else
            {
                com.meldelix.wfframework.ServiceLocator.getMainModel().login(
                        action,
                        password,
                        existingAccountCallback());
            }
        }
        // clear the session and return to the login options
        else
        {
            // Any other result code, such as 1, ends the networking session and returns to the
            // options.
            ServiceLocator.getNetworking().logout();
            showLoginOptions();
        }
    }

    /**
     * Both cancel buttons of the no-network dialogs lead here, and each tells the host, if
     * present, that the connection was declined.
     */
    public final void retryConnection()
    {
        if ((LoginScreenListener)super.getHost() != null)
        {
            ((LoginScreenListener)super.getHost()).onConnectionDeclined();
        }
    }

    /**
     * The fragment reference is stored only to match the other runnables, since run uses static
     * services alone.
     */
    static final class PreferencesInitRunnable
            implements Runnable
    {
        final UserLoginFragment fragment;

        @Override
        public final void run()
        {
            ServiceLocator.getPreferences().init();
        }

        PreferencesInitRunnable(UserLoginFragment userloginfragment)
        {
            fragment = userloginfragment;
        }
    }

    /**
     * This is posted by updateLoginState while an upgrade is pending.
     */
    static final class UpgradeDialogRunnable
            implements Runnable
    {
        final UserLoginFragment fragment;

        @Override
        public final void run()
        {
            // Showing the Upgrading dialog and then calling onLoginReady dismisses that same
            // dialog right away through onLoginCreated.
            fragment.showDialog(LoginState.Upgrading.ordinal());
            fragment.onLoginReady();
        }

        UpgradeDialogRunnable(UserLoginFragment userloginfragment)
        {
            fragment = userloginfragment;
        }
    }

    /**
     * Posted after a blank password, so the page change happens after the input dialog's callback
     * has returned.
     */
    static final class IncorrectPasswordRunnable
            implements Runnable
    {
        final UserLoginFragment fragment;

        @Override
        public final void run()
        {
            fragment.onIncorrectPassword();
        }

        IncorrectPasswordRunnable(UserLoginFragment userloginfragment)
        {
            fragment = userloginfragment;
        }
    }

    /**
     * This builds the no-network alert directly with the same texts as the NoNetwork case in
     * createDialog. Retry leads to checkConnection and cancel to retryConnection.
     */
    static final class NoNetworkDialogRunnable
            implements Runnable
    {
        final UserLoginFragment fragment;

        @Override
        public final void run()
        {
            (new android.app.AlertDialog.Builder(fragment.getActivity())).setTitle(fragment.getStringResource(StringIds.no_network_title)).
            setMessage(String.format(fragment.getStringResource(StringIds.no_network_message), new Object[] {
                WFApplication.getShortAppName(fragment.getSafeContext())
            })).setPositiveButton(fragment.getStringResource(StringIds.no_network_retry), new NoNetworkRetryListener(this)).setNegativeButton(fragment.getStringResource(StringIds.no_network_cancel), new NoNetworkCancelListener(this)).create().show();
        }

        NoNetworkDialogRunnable(UserLoginFragment userloginfragment)
        {
            fragment = userloginfragment;
        }

        /**
         * The parent runnable is held only to reach its fragment.
         */
        static final class NoNetworkCancelListener
                implements android.content.DialogInterface.OnClickListener
        {
            final NoNetworkDialogRunnable parent;

            @Override
            public final void onClick(DialogInterface dialog, int whichButton)
            {
               // Cancel tells the host the connection was declined rather than checking again.
               parent.fragment.retryConnection();
            }

            NoNetworkCancelListener(NoNetworkDialogRunnable _pcls4)
            {
                parent = _pcls4;
            }
        }

        /**
         * Retry re-runs the whole check, so another missing network posts a new alert.
         */
        static final class NoNetworkRetryListener
                implements android.content.DialogInterface.OnClickListener
        {
            final NoNetworkDialogRunnable parent;

            @Override
            public final void onClick(DialogInterface dialog, int whichButton)
            {
                // try again
                parent.fragment.checkConnection();
            }

            NoNetworkRetryListener(NoNetworkDialogRunnable _pcls4)
            {
                parent = _pcls4;
            }
        }
    }

    /**
     * Posted by checkConnection at most once per pending deauthorization.
     */
    static final class DeauthorizedDialogRunnable
            implements Runnable
    {
        final UserLoginFragment fragment;

        @Override
        public final void run()
        {
            fragment.showDialog(LoginState.Deauthorized.ordinal());
        }

        DeauthorizedDialogRunnable(UserLoginFragment userloginfragment)
        {
            fragment = userloginfragment;
        }
    }

    /**
     * Both outcomes dismiss the Progress dialog that onCreate opened. Only success loads
     * NewFeatureManager, so a failed fetch leaves its data unloaded.
     */
    static final class SettingsFetchCallback
            implements Callback
    {
        final UserLoginFragment fragment;

        @Override
        public final void onSuccess(Object data)
        {
            fragment.dismissDialog(LoginState.Progress.ordinal());
            NewFeatureManager.getInstance().load();
        }

        @Override
        public final void onError(ErrorCode errCode, String errMessage)
        {
            fragment.dismissDialog(LoginState.Progress.ordinal());
        }

        SettingsFetchCallback(UserLoginFragment userloginfragment)
        {
            fragment = userloginfragment;
        }
    }

    /**
     * Attached to the single OK button of the alert that onLoginError builds.
     */
    static final class LoginErrorOkListener
            implements android.content.DialogInterface.OnClickListener
    {
        final UserLoginFragment fragment;

        @Override
        public final void onClick(DialogInterface dialog, int whichButton)
        {

        }

        LoginErrorOkListener(UserLoginFragment userloginfragment)
        {
            fragment = userloginfragment;
        }
    }
}
