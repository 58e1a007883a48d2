/*
 * Tablet login fragment that builds a UserLoginViewTablet, acts as its callbacks and moves it
 * between panes as the user submits text. Email, password and username entered on earlier panes
 * are kept in fields and passed to the main model's login or fetch calls, together with result
 * callbacks from the base fragment. Errors surface as dialogs keyed by LoginErrorType ordinals,
 * and createDialog builds the matching dialog for each id. On resume it either shows the upgrade
 * dialog and calls onLoginReady, or tries auto-login.
 */
package com.meldelix.words_intl.ui.login;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.FeatureFlags;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.login.AccountType;
import com.meldelix.wfframework.ui.login.BaseLoginFragment;
import com.meldelix.wfframework.ui.login.DeauthorizedReason;
import com.meldelix.wfframework.ui.login.LoginListener;
import com.meldelix.wfframework.ui.login.LoginScreenListener;
import com.meldelix.words_intl.R;

public class UserLoginFragmentTablet extends BaseLoginFragment implements AlertDialogListener, LoginCallbacks {
    /**
     * Set in onCreateView; the pane and dialog handlers dereference it, so they need onCreateView
     * to have run first.
     */
    private UserLoginViewTablet loginView;
    /**
     * Input carried across panes: the email from Welcome or GWFSyncEmail is reused by the later
     * password, username and sync requests.
     */
    private String email;
    private String password;
    private String username;
    /**
     * Body text of the Error dialog; createDialog reads it when building that dialog.
     */
    private String errorMessage;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A deauthorized-user flag, keyed by the enum constant's name and defaulting to false,
        // becomes the pending action that tryAutoLogin turns into the Deauthorized dialog.
        if (this.getArguments() != null) {
            Boolean multipleAction = this.getArguments().getBoolean(DeauthorizedReason.UserDeauthorized.name(), false);
            this.setPendingAction(multipleAction.booleanValue());
        }

        this.loginView = new UserLoginViewTablet(this.getActivity());
        this.loginView.setListener(this);
        Activity activity = this.getActivity();
        // The styled start runs only when logging is on or startup is not yet marked done. It uses
        // refreshStyles if a splash logo value exists. Marking startup done sends later creations
        // straight to startLayout unless logging is on.
        if (activity != null && (FeatureFlags.loggingEnabled || !((WFApplication) activity.getApplication()).isStartupDone())) {
            if (ResourceValues.getInstance().hasValue(AppImages.AppSplashScreenLogo)) {
                this.loginView.refreshStyles();
            } else {
                this.loginView.startLayout();
            }

            ((WFApplication) activity.getApplication()).markStartupDone();
        } else {
            this.loginView.startLayout();
        }

        return this.loginView;
    }

    public void onResume() {
        super.onResume();
        // With an upgrade pending, the Upgrading progress dialog is shown 100 ms later and
        // onLoginReady follows; the Words subclass runs the upgrade there. Otherwise auto-login is
        // tried at once.
        if (WFApplication.isUpgradePending(this.getSafeContext())) {
            this.loginView.postDelayed(new Runnable() {
                public final void run() {
                    UserLoginFragmentTablet.this.showDialog(LoginErrorType.Upgrading.ordinal());
                    UserLoginFragmentTablet.this.onLoginReady();
                }
            }, 100L);
        } else {
            this.tryAutoLogin();
        }

    }

    /**
     * Closes the Upgrading progress dialog opened from onResume; the upgrade callbacks call this
     * before retrying auto-login.
     */
    protected final void onLoginCreated() {
        this.dismissDialog(LoginErrorType.Upgrading.ordinal());
    }

    /**
     * Checks in order and acts on the first case that holds. An existing user completes login
     * through the host as a LoginListener. No network shows NoNetwork. A pending deauthorization
     * shows Deauthorized and clears the flag so a later resume does not repeat it. Otherwise the
     * view is left as it is.
     */
    protected final void tryAutoLogin() {
        if (com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser()) {
            ((LoginListener) this.getHost()).onLoginComplete(this);
        } else if (!FileUtils2.isNetworkAvailable(this.getSafeContext())) {
            this.loginView.postDelayed(new Runnable() {
                public final void run() {
                    UserLoginFragmentTablet.this.showDialog(LoginErrorType.NoNetwork.ordinal());
                }
            }, 100L);
        } else if (this.isPendingAction()) {
            this.loginView.postDelayed(new Runnable() {
                public final void run() {
                    UserLoginFragmentTablet.this.showDialog(LoginErrorType.Deauthorized.ordinal());
                }
            }, 100L);
            this.setPendingAction(false);
        }

    }

    /**
     * Maps each LoginErrorType ordinal to a dialog. NoNetwork formats the app's short name into
     * its message and offers retry and close. Error shows errorMessage under the
     * incorrect-password title. Any other id falls through to the base class.
     */
    public final DialogFragment createDialog(int dialogTypeId) {
        return dialogTypeId == LoginErrorType.FacebookAuthMethod.ordinal() ? UiHelper.showAlertDialog(dialogTypeId, "DEBUG MODE OPTION", "Would you like to override the default Facebook behavior and force FB Dialog auth? This will bypass SSO.", true, "No", "Yes") : (dialogTypeId == LoginErrorType.Upgrading.ordinal() ? UiHelper.showProgressDialog(dialogTypeId, this.getStringResource(R.string.txt_upgrading)) : (dialogTypeId == LoginErrorType.NoNetwork.ordinal() ? UiHelper.showAlertDialog(dialogTypeId, this.getStringResource(R.string.txt_network_required_title), String.format(this.getStringResource(R.string.txt_network_required_message), new Object[]{WFApplication.getShortAppName(this.getSafeContext())}), true, this.getStringResource(R.string.btn_retry), this.getStringResource(R.string.btn_close)) : (dialogTypeId == LoginErrorType.Deauthorized.ordinal() ? UiHelper.showAlertDialog(dialogTypeId, this.getStringResource(R.string.txt_user_deauthorized_title), this.getStringResource(R.string.txt_user_deauthorized_message), false) : (dialogTypeId == LoginErrorType.IncorrectPassword.ordinal() ? UiHelper.showAlertDialog(dialogTypeId, this.getStringResource(R.string.txt_incorrect_password_title), this.getStringResource(R.string.txt_incorrect_password_message), false) : (dialogTypeId == LoginErrorType.BadEmail.ordinal() ? UiHelper.showAlertDialog(dialogTypeId, this.getStringResource(R.string.txt_bad_email_title), this.getStringResource(R.string.txt_bad_email), false) : (dialogTypeId == LoginErrorType.Error.ordinal() ? UiHelper.showAlertDialog(dialogTypeId, this.getStringResource(R.string.txt_incorrect_password_title), this.errorMessage, false) : (dialogTypeId == LoginErrorType.GWFSyncError.ordinal() ? UiHelper.showAlertDialog(dialogTypeId, this.getStringResource(R.string.txt_gwf_sync_failed_title), this.getStringResource(R.string.txt_gwf_sync_failed_message), false) : super.createDialog(dialogTypeId))))))));
    }

    public final void onPositiveClick(int dialogTypeId) {
    }

    public final void onNegativeClick(int dialogTypeId) {
        // Declining NoNetwork tells the host, as a LoginScreenListener, that the connection was
        // declined; the GWFSyncError dialog's negative button resets the view to its start.
        if (dialogTypeId == LoginErrorType.NoNetwork.ordinal()) {
            if (this.getHost() != null) {
                ((LoginScreenListener) this.getHost()).onConnectionDeclined();
            }
        } else if (dialogTypeId == LoginErrorType.GWFSyncError.ordinal()) {
            this.loginView.reset();
        }

    }

    /**
     * On the GWF sync email pane, back starts the sync instead of leaving. Otherwise the view
     * tries to handle back, and the base class decides only when it cannot. The result is true
     * unless the base class returns false.
     */
    public final boolean handleBackPress() {
        boolean didClose = true;
        if (this.loginView.getCurrentPane() == LoginInteractable.GWFSyncEmail) {
            this.startGwfSync();
        } else if (!this.loginView.handleBack()) {
            didClose = super.handleBackPress();
        }

        return didClose;
    }

    /**
     * Logs the start of a Facebook login, then asks the host, as a LoginScreenListener, for a
     * Facebook login using the base fragment's login callback.
     */
    public final void onLoginFinished() {
        ServiceLocator.getAnalytics().countEvent("flows", "login_screen", "fb_connect", "login_started", (String) null, "1", (String) null);
        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_fb", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        if ((LoginListener) this.getHost() != null && (LoginListener) this.getHost() != null) {
            ((LoginScreenListener) this.getHost()).requestFacebookLogin(this, this.loginCallback());
        }

    }

    /**
     * Switches to the existing-account flow and shows the Welcome pane, whose submitted text is
     * taken as the email.
     */
    public final void onLoginCancelled() {
        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        this.setAccountType(AccountType.ExistingAccount);
        this.loginView.showPane(LoginInteractable.Welcome);
    }

    /**
     * Dispatches on the pane the text came from. Welcome submits the email. WelcomeBack logs in
     * with the stored email and this password. PickUsername requests a new account for the email
     * and username. The two GWF sync panes collect an email and then a password for a merge.
     */
    public final void showInteractableWithText(LoginInteractable currentScene, String text) {
        if (currentScene == LoginInteractable.Welcome) {
            ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_email_continue", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
            this.email = text;
            this.submitEmail(this.email);
        } else if (currentScene == LoginInteractable.WelcomeBack) {
            if (text != null && text.length() != 0) {
                this.password = text;
                // Progress is pushed before the asynchronous login so hideProgress can later step
                // back from it.
                this.loginView.showPane(LoginInteractable.Progress);
                com.meldelix.wfframework.ServiceLocator.getMainModel().login(this.email, this.password, this.existingAccountCallback());
            } else {
                // An empty or null password shows a message dialog and clears the accepted-email
                // flag, so no request is sent.
                this.showMessage(this.getStringResource(R.string.txt_please_enter_a_password));
                ServiceLocator.getAnalytics();
                this.clearEmailAccepted();
            }
        } else if (currentScene == LoginInteractable.PickUsername) {
            ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_username_continue", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
            this.username = text;
            // The account type is set before the fetch starts, so it is already NewAccount when
            // the request is made.
            this.setAccountType(AccountType.NewAccount);
            this.showProgress();
            com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByPair(this.email, this.username, this.newAccountCallback());
        } else if (currentScene == LoginInteractable.GWFSyncEmail) {
            this.email = text;
            this.loginView.showPane(LoginInteractable.GWFSyncPassword);
        } else if (currentScene == LoginInteractable.GWFSyncPassword) {
            this.password = text;
            this.setAccountType(AccountType.MergingAccount);
            this.showProgress();
            this.runPendingTransactions(true);
            // With a password the merge logs in by email and password; with an empty one it
            // fetches by the entered email value as a key.
            if (this.password != null && this.password.length() != 0) {
                com.meldelix.wfframework.ServiceLocator.getMainModel().login(this.email, this.password, this.existingAccountCallback());
            } else {
                com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByKey(this.email, this.existingAccountCallback());
            }
        } else if (currentScene == LoginInteractable.Security) {
            ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_password_resume", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        }

    }

    /**
     * Logs a cancel or back event for Welcome, PickUsername or Security. From GWFSyncEmail it then
     * starts the sync, as handleBackPress does; from any other pane it steps the view back one
     * pane.
     */
    public final void showInteractable(LoginInteractable currentScene) {
        if (currentScene == LoginInteractable.Welcome) {
            ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_email_cancel", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        } else if (currentScene == LoginInteractable.PickUsername) {
            ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_username_cancel", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        } else if (currentScene == LoginInteractable.Security) {
            ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_password_back", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        }

        if (currentScene == LoginInteractable.GWFSyncEmail) {
            this.startGwfSync();
        } else {
            this.loginView.goBack();
        }

    }

    /**
     * Toggles help: on the Help pane it goes back, on any other pane it opens Help, and the click
     * is logged in both cases.
     */
    public final void showTablet(UserLoginViewTablet tablet) {
        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_help_clicked", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        if (tablet.getCurrentPane() == LoginInteractable.Help) {
            tablet.goBack();
        } else {
            tablet.showPane(LoginInteractable.Help);
        }

    }

    /**
     * With a network connection it shows progress and fetches by the networking access token.
     * Without one it logs an event with the Facebook app id and resets the view to its start.
     */
    private void startGwfSync() {
        if (ServiceLocator.getNetworking().isConnected()) {
            this.showProgress();
            com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByOpponent(ServiceLocator.getNetworking().getAccessToken(), this.existingAccountCallback());
        } else {
            ServiceLocator.getNetworking().logEvent(this.getSafeContext().getApplicationContext(), WFApplication.getFacebookAppId(this.getSafeContext()));
            this.loginView.reset();
        }

    }

    protected final void showProgress() {
        this.loginView.showPane(LoginInteractable.Progress);
    }

    /**
     * Steps back only when Progress is on top, so a call when progress was never shown leaves the
     * current pane alone.
     */
    protected final void hideProgress() {
        if (this.loginView.getCurrentPane() == LoginInteractable.Progress) {
            this.loginView.goBack();
        }

    }

    /**
     * If the email was accepted and the previous pane is Welcome, WelcomeBack is shown for another
     * password try. If the email was accepted but the previous pane differs, nothing visible
     * changes. Otherwise the IncorrectPassword dialog appears.
     */
    protected final void onIncorrectPassword() {
        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_password_resume_incorrect", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        if (this.isEmailAccepted()) {
            if (this.loginView.getPreviousPane() == LoginInteractable.Welcome) {
                this.loginView.showPane(LoginInteractable.WelcomeBack);
            }
        } else {
            this.showDialog(LoginErrorType.IncorrectPassword.ordinal());
        }

    }

    protected final void onNewAccountRequired() {
        this.loginView.showPane(LoginInteractable.PickUsername);
    }

    protected final void onUsernameTooLong() {
        Toast.makeText(this.getActivity(), this.getStringResource(R.string.txt_username_too_long_title), Toast.LENGTH_LONG).show();
    }

    protected final void onUsernameAlreadyExists() {
        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), "device_login_gwf_username_continue_taken", ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getSafeContext(), true), false);
        Toast.makeText(this.getActivity(), this.getStringResource(R.string.txt_username_taken_title), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the GWF sync email pane, which starts the email-then-password merge flow handled in
     * showInteractableWithText.
     */
    protected final void onFacebookUserNotFound() {
        this.loginView.showPane(LoginInteractable.GWFSyncEmail);
    }

    protected final void showLoginOptions() {
        this.loginView.reset();
    }

    protected final void showNetworkError() {
        this.showDialog(LoginErrorType.NoNetwork.ordinal());
    }

    protected final void showInvalidEmail() {
        this.showDialog(LoginErrorType.BadEmail.ordinal());
    }

    /**
     * The message is stored before the dialog is requested because createDialog uses it as the
     * Error dialog body.
     */
    protected final void showMessage(String message) {
        this.errorMessage = message;
        this.showDialog(LoginErrorType.Error.ordinal());
    }

    /**
     * Shows GWFSyncError; its negative button resets the view.
     */
    protected final void onAccountNotFound() {
        this.showDialog(LoginErrorType.GWFSyncError.ordinal());
    }
}
