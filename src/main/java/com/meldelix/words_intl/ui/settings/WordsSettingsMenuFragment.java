/*
 * Drives the account settings screen: it loads the current user whenever shown, serves as both
 * model and presenter of the settings view, and saves changes through the main model. Each dialog
 * is identified by a DialogState ordinal; createDialog builds it, and the click and input
 * callbacks react to the same ids. Loads and saves run asynchronously through Callback listeners,
 * most of which post their view work to the view's UI thread before touching it. Facebook connect
 * and disconnect store a PendingFacebookAction that the LifecycleCallback result methods read and
 * then reset to None. Notification, sound and vibration choices are written into the main model's
 * RetryState snapshot and echoed back to the view.
 */
package com.meldelix.words_intl.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.toybox.facebook2.DialogCallback;
import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.EmailValidator;
import com.meldelix.wfframework.HeaderResource;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.InputDialogListener;
import com.meldelix.wfframework.ui.dialog.WFInputDialogFragment;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.suggestions.WordsAppConfig;
import com.meldelix.words_intl.ui.launch.WordsMainActivity;

/**
 * The settings view is given this instance as both model and presenter, so the getters and
 * validators answer its queries and the SettingsChangeListener methods handle its actions.
 */
public class WordsSettingsMenuFragment extends DialogHostFragment implements LifecycleCallback, DialogCallback, AlertDialogListener, InputDialogListener, AccountFieldsValidator, SettingsChangeListener {

    /** Backoff level meaning notifications are switched off **/
    private static final int BACKOFF_LEVEL_OFF = 6;
    /** Backoff level used when the saved level is the "off" level **/
    private static final int BACKOFF_LEVEL_DEFAULT = 0;

    /** The settings view **/
    WordsSettingsMenuView settingsView;

    /** Notification backoff level restored when notifications are switched back on **/
    int notificationLevel;
    /**
     * Set by onSettingsEdited and cleared by refreshSettings; while true, runPendingTransactions
     * skips its notification analytics event.
     */
    boolean silentUpdate;

    /** Loading flow items **/
    long loadStartTime;
    /**
     * Text for the Error dialog; createDialog reads both when it builds that dialog, so callers
     * set them before showDialog(Error).
     */
    String errorTitle;
    String errorMessage;

    /**
     * Set in saveAccountFields only when the email differs from the saved one, and read in
     * onInputConfirmed once the password is confirmed.
     */
    private String pendingEmail;
    private String pendingDisplayName;
    private String pendingUsername;

    //****** FB stuff *********/
    private PendingFacebookAction pendingFacebookAction = PendingFacebookAction.None;

    /**
     * loadInProgress stops a second refreshUser while one is running, and both loadListener
     * callbacks clear it; loadCancelled is set when the Loading dialog is cancelled, so a late
     * result neither updates the view nor closes the screen again.
     */
    boolean loadInProgress = false;
    boolean loadCancelled = false;

    /**
     * Receives the result of the refreshUser call started in refreshSettings.
     */
    final Callback<User> loadListener = new Callback<User>() {

        @Override
        public void onSuccess(final User user) {

            // After a cancel the screen is already being closed by onPositiveClick, so the result
            // is dropped.
            if (!loadCancelled) {

                // Reports response time in whole seconds; the integer division truncates, e.g.
                // 2,700 ms is sent as "2".
                ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "load_account_settings_page", "time_to_respond",
                        AppInfo.getNetworkType(getSafeContext()), AppInfo.getVersionName(getSafeContext()), String.valueOf((System.currentTimeMillis() - loadStartTime) / 1000), null);

                // Posted so the view is touched on its UI thread; populate fills the cells from
                // this model, and Loading is dismissed before the cells are shown.
                settingsView.post(new Runnable() {

                    @Override
                    public void run() {
                        settingsView.populate();

                        dismissDialog(DialogState.Loading.ordinal());
                        settingsView.showCells();
                    }
                });
            }
            // Cleared even after a cancel so a later refresh can start a new load.
            loadInProgress = false;
        }

        @Override
        public void onError(final ErrorCode errorCode, final String errorMessage) {
            // With no user data to show, the screen closes after a toast.
            if (!loadCancelled) {
                dismissDialog(DialogState.Loading.ordinal());
                Toast.makeText(getSafeContext(), R.string.txt_could_not_load_user, Toast.LENGTH_LONG).show();
                returnToGameList();
            }
            loadInProgress = false;
        }
    };

    /**
     * The host is cast, so it must implement SettingsMenuPresenter; a host of another type throws
     * ClassCastException.
     */
    final protected SettingsMenuPresenter getPresenter() {
        return (SettingsMenuPresenter)super.getHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View retVal = inflater.inflate(R.layout.wwf_settings_fragment, container, false);
        // The side menu button may be absent from the layout, hence the null check.
        Button sideMenuBtn = (Button)retVal.findViewById(R.id.id_side_menu_btn);
        if (sideMenuBtn != null) {
            UiHelper.setBackgroundFromResource(getSafeContext(), sideMenuBtn, HeaderResource.ActivityHeaderSideMenuBackground);
            sideMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three cases: outside WordsMainActivity the screen closes; inside it, when
                    // isEnabled() is true only the soft keyboard is hidden; otherwise the fragment
                    // is bound to the presenter, if there is one.
                    if (!(getActivity() instanceof WordsMainActivity)) {
                        returnToGameList();
                    } else if (((WordsMainActivity)getActivity()).isEnabled()) {
                        InputMethodManager inputMgr = (InputMethodManager)getSafeContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else if (getPresenter() != null) {
                        getPresenter().bindFragment(WordsSettingsMenuFragment.this);
                    }
                }
            });
        }

        settingsView = (WordsSettingsMenuView) retVal.findViewById(R.id.settings_view);
        settingsView.setModel(this);
        settingsView.setPresenter(this);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a current user the screen cannot be filled, so it closes right away.
        if (!com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser()) {
            Log.w("WordsSettingsMenuFragment", "No current user is set.  Taking user back to game list activity.");
            returnToGameList();
        }
    }

    @Override
    public void onResume() {
        // Each resume reloads the user so the view shows fresh server data.
        super.onResume();
        refreshSettings();
    }

    /**
     * Saves the two privacy checkboxes when leaving the screen: it compares them with the saved
     * user and calls createGame with the new values only if at least one differs, so an unchanged
     * screen sends nothing. The result goes to saveListener.
     */
    @Override
    public void onPause() {
        super.onPause();

        final boolean savedFNVal = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isFindSomeoneNew();
        final boolean newFindSomeoneNewVal = settingsView.isFindSomeoneNewChecked();
        final boolean SavedPrivacyLeaderboardsVal = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal();
        final boolean newPrivacyLeaderboardsVal = settingsView.isPrivacyLeaderboardsChecked();

        if (savedFNVal != newFindSomeoneNewVal || SavedPrivacyLeaderboardsVal != newPrivacyLeaderboardsVal) {
            com.meldelix.wfframework.ServiceLocator.getMainModel().createGame(getEmail(), getFirstName(), "", getLastName(), newFindSomeoneNewVal, newPrivacyLeaderboardsVal, saveListener);
        }

    }

    /**
     * Framework refresh hook; reloads exactly as onResume does.
     */
    @Override
    final protected void onRefreshData() {
        super.onRefreshData();
        refreshSettings();
    }

    /**
     * Keeps the soft keyboard hidden, reloads the notification level from the snapshot, then posts
     * the user load so it starts on the view's UI thread.
     */
    private void refreshSettings() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A saved level of 6 (off) becomes 0, so switching notifications back on never restores
        // the off level; e.g. snapshot level 6 gives notificationLevel 0, while level 3 stays 3.
        notificationLevel = com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot().getBackoffLevel();
        if (notificationLevel == BACKOFF_LEVEL_OFF) {
            notificationLevel = BACKOFF_LEVEL_DEFAULT;
        }
        // Toggles after a reload are reported again until onSettingsEdited raises the flag.
        silentUpdate = false;

        // settingsView is null until onCreateView has run; without a view no load starts.
        if (settingsView != null) {
            settingsView.post(new Runnable() {

                @Override
                public void run() {

                    // Guards against a second refreshUser when refreshSettings runs again before
                    // the previous load answers.
                    if (!loadInProgress) {

                        loadInProgress = true;
                        loadCancelled = false;

                        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "open", null, null, "1", null);

                        showDialog(DialogState.Loading.ordinal());
                        loadStartTime = System.currentTimeMillis();
                        com.meldelix.wfframework.ServiceLocator.getMainModel().refreshUser(loadListener);
                    }
                }
            });
        }
    }

    /**
     * Builds the dialog for a DialogState ordinal and returns null for any other id. Loading is
     * modal, and its positive click counts as a cancel in onPositiveClick.
     */
    @Override
    final public DialogFragment createDialog(final int state) {

        if (state == DialogState.Loading.ordinal()) {
            return UiHelper.showModalProgressDialog(state, getStringResource(R.string.txt_loading));
        }

        if (state == DialogState.Saving.ordinal()) {
            return UiHelper.showProgressDialog(state, getStringResource(R.string.txt_saving));
        }

        if (state == DialogState.LoggingOut.ordinal()) {
            return UiHelper.showProgressDialog(state, getStringResource(R.string.txt_logging_out));
        }

        // Shows whatever errorTitle and errorMessage hold when the dialog is built.
        if (state == DialogState.Error.ordinal()) {
            return UiHelper.showAlertDialog(state, errorTitle, errorMessage, false);
        }

        // Password and InvalidPassword share one input dialog and differ only in title, so a
        // mismatch reopens the same form under the invalid title.
        if (state == DialogState.Password.ordinal() || state == DialogState.InvalidPassword.ordinal()) {
            return UiHelper.showInputDialog(state,
                                            state == DialogState.Password.ordinal() ? getStringResource(R.string.txt_password_required_title) : getStringResource(R.string.txt_password_invalid_title),
                                            getStringResource(R.string.txt_password_required),
                                            getStringResource(R.string.btn_cancel),
                                            getStringResource(R.string.btn_ok));
        }

        if (state == DialogState.PromptFacebookLogout.ordinal()) {
            return UiHelper.showAlertDialog(state, getStringResource(R.string.txt_settings_title_faceook_logout), getStringResource(R.string.txt_settings_desc_faceook_logout), true,
                                            getStringResource(R.string.btn_cancel), getStringResource(R.string.btn_ok), true);

        }

        // The two button labels come in the opposite order from the Facebook prompt;
        // onNegativeClick treats this dialog's negative as a cancel and onPositiveClick its
        // positive as a yes.
        if (state == DialogState.LeaderboardsOptOutAreYouSure.ordinal()) {
            return UiHelper.showAlertDialog(state, getStringResource(R.string.txt_leaderboards_opt_out_are_you_sure_title), getStringResource(R.string.txt_leaderboards_opt_out_are_you_sure_body), true,
                                            getStringResource(R.string.btn_ok), getStringResource(R.string.btn_cancel), true);
        }

        return null;
    }

    @Override
    final public void onNegativeClick(int state) {

        if (state == DialogState.PromptFacebookLogout.ordinal()) {

            // Marked before requestFriends, whose answer arrives in onSuccess or onFailure; there,
            // any action other than Login only repopulates the view.
            pendingFacebookAction = PendingFacebookAction.Logout;

            ServiceLocator.getNetworking().requestFriends(getSafeContext(), this);

        } else if (state == DialogState.LeaderboardsOptOutAreYouSure.ordinal()) {

            // Cancelling the opt-out warning re-checks the box, restoring the saved opt-in, since
            // the warning only appears when the saved user is opted in.
            settingsView.checkPrivacyLeaderboards();

            ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard", "opt_out",
                    "warning_canceled", "settings", String.valueOf(WordsAppConfig.getRetryCount()), null, false);
        }
    }

    @Override
    final public void onInputConfirmed(int state, String input) {

        if (state == DialogState.Password.ordinal() || state == DialogState.InvalidPassword.ordinal()) {

            // A null input counts as a mismatch and reopens the dialog under the invalid title.
            if (input == null) {
                showDialog(DialogState.InvalidPassword.ordinal());
            } else {
                // The dialog returns both entries joined by its newline; the split must give
                // exactly two equal parts, e.g. "abc" and "abc" pass, "abc" and "abd" fail. An
                // empty second entry is dropped by split as a trailing empty string, leaving one
                // part, which fails.
                String[] twicePassword = input.split(WFInputDialogFragment.getNewline());

                if (twicePassword == null || twicePassword.length != 2 || !twicePassword[0].equals(twicePassword[1])) {
                    showDialog(DialogState.InvalidPassword.ordinal());
                } else {
                    showDialog(DialogState.Saving.ordinal());
                    // Sends the held pending values with the confirmed password and the current
                    // checkbox states; saveListener then dismisses Saving.
                    com.meldelix.wfframework.ServiceLocator.getMainModel().createGame(pendingUsername, pendingEmail, twicePassword[0], pendingDisplayName, settingsView.isFindSomeoneNewChecked(), settingsView.isPrivacyLeaderboardsChecked(), saveListener);
                }
            }
        }
    }

    @Override
    final public void onPositiveClick(int state) {
        if (state == DialogState.Loading.ordinal()) {
            // Marks the running refreshUser result to be ignored, then closes the screen.
            loadCancelled = true;
            returnToGameList();
        } else if (state == DialogState.LeaderboardsOptOutAreYouSure.ordinal()) {
            // Confirming the opt-out only logs; the unchecked box stays and is saved by onPause
            // when the screen is left.
            ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard", "opt_out",
                    "warning_yes_clicked", "settings", String.valueOf(WordsAppConfig.getRetryCount()), null, false);
        }
    }

    /**
     * With an unchanged email the fields save at once; a changed email first asks for the password
     * twice, and the values wait in the pending fields until onInputConfirmed.
     */
    @Override
    final public void saveAccountFields(String firstName, String lastName, String email) {

        if (getEmail().equals(email)) {
            showDialog(DialogState.Saving.ordinal());
            com.meldelix.wfframework.ServiceLocator.getMainModel().createGame(email, firstName, "", lastName, settingsView.isFindSomeoneNewChecked(), settingsView.isPrivacyLeaderboardsChecked(), saveListener);
        } else {
            pendingEmail = firstName;
            pendingDisplayName = lastName;
            pendingUsername = email;
            showDialog(DialogState.Password.ordinal());
        }

        // Counted in both branches, including when only the password prompt opens.
        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "save", "account_settings_fields", null, "1", null);

    }

    /**
     * Used by account saves, the password-confirmed save and onPause's privacy save. Success
     * resets the view's account fields; an error replaces Saving with the Error dialog.
     */
    Callback<User> saveListener = new Callback<User>() {

        @Override
        public void onSuccess(User user) {

            dismissDialog(DialogState.Saving.ordinal());
            settingsView.post(new Runnable() {

                @Override
                public void run() {
                    settingsView.resetAccountFields();
                }
            });
        }

        @Override
        public void onError(ErrorCode errorCode, String errorMessage) {

            dismissDialog(DialogState.Saving.ordinal());

            // Cleared so a title left by an earlier Facebook error does not carry over.
            errorTitle = null;
            WordsSettingsMenuFragment.this.errorMessage = errorMessage;
            showDialog(DialogState.Error.ordinal());
        }
    };

    /**
     * Same flow as saveListener but resets the password fields; only savePassword uses it.
     */
    Callback<User> passwordSaveListener = new Callback<User>() {

        @Override
        public void onSuccess(User user) {

            dismissDialog(DialogState.Saving.ordinal());
            settingsView.post(new Runnable() {

                @Override
                public void run() {
                    settingsView.resetPasswordFields();
                }
            });
        }

        @Override
        public void onError(ErrorCode errorCode, String errorMessage) {

            dismissDialog(DialogState.Saving.ordinal());

            errorTitle = null;
            WordsSettingsMenuFragment.this.errorMessage = errorMessage;
            showDialog(DialogState.Error.ordinal());
        }
    };

    @Override
    final public void cancelAccountEdit() {

        // Discards edits by restoring the view's account fields, then logs the cancel.
        settingsView.resetAccountFields();

        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "cancel", "account_settings_fields", null, "1", null);
    }

    /**
     * Sends the saved account values with the new password; passwordSaveListener then resets only
     * the password fields.
     */
    @Override
    final public void savePassword(String password) {

        showDialog(DialogState.Saving.ordinal());
        com.meldelix.wfframework.ServiceLocator.getMainModel().createGame(getEmail(), getFirstName(), password, getLastName(), settingsView.isFindSomeoneNewChecked(), settingsView.isPrivacyLeaderboardsChecked(), passwordSaveListener);

        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "save", "password_fields", null, "1", null);
    }

    @Override
    final public void cancelPasswordEdit() {

        settingsView.resetPasswordFields();

        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "cancel", "password_fields", null, "1", null);
    }

    /**
     * Sets a pending Login and calls logout before showInviteDialog, so onSuccess fetches the
     * account for the networking user id; the result comes back through this fragment's callbacks.
     */
    @Override
    final public void connectFacebook() {

        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "fb_connect", "login_started", null, "1", null);
        ServiceLocator.getAnalytics().countEvent("flows", "fb_connect", "account_settings", "login_started", null, "1", null);

        pendingFacebookAction = PendingFacebookAction.Login;

        ServiceLocator.getNetworking().logout();

        ServiceLocator.getNetworking().showInviteDialog(getActivity(), this, WFApplication.getAppVersion());
    }

    /**
     * Only asks for confirmation; the logout request itself starts in onNegativeClick for
     * PromptFacebookLogout.
     */
    @Override
    final public void disconnectFacebook() {

        showDialog(DialogState.PromptFacebookLogout.ordinal());

        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "fb_connect", "logout", null, "1", null);
    }

    /**
     * Switches notifications by writing the backoff level: on restores notificationLevel, off
     * writes 6; e.g. with notificationLevel 2, on stores 2 and off stores 6. The view is then
     * refreshed from the saved snapshot.
     */
    @Override
    final public void runPendingTransactions(boolean pushEnabled) {

        RetryState retryState = com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot();
        retryState.setBackoffLevel(pushEnabled ? notificationLevel : BACKOFF_LEVEL_OFF);

        com.meldelix.wfframework.ServiceLocator.getMainModel().saveSnapshot(retryState);

        settingsView.updateNotificationSettings(retryState.getBackoffLevel(), retryState.isEnabled(), retryState.isPending());

        // Skipped while silentUpdate is true, that is after onSettingsEdited until the next
        // refresh.
        if (!silentUpdate) {
            ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "notification", pushEnabled ? "On" : "Off", null, "1", null);
        }
    }

    /**
     * Highlights the chosen interval and logs the snapshot's current backoff level; nothing is
     * saved here.
     */
    @Override
    final public void dialogTag(int val) {

        settingsView.highlightNotificationInterval(val);

        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "notification",
                "" + com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot().getBackoffLevel(),
                null, "1", null);
    }

    @Override
    final public void setVibrationEnabled(boolean enabled) {

        // Stores the choice in the snapshot's enabled flag, saves it and refreshes the view from
        // the snapshot.
        RetryState retryState = com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot();
        retryState.setEnabled(enabled);

        com.meldelix.wfframework.ServiceLocator.getMainModel().saveSnapshot(retryState);

        settingsView.updateNotificationSettings(retryState.getBackoffLevel(), retryState.isEnabled(), retryState.isPending());

        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "vibration",
                retryState.isEnabled() ? "On" : "Off", null, "1", null);
    }

    @Override
    final public void setSoundsEnabled(boolean enabled) {

        // Stores the choice in the snapshot's pending flag; updateNotificationSettings takes
        // level, enabled and pending in that order.
        RetryState retryState = com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot();
        retryState.setPending(enabled);

        com.meldelix.wfframework.ServiceLocator.getMainModel().saveSnapshot(retryState);

        settingsView.updateNotificationSettings(retryState.getBackoffLevel(), retryState.isEnabled(), retryState.isPending());

        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "sounds",
                retryState.isPending() ? "On" : "Off", null, "1", null);
    }

    @Override
    final public void showLanguageSelector() {
        // Shows a new selector dialog, without a tag, on every call.
        WordsLanguageSelectorDialogFragment.newInstance().show(getFragmentManager(), null);
    }

    /**
     * These getters read the current user from the main model on every call, so they return saved
     * values, not the view's unsaved edits.
     */
    @Override
    final public String getFirstName() {
        return com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getName();
    }

    @Override
    final public String getLastName() {
        return com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getPhoneNumber();
    }

    @Override
    final public String getEmail() {
        return com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getEmail();
    }

    @Override
    final public boolean isFindSomeoneNew() {
        return com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isFindSomeoneNew();
    }

    @Override
    final public boolean isLeaderboardShowMeInGlobal() {
        return com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal();
    }

    /**
     * Connection state comes from the networking service's login, not from the user record.
     */
    @Override
    final public boolean isFacebookConnected() {
        return ServiceLocator.getNetworking().isLoggedIn();
    }

    /**
     * Null when not logged in or when no user info is available.
     */
    @Override
    final public String getFacebookName() {

        String retVal = null;

        if (isFacebookConnected()) {
            UserInfo userInfo = ServiceLocator.getNetworking().getUser();
            if (userInfo != null) {
                retVal = userInfo.getShortName();
            }
        }

        return retVal;
    }

    /**
     * -1 when not logged in or when no user info is available.
     */
    @Override
    final public int getFacebookId() {

        int retVal = -1;

        if (isFacebookConnected()) {
            UserInfo userInfo = ServiceLocator.getNetworking().getUser();
            if (userInfo != null) {
                retVal = userInfo.getFriendCount();
            }
        }

        return retVal;
    }

    /**
     * Closes the screen through the host, and does nothing when there is no host.
     */
    protected final void returnToGameList() {
        if ((SettingsMenuPresenter) super.getHost() != null) {
            ((SettingsMenuPresenter) super.getHost()).closeScreen();
        }
    }

    /**
     * Saves the level as the snapshot's backoff level and keeps it in notificationLevel, so a
     * later switch-on in runPendingTransactions restores it.
     */
    @Override
    final public void setLanguageLevel(int level) {
        RetryState retryState = com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot();
        retryState.setBackoffLevel(level);

        com.meldelix.wfframework.ServiceLocator.getMainModel().saveSnapshot(retryState);

        notificationLevel = level;
    }

    /**
     * Answers a Facebook request from connectFacebook or onNegativeClick. For Login it shows
     * Loading and fetches the account for the networking user id; otherwise it only repopulates
     * the view. The pending action returns to None at once, before the fetch answers.
     */
    @Override
    final public void onSuccess() {

        if (pendingFacebookAction == PendingFacebookAction.Login) {
            showDialog(DialogState.Loading.ordinal());
            com.meldelix.wfframework.ServiceLocator.getMainModel().fetchGame(ServiceLocator.getNetworking().getUser().getUserId(), new Callback<User>() {

                @Override
                public void onSuccess(User user) {
                    settingsView.post(new Runnable() {

                        @Override
                        public void run() {

                            dismissDialog(DialogState.Loading.ordinal());
                            settingsView.populate();
                        }
                    });
                }

                @Override
                public void onError(final ErrorCode errorCode, final String errorMessage) {
                    settingsView.post(new Runnable() {

                        @Override
                        public void run() {

                            if (errorCode == ErrorCode.FacebookAlreadyAttached && ServiceLocator.getEventBus().isEnabled("account-merge")) {
                                // Account merge is enabled: no error is shown here
                            } else {

                                // Other errors replace Loading with an Error titled txt_oops and
                                // repopulate the view from the model.
                                errorTitle = getStringResource(R.string.txt_oops);
                                WordsSettingsMenuFragment.this.errorMessage = errorMessage;

                                dismissDialog(DialogState.Loading.ordinal());
                                showDialog(DialogState.Error.ordinal());

                                settingsView.populate();
                            }
                        }
                    });
                }
            });
        } else {
            settingsView.post(new Runnable() {

                @Override
                public void run() {
                    settingsView.populate();
                }
            });
        }

        pendingFacebookAction = PendingFacebookAction.None;
    }

    @Override
    final public void onFailure() {
        // A failed request clears the pending action and leaves the view as it is.
        pendingFacebookAction = PendingFacebookAction.None;
    }

    @Override
    final public void onReady() {
    }

    @Override
    final public void onDismiss() {

        // Logs the login finish under both flow orderings that connectFacebook uses for its start.
        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "fb_connect", "login_finished", "merged_account", "1", null);
        ServiceLocator.getAnalytics().countEvent("flows", "fb_connect", "account_settings", "login_finished", "merged_account", "1", null);

    }

    /**
     * Accepts 1 to 40 UTF-16 chars, e.g. "" and a 41-char name both fail; callers must pass
     * non-null, since length() is called directly.
     */
    @Override
    final public boolean isValidNameLength(String name) {
        return name.length() > 0 && name.length() <= 40;
    }

    /**
     * True only for a non-null string with no char that Character.isLetter accepts; e.g.
     * "555-1234" and "" give true, "55a" and null give false.
     */
    @Override
    final public boolean hasNoLetters(String name) {

        boolean retVal = false;

        if (name != null) {

            retVal = true;

            for (int i = 0; i < name.length(); i ++) {
                if (Character.isLetter(name.charAt(i))) {
                    retVal = false;
                    break;
                }
            }
        }

        return retVal;
    }

    @Override
    final public boolean isValidEmail(String email) {
        return EmailValidator.isValid(email);
    }

    /**
     * A null value gives false even when testValue is also null; otherwise String.equals decides,
     * e.g. ("a","a") is true and ("a",null) false.
     */
    @Override
    final public boolean matchesValue(String value, String testValue) {

        boolean retVal = false;

        if (value != null) {
            retVal = value.equals(testValue);
        }

        return retVal;
    }

    @Override
    final public void onSettingsEdited() {
        // Only raises the flag; refreshSettings lowers it again.
        silentUpdate = true;
    }

    /**
     * Warns only when the option is turned off while the saved user has it on; turning it on, or
     * off while the saved user already has it off, shows nothing. The change itself is saved in
     * onPause.
     */
    @Override
    final public void onLeaderboardsToggled(boolean newValue) {

        boolean savedFNVal = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().isLeaderboardShowMeInGlobal();

        if (!newValue && savedFNVal == true) {
            showDialog(DialogState.LeaderboardsOptOutAreYouSure.ordinal());
        }
    }
}
