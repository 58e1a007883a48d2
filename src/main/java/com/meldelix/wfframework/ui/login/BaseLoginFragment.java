/*
 * Drives a login screen as an abstract fragment: it checks and submits an email, runs the Facebook
 * sign-in steps through a LifecycleCallback, and sends server results from its callback factories
 * to empty hook methods that subclasses override to update the UI. Private flags carry state
 * across these asynchronous callbacks: emailSubmitting blocks repeated submissions, accountMerging
 * and attachingFacebook pick the analytics or error branch, and loginFinished lets onLoginSuccess
 * notify the host LoginListener at most once. Activity results and errors that arrive while the
 * fragment is paused are saved by storeActivityResult or storeError and replayed in onResume.
 */
package com.meldelix.wfframework.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.toybox.utils.EmailValidator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.perf.Tracking;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

/**
 * Base login controller. Handles login results and delegates UI updates to
 * hooks overridden by subclasses.
 */
public abstract class BaseLoginFragment extends DialogHostFragment {
    private static final String TAG = BaseLoginFragment.class.getName();

    /**
     * True while an email lookup is in flight, and submitEmail ignores calls while it is set. It
     * is cleared on an invalid email and whenever existingAccountCallback answers, since a null
     * user also takes the onError path.
     */
    private boolean emailSubmitting;

    /**
     * Starts as NewAccount. The callbacks move it to ExistingAccount or back to NewAccount, and
     * getAccountTypeName reports it in analytics events.
     */
    private AccountType accountType = AccountType.NewAccount;

    /**
     * Set by markAccountMerging or by a successful Facebook sign-in, and nothing in this class
     * resets it. While set, existingAccountCallback logs the fb_connect funnel instead of the
     * gwf_login one.
     */
    private boolean accountMerging = false;
    private boolean loginFinished = false;

    private boolean usingFacebook = false;
    /**
     * Written only through runPendingTransactions. While true, lookup errors take the
     * Facebook-attach branch of existingAccountCallback, which sets it back to false.
     */
    private boolean attachingFacebook = false;

    /**
     * Starts true and is set true again for each email that passes validation. An
     * IncorrectPassword answer sets it to false.
     */
    private boolean emailAccepted = true;

    private boolean pendingAction = false;

    /**
     * An activity result saved by storeActivityResult and handed to networking on the next
     * onResume. A second store before that resume overwrites the first.
     */
    private boolean hasActivityResult = false;

    private int resultCode = -1;
    private int requestCode = -1;
    private Intent resultData = null;

    /**
     * The latest error saved by storeError and replayed through clearError in onResume.
     */
    private boolean hasPendingError = false;

    private int errorCode = -1;
    private String errorMessage = null;
    private String errorExtra = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Logs a device_login association keyed by the analytics client id, together with the app
        // version, OS release, model and device id.
        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getClientId()), "device_login",
                ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE,
                Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);

        ServiceLocator.getInstallTracker();
        getSafeContext();
        // Copies the application's ad and tracking ids into the reporter. The activity's
        // application must be a WFApplication, or each cast throws ClassCastException.
        ServiceLocator.getReporter().putString("MillenialAppId", ((WFApplication) getActivity().getApplication()).getMillennialAppId());
        ServiceLocator.getReporter().putString("MillenialGoalId", ((WFApplication) getActivity().getApplication()).getMillennialGoalId());
        ServiceLocator.getReporter().putString("TapjoyAppId", ((WFApplication) getActivity().getApplication()).getTapjoyAppId());
        ServiceLocator.getReporter().putString("G6AppId", ((WFApplication) getActivity().getApplication()).getG6AppId());
        ServiceLocator.getReporter().putString("G6Secret", ((WFApplication) getActivity().getApplication()).getG6SecretKey());
        ServiceLocator.getInstallTracker().trackInstall(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the soft keyboard hidden every time the screen resumes.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // When a subclass returns true, nothing is replayed and any stored result or error stays
        // pending.
        if (shouldSkipLogin()) {
            return;
        }

        // A stored activity result is replayed once and its flag is cleared. The pending error is
        // replayed only when no result was stored, so if both are stored, the error waits for a
        // later resume.
        if (hasActivityResult) {
            hasActivityResult = false;
            ServiceLocator.getNetworking().handleActivityResult(requestCode, resultCode, resultData);
        } else if (hasPendingError) {
            clearError(errorCode, errorMessage, errorExtra);
        }
    }

    protected final void setAccountType(AccountType type) {
        accountType = type;
    }

    protected final void clearEmailSubmitting() {
        emailSubmitting = false;
    }

    protected final boolean isEmailAccepted() {
        return emailAccepted;
    }

    protected final void clearEmailAccepted() {
        emailAccepted = false;
    }

    protected final boolean isUsingFacebook() {
        return usingFacebook;
    }

    protected final boolean isAccountMerging() {
        return accountMerging;
    }

    protected final void markAccountMerging() {
        accountMerging = true;
    }

    protected final boolean isAttachingFacebook() {
        return attachingFacebook;
    }

    /**
     * Only sets attachingFacebook to the argument. Passing true sends later lookup errors to the
     * Facebook-attach branch.
     */
    protected final void runPendingTransactions(boolean shouldClose) {
        attachingFacebook = shouldClose;
    }

    protected final boolean isPendingAction() {
        return pendingAction;
    }

    protected final void setPendingAction(boolean active) {
        pendingAction = active;
    }

    protected boolean shouldSkipLogin() {
        return false;
    }

    public void onLoginReady() {
    }

    protected void onLoginCreated() {

    }

    /**
     * Called while paused so that onResume can pass the result to networking later. Only the last
     * call before resuming is kept.
     */
    public final void storeActivityResult(int rc, int rs, Intent rd) {
        hasActivityResult = true;
        requestCode = rc;
        resultCode = rs;
        resultData = rd;
    }

    /**
     * Saves the error for onResume and overwrites any error still pending.
     */
    public final void storeError(int ec, String em, String ex) {
        hasPendingError = true;
        errorCode = ec;
        errorMessage = em;
        errorExtra = ex;
    }

    /**
     * The base version only drops the pending flag. An override that shows the error should call
     * super, or onResume replays the error again on every resume.
     */
    protected void clearError(int errorCode, String errorMessage, String errorExtra) {
        hasPendingError = false;
    }

    /**
     * Checks the email, then looks up the game by that email with existingAccountCallback. Calls
     * made while a lookup is pending do nothing.
     */
    protected final void submitEmail(String email) {
        if (!emailSubmitting) {
            // Guards against duplicate submissions until the server responds
            emailSubmitting = true;
            boolean validEmail = true;

            // An invalid email shows the toast, logs the invalid-continue event and releases the
            // guard so the user can retry.
            if (!EmailValidator.isValid(email)) {
                validEmail = false;
                showInvalidEmail();
            }

            if (!validEmail) {
                ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getClientId()), "device_login_gwf_email_continue_invalid",
                        ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE,
                        Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
                emailSubmitting = false;
                return;
            }

            // Progress is shown before the lookup, and existingAccountCallback hides it again on
            // its error path.
            showProgress();
            emailAccepted = true;

            com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByKey(email, existingAccountCallback());
        }
    }

    /**
     * Result handler for creating an account. Success hides progress and finishes login.
     * UsernameAlreadyExists and UsernameTooLong go to their hooks, and any other error shows the
     * network-error toast.
     */
    protected final Callback<User> newAccountCallback() {
        return new Callback<User>() {
            @Override
            public void onSuccess(User result) {
                hideProgress();
                onLoginSuccess();
            }

            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                hideProgress();

                if (errorCode == ErrorCode.UsernameAlreadyExists) {
                    ServiceLocator.getAnalytics();
                    onUsernameAlreadyExists();
                } else if (errorCode == ErrorCode.UsernameTooLong) {
                    ServiceLocator.getAnalytics();
                    onUsernameTooLong();
                } else {
                    showNetworkError();
                }
            }
        };
    }

    /**
     * Shared result handler for the email lookup in submitEmail and for the Facebook lookup
     * chained in loginCallback.
     */
    protected final Callback<User> existingAccountCallback() {
        return new Callback<User>() {
            @Override
            public void onSuccess(final User user) {
                // A null user counts as a failure: networking logs out and the error path runs
                // with UnexpectedFailure, which clears the guard, shows the message and hides
                // progress.
                if (user == null) {
                    ServiceLocator.getNetworking().logout();
                    onError(ErrorCode.UnexpectedFailure, getStringResource(StringIds.unexpected_failure));
                } else {
                    ServiceLocator.getAnalytics().trackAssociation(String.valueOf(user.getId()), "device_start",
                            ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL,
                            FileUtils2.getDeviceId3(getSafeContext(), true), false);
                    clearEmailSubmitting();

                    if (isUsingFacebook()) {
                        ServiceLocator.getAnalytics();
                    } else {
                        ServiceLocator.getAnalytics();
                    }
                    // A merging flow logs three fb_connect funnel counts. An email login logs a
                    // timed gwf_login count with the account label, plus an existing-account
                    // association.
                    if (isAccountMerging()) {
                        ServiceLocator.getAnalytics().countEvent("flows", "login_screen", "fb_connect", "login_finished", null, "1", null);
                        ServiceLocator.getAnalytics().countEvent("flows", "fb_connect", "login_screen", "login_finished", getAccountTypeName(), "1", null);
                        ServiceLocator.getAnalytics().countEvent("flows", "fb_connect", "login_screen", "login_finished", null, "1", null);
                    } else {
                        ServiceLocator.getAnalytics().countEventTimed("flows", "login_screen", "gwf_login", "login_finished", getAccountTypeName(), "1", null, true);

                        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(user.getId()), "device_login_gwf_email_continue_existing", ServiceLocator.getReporter().getVersionName(),
                                Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
                    }

                    // The LOGIN tracking event is dispatched before onLoginSuccess notifies the
                    // host.
                    ServiceLocator.getStorage().dispatchEvent(getSafeContext(), Tracking.LOGIN);
                    onLoginSuccess();
                }
            }

            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                clearEmailSubmitting();

                // The attach flag is cleared first, so the next lookup error takes the email
                // branch.
                if (isAttachingFacebook()) {
                    runPendingTransactions(false);

                    // Resets the type to NewAccount and returns early, so the hideProgress call at
                    // the end does not run on this path.
                    if (errorCode == ErrorCode.UserNotFound) {
                        setAccountType(AccountType.NewAccount);
                        onAccountNotFound();
                        return;
                    }

                    // For FacebookAlreadyAttached, the error is reported first. If the user is
                    // still logged in, options appear only after a successful syncAll; a failed
                    // sync shows nothing more.
                    if (errorCode == ErrorCode.FacebookAlreadyAttached) {
                        setAccountType(AccountType.NewAccount);
                        onLoginError(getStringResource(StringIds.facebook_already_attached), errorMessage);

                        if (ServiceLocator.getNetworking().isLoggedIn()) {
                            com.meldelix.wfframework.ServiceLocator.getMainModel().syncAll(new Callback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    showLoginOptions();
                                }

                                @Override
                                public void onError(ErrorCode errorCode, String errorMessage) {
                                }
                            });
                        } else {
                            showLoginOptions();
                        }
                    } else {
                        // Generic facebook attach error
                        showMessage(errorMessage);
                    }
                } else {
                    // UserNotFound means a new user: it is logged, the type becomes NewAccount and
                    // onNewAccountRequired takes over.
                    if (errorCode == ErrorCode.UserNotFound) {
                        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getClientId()), "device_login_gwf_email_continue_new",
                                ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE,
                                Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);

                        // New user
                        setAccountType(AccountType.NewAccount);
                        onNewAccountRequired();
                    } else if (errorCode == ErrorCode.IncorrectPassword) {
                        ServiceLocator.getAnalytics();
                        onIncorrectPassword();
                        clearEmailAccepted();
                    } else if (errorCode == ErrorCode.UnactivatedAccount) {
                        ServiceLocator.getAnalytics();
                        onUnactivatedAccount();
                    } else if (errorCode == ErrorCode.PasswordNotSet) {
                        onPasswordNotSet();
                    } else {
                        ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getClientId()), "device_login_gwf_email_continue_invalid",
                                ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE,
                                Build.MODEL, FileUtils2.getDeviceId3(getSafeContext(), true), false);
                        ServiceLocator.getAnalytics();

                        // Generic invalid error
                        showMessage(errorMessage);
                    }
                }

                // Runs on every error path except the early UserNotFound return during a Facebook
                // attach.
                hideProgress();
            }
        };
    }

    /**
     * Builds the LifecycleCallback for a Facebook sign-in. Each UI step is posted to the view and
     * skipped when the view is already gone.
     */
    protected final LifecycleCallback loginCallback() {
        return new LifecycleCallback() {
            @Override
            public void onFailure() {
                // On failure it falls back to the login options, and it also resets the player
                // model when the logger holds any entries.
                attemptFacebookLogin();

                if (ServiceLocator.getLogger().size() > 0) {
                    com.meldelix.wfframework.ServiceLocator.getPlayerModel().reset();
                }
            }

            @Override
            public void onDismiss() {
                if (getView() == null) {
                    return;
                }

                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
            }

            @Override
            public void onSuccess() {
                if (getView() == null) {
                    return;
                }

                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // From here on the fragment is in merging mode. A game found for the
                        // networking user id marks ExistingAccount and chains fetchGameByOpponent
                        // with the access token into existingAccountCallback. FacebookUserNotFound
                        // goes to its hook, and any other error goes to attemptFacebookLogin.
                        accountMerging = true;

                        // From here on the data store sends the Facebook access token, so the
                        // log-in that follows (token or account merge) carries it.
                        com.meldelix.wfframework.ServiceLocator.getDataStore().enableAccessToken();
                        com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGame(ServiceLocator.getNetworking().getUser().getUserId(), new Callback<User>() {
                            @Override
                            public void onSuccess(User result) {
                                setAccountType(AccountType.ExistingAccount);
                                ServiceLocator.getStorage().dispatchEvent(getSafeContext(), Tracking.LOGIN);
                                com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGameByOpponent(ServiceLocator.getNetworking().getAccessToken(), existingAccountCallback());
                            }

                            @Override
                            public void onError(ErrorCode errorCode, String errorMessage) {
                                if (errorCode == ErrorCode.FacebookUserNotFound) {
                                    // New user
                                    onFacebookUserNotFound();
                                } else {
                                    attemptFacebookLogin();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onReady() {
                if (getView() == null) {
                    return;
                }

                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        };
    }

    /**
     * Maps accountType to its analytics label; for example, MergingAccount gives merged_account.
     * Every constant has a case, so the initial null is never returned.
     */
    protected final String getAccountTypeName() {
        String type = null;
        switch (accountType) {
            case ExistingAccount:
                type = "existing_account";
                break;

            case NewAccount:
                type = "new_account";
                break;

            case MergingAccount:
                type = "merged_account";
                break;
        }

        return type;
    }

    protected void onLoginStarted() {
    }

    /**
     * Runs at most once per fragment because loginFinished is set before the host is told. It is
     * set even when no host is attached, so a host that attaches later is never notified. A host
     * that is attached must implement LoginListener, or the cast throws.
     */
    protected void onLoginSuccess() {
        if (loginFinished) {
            return;
        }

        ServiceLocator.getPreferences().release();

        loginFinished = true;
        if (getHost() != null) {
            ((LoginListener) getHost()).onLoginComplete(this);
        }
    }

    protected void onFacebookUserNotFound() {
    }

    protected void onUsernameAlreadyExists() {
    }

    protected void onNewAccountRequired() {
    }

    protected void onAccountNotFound() {
    }

    protected void onIncorrectPassword() {
    }

    protected void onPasswordNotSet() {
    }

    protected void onUnactivatedAccount() {
    }

    protected void onUsernameTooLong() {
    }

    protected void hideProgress() {
    }

    protected void showProgress() {
    }

    protected void showLoginOptions() {
    }

    protected void showMessage(String message) {
        Toast.makeText(getSafeContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Short toast with the network_error string. It is used by newAccountCallback and by
     * attemptFacebookLogin.
     */
    protected void showNetworkError() {
        Toast.makeText(getSafeContext(), getStringResource(StringIds.network_error), Toast.LENGTH_SHORT).show();
    }

    protected void showInvalidEmail() {
        Toast.makeText(getSafeContext(), StringIds.invalid_email, Toast.LENGTH_LONG).show();
    }

    protected void onLoginError(String title, String message) {
    }

    /**
     * Recovery after a failed Facebook step: it posts the network-error toast, then hides progress
     * and returns to the login options. It does nothing if the view is gone.
     */
    protected final void attemptFacebookLogin() {
        if (getView() == null) {
            return;
        }

        getView().post(new Runnable() {
            @Override
            public void run() {
                showNetworkError();
            }
        });

        // When still logged in, everything is synced first, and options appear whether the sync
        // succeeds or fails.
        if (ServiceLocator.getNetworking().isLoggedIn()) {
            com.meldelix.wfframework.ServiceLocator.getMainModel().syncAll(new Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (getView() == null) {
                        return;
                    }

                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            showLoginOptions();
                        }
                    });
                }

                @Override
                public void onError(ErrorCode errorCode, String errorMessage) {
                    if (getView() == null) {
                        return;
                    }

                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            showLoginOptions();
                        }
                    });
                }
            });
        } else {
            // Not logged in, so the options are shown without a sync.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    showLoginOptions();
                }
            });
        }
    }
}
