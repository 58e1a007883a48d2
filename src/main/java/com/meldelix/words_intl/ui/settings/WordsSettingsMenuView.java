/*
 * Builds and drives a settings screen as a RelativeLayout. initViews inflates one of two layouts,
 * looks up the account, password, social, notification, language and privacy controls, styles them
 * and starts every edit field and its buttons disabled. A caller then hands in an
 * AccountFieldsValidator with setModel and a SettingsChangeListener with setPresenter, and
 * populate fills each section from the model and from the main model's RetryState snapshot. Text
 * watchers keep a per-field InputFieldState that decides which save and cancel buttons are
 * enabled, while click, check, focus and seek-bar listeners forward user actions to the presenter.
 * populate dereferences the model, and updateNotificationSettings dereferences the presenter, so
 * both must be set before populate runs.
 */
package com.meldelix.words_intl.ui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StoreVariant;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.c2dm.C2dmSupport;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.StoreConfig;
import com.meldelix.words_intl.suggestions.WordsAppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class WordsSettingsMenuView extends RelativeLayout
{
    /**
     * Kept from the constructor so initViews can build its LayoutInflater and reach the vibrator
     * service before any other state exists.
     */
    private Context context;
    /**
     * Receives the user's actions; it stays null until setPresenter, and most listeners skip their
     * call while it is null.
     */
    SettingsChangeListener presenter;
    /**
     * Supplies the account data and the validation rules; fieldTextWatcher skips validation
     * without it, but populate and both reset methods call it directly.
     */
    AccountFieldsValidator model;
    /**
     * Holds one Drawable per InputFieldState constant, filled at the end of initViews; the reset
     * methods and passwordTextWatcher read field backgrounds from here by state.
     */
    HashMap<InputFieldState, Drawable> fieldBackgrounds;

    /**
     * Each account field has a state that is Unmodified after a reset and Valid or Invalid after a
     * user edit; fieldTextWatcher combines the three states to drive the save and cancel buttons.
     */
    InputFieldState userNameState;
    EditText userNameEdit;
    InputFieldState phoneNumberState;
    EditText phoneNumberEdit;
    InputFieldState emailAddressState;
    EditText emailAddressEdit;
    Button saveAccountButton;
    Button cancelAccountButton;

    /**
     * The password states are recomputed as a pair on every edit to either password field, never
     * one at a time.
     */
    InputFieldState newPasswordState;
    EditText newPasswordEdit;
    InputFieldState confirmPasswordState;
    EditText confirmPasswordEdit;
    Button savePasswordButton;
    Button cancelPasswordButton;

    private View connectToFacebookLayout;
    private View facebookConnectedLayout;
    private TextView facebookNameText;
    private TextView facebookFriendsText;
    private Button facebookConnectButton;
    private Button facebookLogoutButton;

    CheckBox notificationsCheckBox;
    private SeekBar notificationIntervalSeekBar;
    CheckBox vibrationCheckBox;
    CheckBox soundsCheckBox;
    /**
     * The six interval labels, in the order they are added; a label's index matches the seek bar
     * progress that highlightNotificationInterval shows.
     */
    private ArrayList<TextView> notificationIntervalTexts;
    private ViewGroup notificationIntervalLayout;

    private Button languageChangeButton;
    private TextView languageNameText;

    private CheckBox findSomeoneNewCheckBox;
    private CheckBox privacyLeaderboardsCheckBox;

    /**
     * A single instance is registered on all three account fields, so afterTextChanged finds the
     * field that changed by comparing the Editable by identity against each field's editable text.
     */
    private final TextWatcher fieldTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // null check our variables
            if (model != null) {
                // updating the state of the corresponding text field
                if (userNameEdit.getEditableText() == s) {
                    // For example, if isValidNameLength rejects an empty string, clearing the name
                    // field turns userNameState Invalid and the save button off.
                    userNameState = model.isValidNameLength(s.toString()) ? InputFieldState.Valid : InputFieldState.Invalid;
                } else if (phoneNumberEdit.getEditableText() == s) {
                    phoneNumberState = model.hasNoLetters(s.toString()) ? InputFieldState.Valid : InputFieldState.Invalid;
                } else if (emailAddressEdit.getEditableText() == s) {
                    emailAddressState = model.isValidEmail(s.toString()) ? InputFieldState.Valid : InputFieldState.Invalid;
                }
            }

            // whether our buttons should be enabled or not
            boolean saveAccountEnabled = ((userNameState == InputFieldState.Unmodified) || (userNameState == InputFieldState.Valid))
                    && ((phoneNumberState == InputFieldState.Unmodified) || (phoneNumberState == InputFieldState.Valid))
                    && ((emailAddressState == InputFieldState.Unmodified) || (emailAddressState == InputFieldState.Valid))
            ;
            // Save is allowed when no field is Invalid, and cancel when any field has left
            // Unmodified. For example, name Valid, phone Unmodified and email Invalid give save
            // off and cancel on. Without a model the states keep their last values, but both
            // buttons are still recomputed.
            boolean cancelAccountEnabled = (userNameState != InputFieldState.Unmodified) || (phoneNumberState != InputFieldState.Unmodified) || (emailAddressState != InputFieldState.Unmodified);

            // resetting whether our buttons are enabled or not
            saveAccountButton.setEnabled(saveAccountEnabled);
            cancelAccountButton.setEnabled(cancelAccountEnabled);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

    };

    /**
     * Registered on both password fields; it reads both texts each time, so the states come from
     * the pair and not from whichever field fired.
     */
    private final TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // retrieving text from the two password fields
            String newPassword = newPasswordEdit.getText().toString();
            String confirmPassword = confirmPasswordEdit.getText().toString();

            // whether the buttons should be enabled or not
            boolean savePasswordEnabled = false;
            boolean cancelPasswordEnabled = false;

            // both fields are empty so they should be unmodified and the buttons disabled
            // as we have nothing much to do with them
            if ((newPassword.length() == 0) && (confirmPassword.length() == 0)) {
                // Both fields empty means nothing to save or cancel, so both buttons keep their
                // false defaults.
                newPasswordState = InputFieldState.Unmodified;
                confirmPasswordState = InputFieldState.Unmodified;
            } else if (model != null && model.matchesValue(newPassword, confirmPassword)) {
                // we have a model and the passwords match up so we're valid and
                // saving our passwords should work
                newPasswordState = InputFieldState.Valid;
                confirmPasswordState = InputFieldState.Valid;
                // This is the only branch that enables save. "abc" typed in both fields with a
                // model present gives both Valid, with save and cancel on. Without a model this
                // branch is skipped, so matching texts fall through to the branches below.
                savePasswordEnabled = true;
                cancelPasswordEnabled = true;
            } else if ((newPassword.length() == 0) && (confirmPassword.length() == 0)) {
                // unreachable: the empty-fields case is already handled above
                newPasswordState = InputFieldState.Unmodified;
                confirmPasswordState = InputFieldState.Unmodified;
                cancelPasswordEnabled = true;
            } else if (newPassword.length() > 0 && confirmPassword.length() == 0) {
                // these two cases handle the user having filled out only one field;
                // cancelPassword is enabled so the user may reset the fields
                newPasswordState = InputFieldState.Valid;
                confirmPasswordState = InputFieldState.Unmodified;
                cancelPasswordEnabled = true;
            } else if (newPassword.length() == 0 && confirmPassword.length() > 0) {
                // For example, "" and "abc" mark the confirm field Invalid while the new field
                // stays Unmodified.
                newPasswordState = InputFieldState.Unmodified;
                confirmPasswordState = InputFieldState.Invalid;
                cancelPasswordEnabled = true;
            } else {
                // both fields are filled out but the passwords don't match
                newPasswordState = InputFieldState.Valid;
                // This branch is also reached when both fields hold the same text but the model is
                // null, because the match branch needs a model.
                confirmPasswordState = InputFieldState.Invalid;
                cancelPasswordEnabled = true;
            }

            // updating the background drawables of the password fields (invalid / unmodified / valid)
            newPasswordEdit.setBackgroundDrawable(fieldBackgrounds.get(newPasswordState));
            confirmPasswordEdit.setBackgroundDrawable(fieldBackgrounds.get(confirmPasswordState));

            // updating button enabled states
            savePasswordButton.setEnabled(savePasswordEnabled);
            cancelPasswordButton.setEnabled(cancelPasswordEnabled);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

    };

    /**
     * Hides the soft keyboard using the tapped button's window token, then sends the current text
     * of all three account fields. No validation happens here; it relies on the watcher having
     * left the button enabled only when no field is Invalid.
     */
    private final View.OnClickListener saveAccountClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (presenter != null){
                presenter.saveAccountFields(userNameEdit.getText().toString(), phoneNumberEdit.getText().toString(), emailAddressEdit.getText().toString());
            }
        }
    };

    /**
     * Hides the keyboard and hands the cancel to the presenter; the field contents and states are
     * not touched here.
     */
    private final View.OnClickListener cancelAccountClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (presenter != null){
                presenter.cancelAccountEdit();
            }
        }
    };

    private final View.OnClickListener savePasswordClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (presenter != null){
                // Only the new password text is sent; the confirm field serves only the match
                // check in passwordTextWatcher.
                presenter.savePassword(newPasswordEdit.getText().toString());
            }
        }
    };

    private final View.OnClickListener cancelPasswordClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (presenter != null){
                presenter.cancelPasswordEdit();
            }
        }
    };

    /**
     * Cancel is enabled exactly while either password field has focus, whichever of the two gained
     * or lost it. This overrides the watcher's last choice, so moving focus off both fields
     * disables cancel even when text has been entered.
     */
    private final View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            cancelPasswordButton.setEnabled(newPasswordEdit.hasFocus() || confirmPasswordEdit.hasFocus());
        }
    };

    /**
     * Because the button's own enabled state is part of the test, focus changes can turn cancel
     * on, as soon as any account field is focused, but can never turn it off; only the watcher or
     * a reset does that.
     */
    private final View.OnFocusChangeListener accountFocusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            cancelAccountButton.setEnabled(emailAddressEdit.hasFocus()
                    || userNameEdit.hasFocus() || phoneNumberEdit.hasFocus() || cancelAccountButton.isEnabled());
        }
    };

    /**
     * Forwards the connect tap to the presenter; the view itself switches between the connected
     * and connect layouts only in populate.
     */
    private final View.OnClickListener facebookConnectClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (presenter != null){
                presenter.connectFacebook();
            }
        }
    };

    private final View.OnClickListener facebookLogoutClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (presenter != null){
                presenter.disconnectFacebook();
            }
        }
    };

    /**
     * onStopTrackingTouch sends the final position once a drag ends, while onProgressChanged sends
     * every intermediate value.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if (presenter != null){
                presenter.setLanguageLevel(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // don't care
        }

        // fromUser is ignored, so programmatic setProgress calls in updateNotificationSettings
        // reach the presenter too whenever the value actually changes.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (presenter != null){
                presenter.dialogTag(progress);
            }
        }
    };

    /**
     * Forwards the box's new state. This listener stays attached during
     * updateNotificationSettings, so the setChecked call there also arrives here when it changes
     * the box.
     */
    private final CompoundButton.OnCheckedChangeListener notificationsCheckedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (presenter != null){
                presenter.runPendingTransactions(isChecked);
            }
        }
    };

    /**
     * A tap on the label sends the opposite of the box's current state without toggling the box
     * itself.
     */
    private final View.OnClickListener notificationsTextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (presenter != null){
                presenter.runPendingTransactions(!notificationsCheckBox.isChecked());
            }
        }
    };

    /**
     * Detached and reattached by updateNotificationSettings, so only user changes reach the
     * presenter.
     */
    private final CompoundButton.OnCheckedChangeListener vibrationCheckedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (presenter != null){
                presenter.setVibrationEnabled(isChecked);
            }
        }
    };

    /**
     * Sends the inverse of the vibration box's state; the box is left unchanged here.
     */
    private final View.OnClickListener vibrationTextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (presenter != null){
                presenter.setVibrationEnabled(!vibrationCheckBox.isChecked());
            }
        }
    };

    /**
     * Like the vibration listener, it is attached only by updateNotificationSettings and is never
     * attached in initViews.
     */
    private final CompoundButton.OnCheckedChangeListener soundsCheckedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (presenter != null){
                presenter.setSoundsEnabled(isChecked);
            }
        }
    };

    /**
     * Sends the inverse of the sounds box's state; the box is left unchanged here.
     */
    private final View.OnClickListener soundsTextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (presenter != null){
                presenter.setSoundsEnabled(!soundsCheckBox.isChecked());
            }
        }
    };

    /**
     * Forwards taps on the language button to the presenter.
     */
    private final View.OnClickListener languageChangeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (presenter != null){
                presenter.showLanguageSelector();
            }
        }
    };

    /**
     * All three constructors store the context and run initViews, so the view gets the same tree
     * whether it is created in code or inflated from XML, with or without a style.
     */
    public WordsSettingsMenuView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    public WordsSettingsMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public WordsSettingsMenuView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Runs once per instance from the constructor. It must finish before any public method is
     * called, since those methods use the views and the background map built here.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(this.context);

        // Uses the one-column layout only on a tablet whose aspect ratio is at most 1.5 and whose
        // store is not NookShop; a phone, or a tablet wider than 1.5, gets the default layout.
        if (ServiceLocator.isTablet() && !(FileUtils2.getScreenAspectRatio(context) > 1.5f) && (!ServiceLocator.isTablet() || StoreConfig.defaultStore != StoreVariant.NookShop)) {
            inflater.inflate(R.layout.wwf_settings_one_column, this);
        } else {
            inflater.inflate(R.layout.wwf_settings, this);
        }

        // view stuff for account settings
        userNameEdit = (EditText)findViewById(R.id.edit_user_name);
        // The account watchers are not attached here; resetAccountFields attaches them, so no
        // validation runs before populate.
        userNameEdit.setOnFocusChangeListener(accountFocusListener);
        userNameState = InputFieldState.Unmodified;
        phoneNumberEdit = (EditText)findViewById(R.id.edit_phone_number);
        phoneNumberEdit.setOnFocusChangeListener(accountFocusListener);
        phoneNumberState = InputFieldState.Unmodified;
        emailAddressEdit = (EditText)findViewById(R.id.edit_email_address);
        emailAddressEdit.setOnFocusChangeListener(accountFocusListener);
        emailAddressState = InputFieldState.Unmodified;

        saveAccountButton = (Button)findViewById(R.id.btn_account_settings_save);
        saveAccountButton.setOnClickListener(saveAccountClickListener);

        cancelAccountButton = (Button)findViewById(R.id.btn_account_settings_cancel);
        cancelAccountButton.setOnClickListener(cancelAccountClickListener);

        // view stuff for password settings
        newPasswordEdit = (EditText)findViewById(R.id.edit_new_password);
        newPasswordEdit.setOnFocusChangeListener(passwordFocusListener);

        confirmPasswordEdit = (EditText)findViewById(R.id.edit_confirm_password);
        confirmPasswordEdit.setOnFocusChangeListener(passwordFocusListener);

        savePasswordButton = (Button)findViewById(R.id.btn_password_save);
        savePasswordButton.setOnClickListener(savePasswordClickListener);

        cancelPasswordButton = (Button)findViewById(R.id.btn_password_cancel);
        cancelPasswordButton.setOnClickListener(cancelPasswordClickListener);

        // make sure everything is off by default
        userNameEdit.setEnabled(false);
        // Every edit field and button starts disabled. resetAccountFields and resetPasswordFields
        // re-enable the fields, and after that the watchers and focus listeners decide the
        // buttons.
        phoneNumberEdit.setEnabled(false);
        emailAddressEdit.setEnabled(false);

        saveAccountButton.setEnabled(false);
        cancelAccountButton.setEnabled(false);

        newPasswordEdit.setEnabled(false);
        confirmPasswordEdit.setEnabled(false);

        savePasswordButton.setEnabled(false);
        cancelPasswordButton.setEnabled(false);

        // text views for facebook user stuff
        facebookNameText = (TextView)findViewById(R.id.text_facebook_name);
        facebookFriendsText = (TextView)findViewById(R.id.text_facebook_friends);


        // view stuff for facebook settings
        facebookConnectButton = (Button)findViewById(R.id.btn_facebook_connect);
        facebookConnectButton.setOnClickListener(facebookConnectClickListener);
        facebookConnectButton.setBackgroundResource(R.drawable.connect_facebook_button_selector);

        facebookLogoutButton = (Button)findViewById(R.id.btn_facebook_logout);
        // The logout listener is wired only when the inflated layout has this button and it is
        // visible at this moment; otherwise taps on it reach nothing.
        if (facebookLogoutButton != null && facebookLogoutButton.getVisibility() == VISIBLE) {
            facebookLogoutButton.setOnClickListener(facebookLogoutClickListener);
        }

        facebookConnectedLayout = findViewById(R.id.layout_facebook_connected);
        connectToFacebookLayout = findViewById(R.id.layout_connect_to_facebook);

        // The view starts in the not-connected form; populate swaps the two layouts when the model
        // reports a connection.
        facebookConnectedLayout.setVisibility(View.INVISIBLE);
        connectToFacebookLayout.setVisibility(View.VISIBLE);

        // view stuff for basic text preferences
        notificationsCheckBox = (CheckBox)findViewById(R.id.checkbox_notifications);
        // The notifications box is wired once here, unlike vibration and sounds, whose listeners
        // updateNotificationSettings attaches.
        notificationsCheckBox.setOnCheckedChangeListener(notificationsCheckedListener);
        TextView notificationsText = (TextView)findViewById(R.id.text_use_notifications);
        notificationsText.setOnClickListener(notificationsTextClickListener);

        notificationIntervalSeekBar = (SeekBar)findViewById(R.id.seekbar_notification_interval);
        notificationIntervalSeekBar.setOnSeekBarChangeListener(seekBarListener);

        vibrationCheckBox = (CheckBox)findViewById(R.id.checkbox_vibration);
        soundsCheckBox = (CheckBox)findViewById(R.id.checkbox_sounds);

        // The order the labels are added fixes their index, so the first label matches progress 0
        // and the sixth matches progress 5.
        notificationIntervalTexts = new ArrayList<TextView>();
        notificationIntervalTexts.add((TextView)findViewById(R.id.text_notification_interval_1));
        notificationIntervalTexts.add((TextView)findViewById(R.id.text_notification_interval_2));
        notificationIntervalTexts.add((TextView)findViewById(R.id.text_notification_interval_3));
        notificationIntervalTexts.add((TextView)findViewById(R.id.text_notification_interval_4));
        notificationIntervalTexts.add((TextView)findViewById(R.id.text_notification_interval_5));
        notificationIntervalTexts.add((TextView)findViewById(R.id.text_notification_interval_6));

        notificationIntervalLayout = (ViewGroup)findViewById(R.id.layout_notification_interval);
        languageNameText = (TextView)findViewById(R.id.text_language_name);
        languageChangeButton = (Button)findViewById(R.id.btn_language_change);
        languageChangeButton.setOnClickListener(languageChangeClickListener);

        findSomeoneNewCheckBox = (CheckBox)findViewById(R.id.checkbox_find_someone_new);
        privacyLeaderboardsCheckBox = (CheckBox)findViewById(R.id.checkbox_privacy_leaderboards);

        // Set when at least one privacy row is shown; if it stays false, the whole privacy block
        // is removed from layout further down.
        boolean privacySectionVisible = false;

        if (ComponentLocator.getRegistry().isLoading()) {
            // show the find-someone-new checkbox and mark the privacy section visible
            findViewById(R.id.linear_privacy_fsn).setVisibility(View.VISIBLE);
            // This listener only records an analytics event for the opt-in or opt-out; the value
            // itself is read later through isFindSomeoneNewChecked.
            findSomeoneNewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    com.meldelix.toybox.ServiceLocator.getAnalytics().countEvent("flows", "account_settings", "privacy", "find_someone_new", isChecked ? "opt_in" : "opt_out", null, null);

                }
            });
            privacySectionVisible = true;
        }

        if (ServiceLocator.getFriendsModel().isLoggedIn()) {
            findViewById(R.id.linear_privacy_leaderboards).setVisibility(View.VISIBLE);
            // Logs a timed analytics event with the retry count, then forwards the new state to
            // the presenter. setChecked in populate or checkPrivacyLeaderboards fires this too
            // when the value changes.
            privacyLeaderboardsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    com.meldelix.toybox.ServiceLocator.getAnalytics().countEventTimed("flows", "leaderboard", "opt_out", isChecked ? "opt_out_checked" : "opt_out_unchecked", "settings", String.valueOf(WordsAppConfig.getRetryCount()), null, false);

                    getPresenter().onLeaderboardsToggled(isChecked);
                }
            });

            privacySectionVisible = true;
        }

        if (privacySectionVisible == false) {
            // GONE rather than INVISIBLE, so the empty section takes no space.
            findViewById(R.id.id_privacy_include).setVisibility(View.GONE);
        }

        // hide it if this device does not support vibrations
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // hasVibrator exists only from API 11, so on older devices the vibration row is always
        // kept.
        if (Build.VERSION.SDK_INT >= 11 && !v.hasVibrator()) {
            findViewById(R.id.layout_use_vibration).setVisibility(View.GONE);
        }

        // Bake a drop shadow into the header icon
        final View view = this.findViewById(R.id.img_settings_header_icon);
        // The listener runs on the first global layout, once the icon has a size to capture, and
        // removes itself at the end so the shadow is baked only once.
        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver(); 
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
            { 
                @Override 
                public void onGlobalLayout() 
                {
                    // On first layout pass, bake in the drop shadow
                    int offsetY = 3;
                    // offsetY is the extra height added below the icon, and radius is both the
                    // blur and the downward shift of the shadow.
                    float radius = 1.5f;

                    View from = view;
                    int shadowColor = getResources().getColor(R.color.color_black);

                    if (from != null) {
                        // create a bitmap of the view and apply a shadow, then save the shadow
                        from.setDrawingCacheEnabled(true);
                        // The background is cleared to transparent before the drawing cache is
                        // read, because the captured image becomes the new background.
                        from.setBackgroundColor(0);
                        from.invalidate();

                        Bitmap bitmap = from.getDrawingCache();
                        if (bitmap != null) {
                            // extractAlpha keeps only the icon's shape, so the black paint colours
                            // the whole mask and its shadow.
                            Bitmap alpha = bitmap.extractAlpha();
                            // For a 48 x 48 icon this makes a 48 x 51 bitmap, with 3 extra rows to
                            // hold the shadow below.
                            Bitmap shadowed = Bitmap.createBitmap(alpha.getWidth() + 0, alpha.getHeight() + offsetY, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(shadowed);

                            Paint paint = new Paint();
                            paint.setColor(Color.BLACK);
                            // The shadow is shifted down by radius (1.5) and blurred by 1.5; drawn
                            // at y = 1.5, the mask's shadow reaches about 3 px below the mask's
                            // own top edge.
                            paint.setShadowLayer(radius, 0.0f, radius, shadowColor);
                            paint.setAntiAlias(true);

                            // draw the shadowed alpha mask onto the new bitmap
                            final float dest = 0.0f;
                            canvas.drawBitmap(alpha, 0, dest + radius, paint);

                            // The baked mask and shadow become the icon's background, and the
                            // icon's own content is drawn on top of it.
                            from.setBackgroundDrawable(new BitmapDrawable(shadowed));
                        }
                    } 
                    // Once we have it, we no longer need the ViewTreeObserver listener.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } 
            }); 
        }

        // styling the view elements
        UiHelper.applyStyle(getRootView(), R.id.text_settings_header_title, TextStyle.DefaultBold);

        // apply styles to account texts
        UiHelper.applyStyle(getRootView(), R.id.text_account_settings_title, TextStyle.ButtonPrimary);
        // Labels and buttons get ButtonPrimary and the account edit fields ButtonSecondary;
        // FieldText is applied to the edit fields afterwards, below.
        UiHelper.applyStyle(getRootView(), R.id.text_user_name, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.edit_user_name, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(getRootView(), R.id.text_phone_number, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.edit_phone_number, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(getRootView(), R.id.text_email_address, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.edit_email_address, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(getRootView(), R.id.btn_account_settings_save, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.btn_account_settings_cancel, TextStyle.ButtonPrimary);

        // apply styles to password texts
        UiHelper.applyStyle(getRootView(), R.id.text_password_title, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.text_new_password, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.edit_new_password, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(getRootView(), R.id.text_confirm_password, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.edit_confirm_password, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(getRootView(), R.id.btn_password_save, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.btn_password_cancel, TextStyle.ButtonPrimary);

        // apply styles to facebook connection texts
        UiHelper.applyStyle(getRootView(), R.id.text_social_networks_title, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.text_facebook_name, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.text_facebook_friends, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(getRootView(), R.id.btn_facebook_connect, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.btn_facebook_logout, TextStyle.ButtonPrimary);

        // apply styles to notification settings texts
        UiHelper.applyStyle(getRootView(), R.id.text_notifications_title, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(getRootView(), R.id.text_use_notifications, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_notify_me_every, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_notification_interval_1, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_notification_interval_2, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_notification_interval_3, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_notification_interval_4, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_notification_interval_5, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_notification_interval_6, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_use_vibration, TextStyle.DefaultMedium);
        UiHelper.applyStyle(getRootView(), R.id.text_use_sounds, TextStyle.DefaultMedium);

        // apply styles to privacy settings texts
        UiHelper.applyStyle(getRootView(), R.id.text_privacy_title, TextStyle.ButtonPrimary);

        // styling submittable text fields
        UiHelper.applyStyle(userNameEdit, TextStyle.FieldText);
        UiHelper.applyStyle(newPasswordEdit, TextStyle.FieldText);
        UiHelper.applyStyle(phoneNumberEdit, TextStyle.FieldText);
        UiHelper.applyStyle(emailAddressEdit, TextStyle.FieldText);
        UiHelper.applyStyle(confirmPasswordEdit, TextStyle.FieldText);

        // iterating through all field states and building our state-based backgrounds map
        this.fieldBackgrounds = new HashMap<InputFieldState, Drawable>();
        // Every enum constant gets an entry, so a lookup by any state finds a drawable.
        for (InputFieldState fieldState : InputFieldState.values())
        {
            Drawable fieldDrawable = getResources().getDrawable(fieldState.getDrawableResId());
            this.fieldBackgrounds.put(fieldState, fieldDrawable);
        }


        // The interval picker is hidden whenever C2dmSupport reports that it is available.
        if((new C2dmSupport(getContext())).isAvailable()) {
            notificationIntervalLayout.setVisibility(View.GONE);
        }

        // Displays the version info of this release
        if (!ServiceLocator.isTablet()) {
            TextView buildView = (TextView)findViewById(R.id.text_build_version);
            // Fills the app name and the version name into the two %s slots, with a superscript
            // registered mark after the name; this runs only on non-tablets.
            buildView.setText(Html.fromHtml(String.format("%s <sup><small>&reg;</small></sup>, version %s", WFApplication.getInstance().getAppName(getContext()), AppInfo.getVersionName(getContext()))));
        }
    }

    /**
     * Makes the cells container visible; nothing in this view hides it again.
     */
    public final void showCells()
    {
        findViewById(R.id.linear_settings_cells_container).setVisibility(View.VISIBLE);
    }

    public final SettingsChangeListener getPresenter()
    {
        return this.presenter;
    }

    /**
     * Must be called before populate or either reset method, which all call the model directly.
     */
    public final void setModel(AccountFieldsValidator model)
    {
        this.model = model;
    }

    /**
     * Must be called before populate, since updateNotificationSettings calls the presenter without
     * a null check.
     */
    public final void setPresenter(SettingsChangeListener presenter)
    {
        this.presenter = presenter;
    }

    /**
     * Shows only the label at highlightIndex and hides the rest. An index outside 0 to 5, such as
     * the -1 that updateNotificationSettings passes when notifications are off, hides all six.
     */
    public final void highlightNotificationInterval(int highlightIndex){
        for (int i = 0; i < this.notificationIntervalTexts.size(); i++){
            this.notificationIntervalTexts.get(i).setVisibility(i == highlightIndex ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final boolean isFindSomeoneNewChecked() {
        // Reads the box's current state whether or not its privacy row is visible.
        return findSomeoneNewCheckBox.isChecked();
    }

    public final boolean isPrivacyLeaderboardsChecked() {
        return privacyLeaderboardsCheckBox.isChecked();
    }

    /**
     * If the box was unchecked, this fires its listener, which logs the event and calls
     * onLeaderboardsToggled(true); if it was already checked, nothing fires.
     */
    public final void checkPrivacyLeaderboards() {
        privacyLeaderboardsCheckBox.setChecked(true);
    }

    // refreshes all settings views from the model
    public final void populate(){
        // resets the account settings values the text fields
        this.resetAccountFields();

        // resets the password field-related view values
        this.resetPasswordFields();

        // Fails if setModel has not been called. The two social layouts are always set opposite to
        // each other, so exactly one is visible.
        boolean isFacebookConnected = this.model.isFacebookConnected();
        this.facebookConnectedLayout.setVisibility(isFacebookConnected ? View.VISIBLE : View.INVISIBLE);
        this.connectToFacebookLayout.setVisibility(isFacebookConnected ? View.INVISIBLE : View.VISIBLE);

        if (isFacebookConnected)
        {
            // sets the name of the Facebook connected user and displays how many friends this user has
            this.facebookNameText.setText(this.model.getFacebookName());
            // The same number both chooses the plural form and fills the format argument of
            // txt_settings_num_friends.
            int num = this.model.getFacebookId();
            this.facebookFriendsText.setText(LocaleUtils.getPluralString(getContext(), num, R.array.txt_settings_num_friends, num));
        }

        RetryState retry = ServiceLocator.getMainModel().getSnapshot();
        // Passes the snapshot's backoff level, isEnabled and isPending as the interval, vibration
        // and sound arguments.
        this.updateNotificationSettings(retry.getBackoffLevel(), retry.isEnabled(), retry.isPending());
        // setChecked fires each box's listener if the value changes, so populating can send
        // analytics events and a leaderboard callback.
        this.findSomeoneNewCheckBox.setChecked(this.model.isFindSomeoneNew());
        this.privacyLeaderboardsCheckBox.setChecked(this.model.isLeaderboardShowMeInGlobal());
    }

    /**
     * Reloads the three account fields from the model and returns them to Unmodified. The watcher
     * is removed first so these programmatic setText calls are not taken as user edits, and so
     * re-adding it later cannot register it twice.
     */
    public final void resetAccountFields()
    {
        // removing listeners
        userNameEdit.removeTextChangedListener(this.fieldTextWatcher);
        phoneNumberEdit.removeTextChangedListener(this.fieldTextWatcher);
        emailAddressEdit.removeTextChangedListener(this.fieldTextWatcher);

        // reset states
        userNameEdit.setEnabled(true);
        userNameEdit.clearFocus();
        // The name, phone and email fields are filled from getFirstName, getLastName and getEmail,
        // in that order.
        userNameEdit.setText(this.model.getFirstName());
        this.userNameState = InputFieldState.Unmodified;
        userNameEdit.setBackgroundDrawable(this.fieldBackgrounds.get(this.userNameState));

        phoneNumberEdit.setEnabled(true);
        phoneNumberEdit.clearFocus();
        phoneNumberEdit.setText(this.model.getLastName());
        this.phoneNumberState = InputFieldState.Unmodified;
        phoneNumberEdit.setBackgroundDrawable(this.fieldBackgrounds.get(this.phoneNumberState));

        emailAddressEdit.setEnabled(true);
        emailAddressEdit.clearFocus();
        emailAddressEdit.setText(this.model.getEmail());
        this.emailAddressState = InputFieldState.Unmodified;
        emailAddressEdit.setBackgroundDrawable(this.fieldBackgrounds.get(this.emailAddressState));

        // Both buttons are turned off explicitly, since no watcher runs during the reset.
        saveAccountButton.setEnabled(false);
        cancelAccountButton.setEnabled(false);

        // add listeners back
        userNameEdit.addTextChangedListener(this.fieldTextWatcher);
        phoneNumberEdit.addTextChangedListener(this.fieldTextWatcher);
        emailAddressEdit.addTextChangedListener(this.fieldTextWatcher);
    }

    /**
     * Clears both password fields the same way resetAccountFields does: the watcher is off while
     * setText runs, then back on with both fields Unmodified.
     */
    public final void resetPasswordFields()
    {
        // removing listeners
        newPasswordEdit.removeTextChangedListener(this.passwordTextWatcher);
        confirmPasswordEdit.removeTextChangedListener(this.passwordTextWatcher);

        // reset states
        newPasswordEdit.setEnabled(true);
        newPasswordEdit.clearFocus();
        // setText(null) leaves the field empty, which matches the both-empty case of
        // passwordTextWatcher.
        newPasswordEdit.setText(null);
        this.newPasswordState = InputFieldState.Unmodified;
        newPasswordEdit.setBackgroundDrawable(this.fieldBackgrounds.get(this.newPasswordState));

        confirmPasswordEdit.setEnabled(true);
        confirmPasswordEdit.clearFocus();
        confirmPasswordEdit.setText(null);
        this.confirmPasswordState = InputFieldState.Unmodified;
        confirmPasswordEdit.setBackgroundDrawable(this.fieldBackgrounds.get(this.confirmPasswordState));

        savePasswordButton.setEnabled(false);
        cancelPasswordButton.setEnabled(false);

        // add listeners back
        newPasswordEdit.addTextChangedListener(this.passwordTextWatcher);
        confirmPasswordEdit.addTextChangedListener(this.passwordTextWatcher);
    }

    /**
     * Syncs the notification controls without echoing vibration or sound changes back to the
     * presenter. It calls onSettingsEdited first and needs the presenter set.
     */
    public final void updateNotificationSettings(int interval, boolean vibration, boolean sound){
        this.presenter.onSettingsEdited();

        // the interval value that means notifications are off
        int progress = model == null ? 0 : 6;
        // With a model present the off value is 6; for example, interval 6 gives off and interval
        // 2 gives on, and with no model the off value is 0.
        boolean on = (interval != progress);
        this.notificationsCheckBox.setChecked(on);
        TextView vibrateText = (TextView) this.findViewById(R.id.text_use_vibration);
        TextView soundText = (TextView) this.findViewById(R.id.text_use_sounds);
        // The vibration and sounds listeners, on both the boxes and their labels, are detached so
        // the setChecked calls below are not reported as user changes.
        this.vibrationCheckBox.setOnCheckedChangeListener(null);
        vibrateText.setOnClickListener(null);
        this.soundsCheckBox.setOnCheckedChangeListener(null);
        soundText.setOnClickListener(null); 

        // Enables or disables the layout and its direct children only; views nested deeper keep
        // their own state.
        this.notificationIntervalLayout.setEnabled(on);
        for (int i = 0; i < this.notificationIntervalLayout.getChildCount(); i++){
            this.notificationIntervalLayout.getChildAt(i).setEnabled(on);
        }

        if (on)
        {
            // For example, interval 2 sets progress 2 and leaves only the third label visible. The
            // seek bar listener is still attached, so a changed value also reaches dialogTag.
            this.notificationIntervalSeekBar.setProgress(interval);
            this.highlightNotificationInterval(interval);
        }
        else
        {
            // When off, the bar goes to 0 and every interval label is hidden.
            this.notificationIntervalSeekBar.setProgress(0);
            this.highlightNotificationInterval(-1);
        }

        this.vibrationCheckBox.setChecked(vibration);
        this.soundsCheckBox.setChecked(sound);

        // The listeners are attached again, so the first call to this method is what wires them at
        // all.
        this.vibrationCheckBox.setOnCheckedChangeListener(this.vibrationCheckedListener);
        vibrateText.setOnClickListener(this.vibrationTextClickListener);

        this.soundsCheckBox.setOnCheckedChangeListener(this.soundsCheckedListener);
        soundText.setOnClickListener(this.soundsTextClickListener);
    }
}
