/*
 * Shows one of five login pages inside a single vertical layout and forwards each button press to
 * the callbacks, passing the entered text where a page collects it. A caller sets the callbacks,
 * calls initialize to inflate the layout and look up the pages, fields and eight buttons, then
 * switches pages with showPage. getEmail, the logo methods and showPage use views that initialize
 * fills, so initialize must have run first.
 */
package com.meldelix.wfframework.ui.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * The login screen's pages: the login options, the email entry, the username choice, the password
 * entry and the connecting progress. One page shows at a time; the buttons report to the
 * LoginViewCallbacks set by the login fragment.
 */
public class UserLoginView extends LinearLayout implements View.OnClickListener {

    private LoginFlag loginFlag;
    /**
     * Null until setCallbacks is called; clicks that arrive before then are dropped.
     */
    private LoginViewCallbacks callbacks;

    private ImageView splashLogo;
    private View optionsPage;
    private View emailPage;
    private View usernamePage;
    private View passwordPage;
    private View progressPage;
    private EditText emailField;
    private EditText usernameField;
    private EditText passwordField;

    public UserLoginView(Context context) {
        super(context);
    }

    public UserLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setLoginFlag(LoginFlag flag) {
        this.loginFlag = flag;
    }

    public final void setCallbacks(LoginViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Inflates the pages and wires their buttons. Called once, after the flag and callbacks are set.
     */
    public final void initialize() {
        setOrientation(VERTICAL);
        // Inflating into this view attaches the layout's contents directly as its children, so the
        // lookups below search under this view.
        LayoutInflater.from(getContext()).inflate(LayoutIds.user_login_view, this);

        splashLogo = (ImageView) findViewById(ViewIds.login_splash_logo);
        optionsPage = findViewById(ViewIds.login_options_page);
        emailPage = findViewById(ViewIds.login_email_page);
        usernamePage = findViewById(ViewIds.login_username_page);
        passwordPage = findViewById(ViewIds.login_password_page);
        progressPage = findViewById(ViewIds.login_progress_page);
        emailField = (EditText) findViewById(ViewIds.login_email_field);
        usernameField = (EditText) findViewById(ViewIds.login_username_field);
        passwordField = (EditText) findViewById(ViewIds.login_password_field);

        // Every id here must exist in the layout as a Button: a null result or another view type
        // would throw a NullPointerException or ClassCastException during initialize.
        int[] buttons = {
            ViewIds.login_gwf_button, ViewIds.login_facebook_button,
            ViewIds.login_email_submit_button, ViewIds.login_email_back_button,
            ViewIds.login_username_ok_button, ViewIds.login_username_cancel_button,
            ViewIds.login_password_ok_button, ViewIds.login_password_cancel_button
        };
        for (int id : buttons) {
            ((Button) findViewById(id)).setOnClickListener(this);
        }
    }

    public final String getEmail() {
        // Trims surrounding whitespace, so an entry of only spaces gives an empty string.
        return emailField.getText().toString().trim();
    }

    public final void showSplashLogo() {
        // The logo image is loaded only when it is shown, not during initialize.
        UiHelper.setImageFromResource(getContext(), splashLogo, AppImages.AppSplashScreenLogo);
        splashLogo.setVisibility(VISIBLE);
    }

    public final void showWithoutSplashLogo() {
        splashLogo.setVisibility(GONE);
    }

    /**
     * Shows the given page alone. RemoveProgress hides only the progress page; HideAll hides every
     * page.
     */
    public final void showPage(LoginPage page) {
        // RemoveProgress returns early so the other pages keep their current visibility, for
        // example leaving the email page up while the spinner goes away.
        if (page == LoginPage.RemoveProgress) {
            progressPage.setVisibility(GONE);
            return;
        }
        // Each page compares only against its own value, so at most one page ends up visible.
        optionsPage.setVisibility(page == LoginPage.Options ? VISIBLE : GONE);
        emailPage.setVisibility(page == LoginPage.GwfLogin ? VISIBLE : GONE);
        usernamePage.setVisibility(page == LoginPage.PickUsername ? VISIBLE : GONE);
        passwordPage.setVisibility(page == LoginPage.EnterPassword ? VISIBLE : GONE);
        progressPage.setVisibility(page == LoginPage.Connecting ? VISIBLE : GONE);
        // The password field is cleared each time its page opens, so an earlier entry is not shown
        // again; the email and username fields keep their text.
        if (page == LoginPage.EnterPassword) {
            passwordField.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        if (callbacks == null) {
            return;
        }
        // An id that none of the branches lists falls through, and nothing is called.
        int id = view.getId();
        if (id == ViewIds.login_gwf_button) {
            callbacks.onGwfLoginSelected();
        } else if (id == ViewIds.login_facebook_button) {
            callbacks.onFacebookLoginSelected();
        } else if (id == ViewIds.login_email_submit_button) {
            // The email page hands over the whole view, so the callback can read the address
            // through getEmail.
            callbacks.onEmailSubmitted(this);
        } else if (id == ViewIds.login_email_back_button) {
            callbacks.onShowOptions();
        } else if (id == ViewIds.login_username_ok_button) {
            callbacks.onUsernameChosen(usernameField.getText().toString().trim());
        } else if (id == ViewIds.login_username_cancel_button) {
            callbacks.onUsernameCancelled();
        } else if (id == ViewIds.login_password_ok_button) {
            // The password is passed exactly as typed, keeping leading and trailing spaces, unlike
            // the trimmed username.
            callbacks.onPasswordEntered(passwordField.getText().toString());
        } else if (id == ViewIds.login_password_cancel_button) {
            callbacks.onPasswordCancelled();
        }
    }
}
