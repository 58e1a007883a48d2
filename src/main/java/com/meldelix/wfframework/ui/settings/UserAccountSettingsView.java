/*
 * Inflates the account settings layout into itself and wires the save, logout and outside-tap
 * controls. Values come from an AccountInfo data source and user actions go to an
 * AccountSettingsActions listener, both set from outside after construction. Text fields start
 * disabled and are filled and enabled by populateFields once data has loaded. hasUnsavedChanges
 * and the getters read the fields' current text for the owner's back-press and save logic.
 */
package com.meldelix.wfframework.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.GroupCellKey;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.general.UnknownEditText;

/**
 * View for displaying a user's account settings.
 *
 */

public class UserAccountSettingsView extends RelativeLayout
{
    private Button saveButton;
    private Button facebookLogoutButton;
    /**
     * Also supplies the window token used when hiding the keyboard.
     */
    UnknownEditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private UnknownEditText usernameField;
    private UnknownEditText displayNameField;
    private RelativeLayout outsideTouchArea;

    /**
     * Null until setListener is called; the click listeners skip the call while it is null.
     */
    AccountSettingsActions listener;
    /**
     * Must be set before populateFields, refreshLogoutButton or hasUnsavedChanges, which call it
     * without a null check.
     */
    private AccountInfo dataSource;

    private final OnClickListener saveClickListener = new OnClickListener()
    {
        @Override
        public final void onClick(View v)
        {
            if (listener != null)
            {
                listener.onSaveRequested();
            }
        }
    };

    /**
     * Tapping the area around the fields hides the soft keyboard, using the email field's window
     * token.
     */
    private final OnClickListener hideKeyboardListener = new OnClickListener()
    {
        @Override
        public final void onClick(View v)
        {
            ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        }
    };

    private final OnClickListener logoutClickListener = new OnClickListener()
    {
        @Override
        public final void onClick(View v)
        {
            if (listener != null)
            {
                listener.onLogoutRequested();
            }
        }
    };

    public UserAccountSettingsView(Context context)
    {
        super(context);
        initViews();
    }

    public UserAccountSettingsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public UserAccountSettingsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors end here, so every instance has its children found and its listeners
     * attached before it is used.
     */
    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View viewGroup = inflater.inflate(LayoutIds.user_account_settings_view, this);

        saveButton = (Button)findViewById(ViewIds.save_button);
        saveButton.setOnClickListener(saveClickListener);

        facebookLogoutButton = (Button)findViewById(ViewIds.logout_button);
        facebookLogoutButton.setOnClickListener(logoutClickListener);

        emailField = (UnknownEditText)findViewById(ViewIds.email_field);
        usernameField = (UnknownEditText)findViewById(ViewIds.username_field);
        displayNameField = (UnknownEditText)findViewById(ViewIds.display_name_field);
        confirmPasswordField = (EditText)findViewById(ViewIds.confirm_password_field);
        passwordField = (EditText)findViewById(ViewIds.password_field);

        outsideTouchArea = (RelativeLayout)findViewById(ViewIds.outside_touch_area);
        outsideTouchArea.setOnClickListener(hideKeyboardListener);

        // Fields stay disabled until populateFields, so the user cannot edit them before the
        // stored values arrive.
        emailField.setEnabled(false);
        usernameField.setEnabled(false);
        displayNameField.setEnabled(false);
        passwordField.setEnabled(false);
        confirmPasswordField.setEnabled(false);

        UiHelper.setBackgroundFromResource(getContext(), saveButton, AppImages.OkButton);
        UiHelper.setBackgroundFromResource(getContext(), facebookLogoutButton, AppImages.OkButton);
        UiHelper.setBackgroundFromResource(getContext(), (View)viewGroup.findViewById(ViewIds.group_cell_first), (ResourceKey)GroupCellKey.GroupCellBackground);
        UiHelper.setBackgroundFromResource(getContext(), (View)viewGroup.findViewById(ViewIds.group_cell_second), (ResourceKey)GroupCellKey.GroupCellBackground);
    }

    public final void setDataSource(AccountInfo ds)
    {
        dataSource = ds;
    }

    public final void setListener(AccountSettingsActions l)
    {
        listener = l;
    }

    public final void populateFields()
    {
        // The logout button is shown only while isNotificationsEnabled() is true. The display name
        // field is filled from getPassword(), which the fragment answers with the display name.
        facebookLogoutButton.setVisibility(dataSource.isNotificationsEnabled() ? View.VISIBLE : View.GONE);
        displayNameField.setContentText(dataSource.getPassword());
        usernameField.setContentText(dataSource.getUsername());
        emailField.setContentText(dataSource.getEmail());

        emailField.setEnabled(true);
        usernameField.setEnabled(true);
        displayNameField.setEnabled(true);
        passwordField.setEnabled(true);
        confirmPasswordField.setEnabled(true);
    }

    public final void refreshLogoutButton()
    {
        facebookLogoutButton.setVisibility(dataSource.isNotificationsEnabled() ? View.VISIBLE : View.GONE);
    }

    public final boolean hasUnsavedChanges()
    {
        // Compares each text field with its stored value, treating a null stored value as empty; a
        // null email and an empty email field therefore count as unchanged. Any text in either
        // password box counts as a change, because no stored password exists to compare against.
        String newUsername = usernameField.getText().toString();
        String newDisplayName = displayNameField.getText().toString();
        String newEmail = emailField.getText().toString();
        String newPassword = passwordField.getText().toString();
        String newConfirm = confirmPasswordField.getText().toString();

        String oldUsername = dataSource.getUsername();
        // Taken from getPassword() to match the source populateFields used for the display name
        // field, so an untouched field compares equal.
        String oldDisplayName = dataSource.getPassword();
        String oldEmail = dataSource.getEmail();

        oldUsername = (oldUsername != null ? oldUsername : "");
        oldDisplayName = (oldDisplayName != null ? oldDisplayName : "");
        oldEmail = (oldEmail != null ? oldEmail : "");

        if (!newUsername.equals(oldUsername))
        {
            return true;
        }

        if (!newDisplayName.equals(oldDisplayName))
        {
            return true;
        }

        if (!newEmail.equals(oldEmail))
        {
            return true;
        }

        if (newPassword != null && newPassword.length() > 0)
        {
            return true;
        }

        if (newConfirm != null && newConfirm.length() > 0)
        {
            return true;
        }

        return false;
    }

    public final String getUsername()
    {
        return usernameField.getText().toString();
    }

    public final String getDisplayName()
    {
        return displayNameField.getText().toString();
    }

    public final String getEmail()
    {
        return emailField.getText().toString();
    }

    public final String getPassword()
    {
        return passwordField.getText().toString();
    }

    public final String getConfirmPassword()
    {
        return confirmPasswordField.getText().toString();
    }
}
