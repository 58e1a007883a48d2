/*
 * Shows the current user's account settings in a dialog-hosting fragment, which acts as both the
 * data source and the action listener for UserAccountSettingsView. On the first resume or data
 * refresh after the view exists, it shows a modal loading dialog and asks the main model to
 * refresh the user. loadCallback then either fills the view or closes the screen. Save requests
 * pass local validation before going to the main model with saveCallback, which closes the screen
 * on success or shows an error dialog. Dialog ids are DialogState ordinals, built in createDialog
 * and answered in the click handlers.
 */
package com.meldelix.wfframework.ui.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.EmailValidator;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.ProgressDialogListener;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Fragment for displaying the view that exposes a user's account settings
 *
 */

public class UserAccountSettingsFragment extends DialogHostFragment implements AlertDialogListener, ProgressDialogListener, AccountSettingsActions, AccountInfo
{
    UserAccountSettingsView accountView;
    /**
     * Guards the one-time load; the runnable posted in adjustSoftInput sets it, so later resumes
     * and refreshes do not reload.
     */
    boolean opened = false;
    /**
     * Set when the user presses the loading dialog's positive button; loadCallback then ignores
     * any late result.
     */
    boolean loadCancelled = false;

    /**
     * Set by saveCallback just before it shows the Error dialog, and read by createDialog when
     * that dialog is built.
     */
    String errorTitle;
    String errorMessage;

    /**
     * Wall-clock time when the load request was sent, used to time the response for analytics.
     */
    long openedAtMillis;

    final Callback<User> loadCallback = new Callback<User>()
    {
        @Override
        public final void onSuccess(final User user)
        {
            if (!loadCancelled)
            {
                String networkType = AppInfo.getNetworkType(getSafeContext());
                String versionName = AppInfo.getVersionName(getSafeContext());
                // Integer division truncates to whole seconds, so a 2,500 ms response is reported
                // as 2.
                long secondsToResponse = (long)((System.currentTimeMillis() - openedAtMillis) / 1000);

                ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "load_account_settings_page", "time_to_respond", networkType, versionName, String.valueOf(secondsToResponse), null);
                // Fields are filled only after the model reports success; populateFields also
                // enables them for editing.
                accountView.populateFields();
                dismissDialog(DialogState.Loading.ordinal());
            }
        }

        @Override
        public final void onError(final ErrorCode errorCode, final String message)
        {
            if (!loadCancelled)
            {
                // On a load failure the loading dialog is dismissed and a toast shown, then the
                // screen closes because there is nothing to edit.
                dismissDialog(DialogState.Loading.ordinal());
                Toast.makeText(getSafeContext(), StringIds.error_loading_account, Toast.LENGTH_LONG).show();
                closeSettings();
            }
        }
    };

    /**
     * Unlike loadCallback, this callback has no cancel flag and always acts on the result.
     */
    private final Callback<User> saveCallback = new Callback<User>()
    {
        @Override
        public final void onSuccess(final User user)
        {
            dismissDialog(DialogState.Saving.ordinal());
            closeSettings();
        }

        @Override
        public final void onError(final ErrorCode errorCode, final String message)
        {
            dismissDialog(DialogState.Saving.ordinal());

            // Both branches store the server message; only the title differs, which separates
            // validation errors from other save failures.
            if (errorCode == ErrorCode.ValidationError)
            {
                errorTitle = getStringResource(StringIds.error_validation_title);
                errorMessage = message;
                showDialog(DialogState.Error.ordinal());
            }
            else
            {
                errorTitle = getStringResource(StringIds.error_saving_title);
                errorMessage = message;
                showDialog(DialogState.Error.ordinal());
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a current user the screen closes at once; the AccountInfo getters below call
        // getCurrentUser() with no check of their own.
        if (!com.meldelix.wfframework.ServiceLocator.getMainModel().hasCurrentUser())
        {
            Log.w("UserAccountSettingsFragment", "No current user is set.  Taking user back to game list activity.");
            closeSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View viewGroup = inflater.inflate(LayoutIds.user_account_settings_fragment, container, false);

        // The fragment serves as both data source and listener, so the view's reads and button
        // presses come back to this class.
        accountView = (UserAccountSettingsView)viewGroup.findViewById(ViewIds.account_settings_view);
        accountView.setDataSource((AccountInfo)this);
        accountView.setListener((AccountSettingsActions)this);

        return viewGroup;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        adjustSoftInput();
    }

    @Override
    protected final void onRefreshData()
    {
        super.onRefreshData();

        adjustSoftInput();
    }

    /**
     * Called from both onResume and onRefreshData: it keeps the soft keyboard hidden and schedules
     * the first load. accountView is null until onCreateView runs, and in that case only the
     * keyboard mode is set.
     */
    private void adjustSoftInput()
    {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (accountView != null)
        {
            // Start loading the account data once, after the view is laid out
            accountView.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Each resume or refresh posts another runnable, but the opened flag lets this
                    // body run only once per fragment instance.
                    if (!opened)
                    {
                        opened = true;
                        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "open", null, null, "1", null);

                        showDialog(DialogState.Loading.ordinal());
                        // The start time is taken right before the request, so the reported delay
                        // is measured from the moment of sending.
                        openedAtMillis = System.currentTimeMillis();
                        com.meldelix.wfframework.ServiceLocator.getMainModel().refreshUser(loadCallback);
                    }
                }
            });
        }
    }

    @Override
    public final boolean handleBackPress()
    {
        // Always consumes the back press. With no edits the screen closes; otherwise the
        // SaveOrClose dialog lets the user choose. It needs accountView, so it relies on
        // onCreateView having run.
        if (!accountView.hasUnsavedChanges())
        {
            closeSettings();
        }
        else
        {
            showDialog(DialogState.SaveOrClose.ordinal());
        }
        return true;
    }

    @Override
    public final DialogFragment createDialog(int id)
    {
        // Maps each DialogState ordinal to a dialog, and unknown ids yield null. Loading is the
        // only modal progress dialog. The Error dialog reads errorTitle and errorMessage, so those
        // must be set before it is shown.
        if (id == DialogState.Loading.ordinal())
        {
            return UiHelper.showModalProgressDialog(id, getStringResource(StringIds.loading));
        }
        else if (id == DialogState.Progress.ordinal())
        {
            return UiHelper.showProgressDialog(id, getStringResource(StringIds.loading));
        }
        else if (id == DialogState.Saving.ordinal())
        {
            return UiHelper.showProgressDialog(id, getStringResource(StringIds.saving));
        }
        else if (id == DialogState.LoggingOut.ordinal())
        {
            return UiHelper.showProgressDialog(id, getStringResource(StringIds.logging_out));
        }
        else if (id == DialogState.Error.ordinal())
        {
            return UiHelper.showAlertDialog(id, errorTitle, errorMessage, false);
        }
        else if (id == DialogState.SaveOrClose.ordinal())
        {
            return UiHelper.showAlertDialog(id, getStringResource(StringIds.save_or_close_title), getStringResource(StringIds.save_or_close_message), true, getStringResource(StringIds.save_or_close_button), getStringResource(StringIds.save_or_close_title));
        }
        return null;
    }

    @Override
    public final void onNegativeClick(final int id)
    {
        // In the SaveOrClose dialog the negative button saves; clicks from other dialogs are
        // ignored here.
        if (id == DialogState.SaveOrClose.ordinal())
        {
            ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "save", null, null, "1", null);
            saveAccountSettings();
        }
    }

    @Override
    public final void onPositiveClick(final int id)
    {
        // In SaveOrClose the positive button closes without saving. In Loading it cancels the
        // pending load by setting loadCancelled before closing, so the callback does nothing
        // later.
        if (id == DialogState.SaveOrClose.ordinal())
        {
            ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "cancel", null, null, "1", null);
            closeSettings();
        }
        else if (id == DialogState.Loading.ordinal())
        {
            loadCancelled = true;
            closeSettings();
        }
    }

    private void saveAccountSettings()
    {
        // Checks run in order and stop at the first failure, so at most one toast appears; nothing
        // is sent unless every check passes.
        boolean isValid = true;

        String newEmail = accountView.getEmail();
        String newPassword = accountView.getPassword();
        String newConfirm = accountView.getConfirmPassword();
        String newDisplayName = accountView.getDisplayName();
        String newUsername = accountView.getUsername();

        // Blank username is unacceptable
        if (newUsername.length() <= 0)
        {
            Toast.makeText(getSafeContext(), StringIds.error_username_blank, Toast.LENGTH_LONG).show();
            isValid = false;
        }
        // Invalid email address
        else if (newEmail.length() > 0 && !EmailValidator.isValid(newEmail))
        {
            Toast.makeText(getSafeContext(), StringIds.error_email_invalid, Toast.LENGTH_LONG).show();
            isValid = false;
        }
        // Passwords can't include spaces
        else if (newPassword.contains(" ") || newConfirm.contains(" "))
        {
            Toast.makeText(getSafeContext(), StringIds.error_password_spaces, Toast.LENGTH_LONG).show();
            isValid = false;
        }
        // Passwords provided must match
        else if (newPassword.length() > 0 || newConfirm.length() > 0)
        {
            if (!newConfirm.equals(newPassword))
            {
                Toast.makeText(getSafeContext(), StringIds.error_passwords_mismatch, Toast.LENGTH_LONG).show();
                isValid = false;
            }
        }

        if (isValid)
        {
            showDialog(DialogState.Saving.ordinal());
            // Sends the edited values to the main model's createGame with saveCallback, which
            // dismisses the Saving dialog on either outcome.
            com.meldelix.wfframework.ServiceLocator.getMainModel().createGame(newEmail, newUsername, newPassword, newDisplayName, false, false, saveCallback);
        }
    }

    @Override
    public final void onLogoutRequested()
    {
        // Shows LoggingOut while the main model runs syncAll. Success and error both refresh the
        // logout button's visibility and dismiss the dialog, but only success logs the analytics
        // event.
        showDialog(DialogState.LoggingOut.ordinal());

        com.meldelix.wfframework.ServiceLocator.getMainModel().syncAll(new Callback<Void>()
        {
            @Override
            public final void onSuccess(final Void user)
            {
                ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "fb_connect", "logout", null, "1", null);
                onLogoutFinished();
            }

            @Override
            public final void onError(final ErrorCode errorCode, final String message)
            {
                onLogoutFinished();
            }

            private void onLogoutFinished()
            {
                accountView.refreshLogoutButton();
                dismissDialog(DialogState.LoggingOut.ordinal());
            }
        });
    }

    @Override
    public final String getEmail()
    {
        return com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getEmail();
    }

    @Override
    public final String getPassword()
    {
        // Returns the current user's display name; the view fills its display name field with this
        // value and compares that field against it.
        return com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getDisplayName();
    }

    @Override
    public final String getUsername()
    {
        return com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getName();
    }

    @Override
    public final boolean isNotificationsEnabled()
    {
        // Reports the networking connection state, which the view uses to show or hide the logout
        // button.
        return ServiceLocator.getNetworking().isConnected();
    }

    @Override
    public final void onSaveRequested()
    {
        ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "save", null, null, "1", null);
        saveAccountSettings();
    }

    protected final void closeSettings()
    {
        // Closing is handed to the host by asking it to refresh. The host must implement
        // SettingsRefreshable or the cast throws, and a null host leaves the screen as it is.
        SettingsRefreshable host = (SettingsRefreshable)getHost();
        if (host != null)
        {
            host.refresh();
        }
    }
}
