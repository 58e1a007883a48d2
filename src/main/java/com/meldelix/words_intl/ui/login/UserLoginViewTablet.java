/*
 * Builds the tablet login screen as one RelativeLayout that holds every login pane from a single
 * inflated layout, and switches between those panes with slide or fade animations. Construction
 * inflates the layout, wires each pane's buttons and input watchers, points the help buttons at
 * the Help pane, starts the embedded web view and styles every view. startLayout then marks
 * Connect as current and plays a one-time logo intro on the first layout pass. Navigation goes
 * through showPane, which records the outgoing pane on paneStack, while handleBack and goBack
 * unwind that stack; the Progress pane is never recorded. Button presses go to a LoginCallbacks
 * listener set by the host, and the click listeners declared here do nothing while it is null.
 */
package com.meldelix.words_intl.ui.login;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.LayoutImages;
import com.meldelix.wfframework.PromoImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.general.GWFWebView;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.general.ViewLayers;
import com.meldelix.wfframework.ui.general.WebContentProvider;
import com.meldelix.wfframework.ui.general.WebViewListener;
import com.meldelix.wfframework.LoginImages;
import com.meldelix.words_intl.R;

import java.util.Map;
import java.util.Stack;

public class UserLoginViewTablet extends RelativeLayout implements WebContentProvider, WebViewListener {
    /**
     * Pane now on screen; it stays null after construction until startLayout sets Connect or
     * showPane runs.
     */
    LoginInteractable currentPane;
    /**
     * Guards the intro so it plays only once, even if another global layout pass arrives before
     * the listener is removed.
     */
    boolean introPlayed = false;
    private GWFWebView webView;
    /**
     * Runs the intro after the first layout pass, when the views have sizes, because the
     * RELATIVE_TO_SELF offsets below depend on each view's measured height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!introPlayed) {
                introPlayed = true;
                final View logo = findViewById(LoginInteractable.Connect.getViewId());
                final View gameLogo = findViewById(R.id.img_user_login_game_logo);
                // Hidden first so the game logo appears only when its bounce starts, after the
                // Connect pane has slid into place.
                gameLogo.setVisibility(INVISIBLE);
                AlphaAnimation faderAnimation = new AlphaAnimation(0.0F, 1.0F);
                faderAnimation.setDuration(300L);
                // Starts the game logo 0.8 of its own height above its place and lets
                // BounceInterpolator settle it at zero offset over 600 ms.
                TranslateAnimation bounceAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -0.8F, Animation.RELATIVE_TO_SELF, 0F);
                bounceAnimation.setInterpolator(new BounceInterpolator());
                bounceAnimation.setDuration(600L);
                // shareInterpolator is false, so the bounce keeps its BounceInterpolator and the
                // 300 ms fade keeps the default one; both start together.
                final AnimationSet gameBounceAnimation = new AnimationSet(false);
                gameBounceAnimation.addAnimation(bounceAnimation);
                gameBounceAnimation.addAnimation(faderAnimation);
                // Slides the Connect pane up from 1.5 of its own height below its place over 1200
                // ms; the game logo sequence starts only when this ends.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0F);
                translateAnimation.setDuration(1200L);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        gameLogo.setVisibility(VISIBLE);
                        gameLogo.startAnimation(gameBounceAnimation);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                logo.startAnimation(translateAnimation);
                // Detached after the first run; introPlayed covers any pass that is already
                // queued.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };
    /**
     * Host callbacks; every click handler here checks it for null before use.
     */
    private LoginCallbacks listener;
    /**
     * History of panes left through showPane, newest on top; handleBack and goBack pop it, and
     * reset clears it.
     */
    private Stack<LoginInteractable> paneStack;
    /**
     * Each constructor runs initialize; the listener fields declared further down already hold
     * their objects then, because field initializers run before the constructor body.
     */
    public UserLoginViewTablet(Context context) {
        super(context);
        initialize();
    }
    public UserLoginViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    public UserLoginViewTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    /**
     * Inflates into this view, so every pane exists at once and showPane only toggles visibility
     * and animation.
     */
    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.wffwk_user_login, this);
        if(currentPane != null) {
            findViewById(currentPane.getViewId()).setVisibility(View.GONE);
        }
        // Created before any wiring, because button handlers that reach goBack or handleBack read
        // it.
        this.paneStack = new Stack<LoginInteractable>();
        this.findViewById(R.id.btn_user_login_connect_gwf_button).setOnClickListener(connectGwfListener);
        this.findViewById(R.id.btn_user_login_connect_facebook_button).setOnClickListener(connectFacebookListener);
        this.findViewById(R.id.btn_user_login_welcome_negative).setOnClickListener(cancelClickListener);
        // Each positive button is paired with the input field on its own pane, for example the
        // welcome button with the welcome email field.
        this.findViewById(R.id.btn_user_login_welcome_positive).setOnClickListener(new LoginFieldClickListener(this, R.id.edit_user_login_welcome_email_input));
        this.findViewById(R.id.btn_user_login_welcome_back_negative).setOnClickListener(cancelClickListener);
        this.findViewById(R.id.btn_user_login_welcome_back_positive).setOnClickListener(new LoginFieldClickListener(this, R.id.edit_user_login_welcome_back_password_input));
        this.findViewById(R.id.btn_user_login_pick_username_negative).setOnClickListener(cancelClickListener);
        this.findViewById(R.id.btn_user_login_pick_username_positive).setOnClickListener(new LoginFieldClickListener(this, R.id.edit_user_login_pick_username_input));
        this.findViewById(R.id.btn_user_login_gwf_sync_email_negative).setOnClickListener(cancelClickListener);
        this.findViewById(R.id.btn_user_login_gwf_sync_email_positive).setOnClickListener(new LoginFieldClickListener(this, R.id.edit_user_login_gwf_sync_email_email_input));
        this.findViewById(R.id.btn_user_login_gwf_sync_password_negative).setOnClickListener(cancelClickListener);
        this.findViewById(R.id.btn_user_login_gwf_sync_password_positive).setOnClickListener(new LoginFieldClickListener(this, R.id.edit_user_login_gwf_sync_password_password_input));
        this.findViewById(R.id.btn_user_login_security_negative).setOnClickListener(cancelClickListener);
        this.findViewById(R.id.btn_user_login_security_positive).setOnClickListener(new LoginFieldClickListener(this, R.id.edit_user_login_security_email_input));
        ((EditText) this.findViewById(R.id.edit_user_login_welcome_email_input)).addTextChangedListener(new TabletTextWatcher(this, this.findViewById(R.id.btn_user_login_welcome_positive)));
        ((EditText) this.findViewById(R.id.edit_user_login_welcome_back_password_input)).addTextChangedListener(new TabletTextWatcher(this, this.findViewById(R.id.btn_user_login_welcome_back_positive)));
        ((EditText) this.findViewById(R.id.edit_user_login_pick_username_input)).addTextChangedListener(new TabletTextWatcher(this, this.findViewById(R.id.btn_user_login_pick_username_positive)));
        ((EditText) this.findViewById(R.id.edit_user_login_gwf_sync_email_email_input)).addTextChangedListener(new TabletTextWatcher(this, this.findViewById(R.id.btn_user_login_gwf_sync_email_positive)));
        ((EditText) this.findViewById(R.id.edit_user_login_gwf_sync_password_password_input)).addTextChangedListener(new TabletTextWatcher(this, this.findViewById(R.id.btn_user_login_gwf_sync_password_positive)));
        ((EditText) this.findViewById(R.id.edit_user_login_security_email_input)).addTextChangedListener(new TabletTextWatcher(this, this.findViewById(R.id.btn_user_login_security_positive)));
        // Every pane whose help view id is not -1 has a help strip; on most of them its button
        // asks the listener to show Help.
        for(LoginInteractable interactable : LoginInteractable.values()) {
            if(interactable.getHelpViewId() != -1) {
                // The Help pane's own strip is reused as a way out: new message and label, and its
                // button calls goBack instead of opening Help again.
                if(interactable != LoginInteractable.Help) {
                    this.findViewById(interactable.getHelpViewId()).findViewById(R.id.btn_user_login_sub_pane_button).setOnClickListener(subPaneListener);
                } else {
                    View helpView = this.findViewById(interactable.getHelpViewId());
                    ((TextView) helpView.findViewById(R.id.text_user_login_sub_pane_message)).setText("Find what you needed?");
                    Button backButton = (Button) helpView.findViewById(R.id.btn_user_login_sub_pane_button);
                    backButton.setText("Go Back");
                    backButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserLoginViewTablet.this.goBack();
                        }
                    });
                }
            }
        }
        // Provider and listener are set before loadContent, so the content load can already call
        // getUrl, getHeaders and the page callbacks on this view.
        this.webView = (GWFWebView)this.findViewById(R.id.gwf_web_view);
        ViewLayers.setSoftwareLayer(this.webView);
        this.webView.setDataProvider(this);
        this.webView.setListener(this);
        this.webView.loadContent();
        // Runs while the view is usually not attached yet; getRootView then returns this view, so
        // the root lookups in applyStyles search only this view's own children.
        applyStyles();
    }
    /**
     * Must be called by the host to get the intro: it sets Connect as current without an animation
     * or a stack entry, then waits for the next layout pass.
     */
    public final void startLayout() {
        this.currentPane = LoginInteractable.Connect;
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    /**
     * Applies themed images and text styles to every pane; refreshStyles queues it again later,
     * when getRootView reaches the whole attached window tree.
     */
    private void applyStyles() {
        // The splash logo is set only when a value exists for it, while every other image and
        // style below is applied in any case.
        if(ResourceValues.getInstance().hasValue(AppImages.AppSplashScreenLogo)) {
            ImageView appLogo = (ImageView) this.findViewById(R.id.splash_screen_app_logo);
            UiHelper.setImageFromResource(this.getContext(), appLogo, AppImages.AppSplashScreenLogo);
            appLogo.setAdjustViewBounds(true);
        }
        // Panes with a content view get the content panel background, and panes with a help strip
        // get the help background plus a small secondary button.
        for(LoginInteractable paneId : LoginInteractable.values()) {
            if(paneId.getContentViewId() != -1) {
                UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), paneId.getContentViewId(), LayoutImages.ContentPanel);
            }
            if(paneId.getHelpViewId() != -1) {
                View helpView = this.getRootView().findViewById(paneId.getHelpViewId());
                UiHelper.setBackgroundFromResource(getContext(), helpView, PromoImages.HelpLinkBackground);
                UiHelper.setBackgroundFromResource(getContext(), helpView, R.id.btn_user_login_sub_pane_button, LayoutImages.ButtonSecondarySmall);
                UiHelper.applyStyle(helpView, R.id.btn_user_login_sub_pane_button, TextStyle.ButtonSecondary);
            }
        }
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.id_user_login_view, LayoutImages.Gutter);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(R.id.id_user_login_gutter_left), (ResourceKey) LayoutImages.GutterLeftFade);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(R.id.id_user_login_gutter_right), (ResourceKey) LayoutImages.GutterRightFade);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(R.id.btn_user_login_connect_facebook_button), (ResourceKey) LoginImages.LoginFacebookButtonBackground);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(R.id.btn_user_login_connect_gwf_button), (ResourceKey) LoginImages.LoginGwfButtonBackground);
        UiHelper.setImageFromResource(getContext(), this.getRootView(), R.id.img_user_login_meldelix_logo, PromoImages.CompanyLogo);
        UiHelper.setImageFromResource(getContext(), this.getRootView(), R.id.img_user_login_game_logo, PromoImages.PromoGameLogo);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(LoginInteractable.Security.getViewId()), R.id.id_user_login_security_input_wrapper, LayoutImages.ContentSubsection);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(LoginInteractable.Security.getViewId()), R.id.edit_user_login_security_email_input, LayoutImages.InputFieldLarge);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(LoginInteractable.Welcome.getViewId()), R.id.edit_user_login_welcome_email_input, LayoutImages.InputFieldLarge);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(LoginInteractable.WelcomeBack.getViewId()), R.id.edit_user_login_welcome_back_password_input, LayoutImages.InputFieldLarge);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(LoginInteractable.PickUsername.getViewId()), R.id.edit_user_login_pick_username_input, LayoutImages.InputFieldLarge);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(LoginInteractable.GWFSyncEmail.getViewId()), R.id.edit_user_login_gwf_sync_email_email_input, LayoutImages.InputFieldLarge);
        UiHelper.setBackgroundFromResource(getContext(), this.findViewById(LoginInteractable.GWFSyncPassword.getViewId()), R.id.edit_user_login_gwf_sync_password_password_input, LayoutImages.InputFieldLarge);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_welcome_negative, LayoutImages.ButtonSecondaryMedium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_welcome_positive, LayoutImages.ButtonPrimary1Medium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_gwf_sync_email_negative, LayoutImages.ButtonSecondaryMedium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_gwf_sync_email_positive, LayoutImages.ButtonPrimary1Medium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_gwf_sync_password_negative, LayoutImages.ButtonSecondaryMedium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_gwf_sync_password_positive, LayoutImages.ButtonPrimary1Medium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_pick_username_negative, LayoutImages.ButtonSecondaryMedium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_pick_username_positive, LayoutImages.ButtonPrimary1Medium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_security_negative, LayoutImages.ButtonSecondaryMedium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_security_positive, LayoutImages.ButtonPrimary1Medium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_welcome_back_negative, LayoutImages.ButtonSecondaryMedium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_welcome_back_positive, LayoutImages.ButtonPrimary1Medium);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_connect_facebook_button, PromoImages.FacebookButton);
        UiHelper.setBackgroundFromResource(getContext(), this.getRootView(), R.id.btn_user_login_connect_gwf_button, LayoutImages.ButtonPrimary1Large);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_connect_connect_to_play, TextStyle.MainHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_connect_connect_to_play_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_connect_facebook_button_subtitle, TextStyle.SubCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_connect_facebook_not_for_you, TextStyle.MainLongHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_connect_facebook_not_for_you_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_pick_username_input_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_pick_username_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_pick_username_title, TextStyle.MainHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_progress_message, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_security_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_security_title, TextStyle.MainHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_gwf_sync_email_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_gwf_sync_email_title, TextStyle.MainHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_gwf_sync_password_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_gwf_sync_password_title, TextStyle.MainHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_sub_pane_message, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_welcome_back_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_welcome_back_title, TextStyle.MainHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_welcome_welcome_subtitle, TextStyle.BodyCopy);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_welcome_welcome, TextStyle.MainHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.text_user_login_progress_message, TextStyle.MainHeader);
        UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_gwf_sync_email_email_input, TextStyle.FieldText);
        UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_gwf_sync_password_password_input, TextStyle.FieldText);
        UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_pick_username_input, TextStyle.FieldText);
        UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_security_email_input, TextStyle.FieldText);
        UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_welcome_back_password_input, TextStyle.FieldText);
        UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_welcome_email_input, TextStyle.FieldText);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_gwf_sync_email_negative, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_gwf_sync_email_positive, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_gwf_sync_password_negative, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_gwf_sync_password_positive, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_pick_username_negative, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_pick_username_positive, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_security_negative, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_security_positive, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_welcome_back_negative, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_welcome_back_positive, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_welcome_negative, TextStyle.ButtonSecondary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_welcome_positive, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_connect_gwf_button, TextStyle.ButtonPrimary);
        UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_connect_facebook_button, TextStyle.ButtonPrimary);
    }
    public final void setListener(LoginCallbacks listener) {
        this.listener = listener;
    }
    public final LoginCallbacks getListener() {
        return this.listener;
    }
    public final LoginInteractable getCurrentPane() {
        return this.currentPane;
    }
    /**
     * Returns null both when the stack is empty and when the top entry is null.
     */
    public final LoginInteractable getPreviousPane() {
        return paneStack.isEmpty() ? null : paneStack.peek();
    }
    /**
     * Shared by every negative button: it hands the pane now showing back to the listener, so what
     * cancel does is decided by the listener's handling of that pane.
     */
    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (UserLoginViewTablet.this.getListener() != null) {
                LoginCallbacks callbacks = UserLoginViewTablet.this.getListener();
                callbacks.showInteractable(UserLoginViewTablet.this.getCurrentPane());
            }
        }
    };

    /**
     * Returns true when the back press was used: either the Help web view stepped back in its own
     * history, or the previous pane was restored. It returns false on Progress and when the stack
     * is empty, leaving the press to the caller.
     */
    public final boolean handleBack() {
        if (this.currentPane != LoginInteractable.Progress) {
            // On Help, web history is unwound first; the pane stack is used only once the web view
            // can go back no further.
            if (this.currentPane == LoginInteractable.Help && this.webView.goBack()) {
                return true;
            } else if (!this.paneStack.isEmpty()) {
                this.showPane(this.paneStack.pop());
                // showPane pushed the pane being left; drop it so back does not return to it
                if (!this.paneStack.isEmpty()) {
                    this.paneStack.pop();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * With an empty stack it always falls back to Connect; from Progress it returns to the pane
     * shown before Progress; otherwise it behaves like a back press.
     */
    public final void goBack() {
        if(this.paneStack.isEmpty()) {
            this.showPane(LoginInteractable.Connect);
        } else if(this.currentPane == LoginInteractable.Progress) {
            if (!this.paneStack.isEmpty()) {
                this.showPane(this.paneStack.pop());
            }
        } else {
            this.handleBack();
        }
    }

    /**
     * Does nothing when the pane is already current, so no analytics event, animation or stack
     * entry is added for a repeat call.
     */
    public final void showPane(LoginInteractable paneToShow) {
        if (this.currentPane != paneToShow) {
            if (paneToShow.getDisplayName() != null) {
                // Analytics records the pane's display name with the session id, app version name,
                // OS release, device model and a device id; panes without a display name are not
                // tracked.
                ServiceLocator.getAnalytics().trackAssociation(String.valueOf(ServiceLocator.getAnalytics().getSessionId()), paneToShow.getDisplayName(), ServiceLocator.getReporter().getVersionName(), Build.VERSION.RELEASE, Build.MODEL, FileUtils2.getDeviceId3(this.getContext(), true), false);
            }

            View currentPaneView = null;
            if(this.currentPane != null) {
                currentPaneView = this.findViewById(this.currentPane.getViewId());
            }
            View paneToEnterView = this.findViewById(paneToShow.getViewId());
            // Panes slide in from below by default; entering Progress fades in instead.
            Animation enterAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.wffwk_slide_from_below_animation);
            if (paneToShow == LoginInteractable.Progress) {
                enterAnimation = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_in);
            }

            // The leaving pane slides down with a rotation, or fades out when it is Progress.
            Animation exitAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.wffwk_slide_to_below_with_rotate_animation);
            if(this.currentPane == LoginInteractable.Progress) {
                exitAnimation = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out);
            }
            final View exitingPaneView = currentPaneView;
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The old pane stays visible during its exit animation and is hidden only when
                    // that ends, so both panes are drawn while they cross.
                    if(exitingPaneView != null) {
                        exitingPaneView.setVisibility(GONE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            if(currentPaneView != null) {
                currentPaneView.startAnimation(exitAnimation);
            }
            paneToEnterView.setVisibility(VISIBLE);
            paneToEnterView.startAnimation(enterAnimation);
            // Leaving Progress adds no entry, which keeps Progress out of the history that
            // handleBack and goBack restore.
            if (!LoginInteractable.Progress.equals(this.currentPane)) {
                this.paneStack.push(this.currentPane);
            }
            this.currentPane = paneToShow;
        }
    }

    /**
     * The order matters: showPane pushes the pane being left, so the clear must come after it to
     * leave an empty history. If Connect is already current, only the clear has an effect.
     */
    public final void reset() {
        this.showPane(LoginInteractable.Connect);
        this.paneStack.clear();
    }

    @Override
    public final String getUrl() {
        Context context = this.getContext();
        return WFApplication.getInstance().buildUrl(WFApplication.getServiceUrl(context));
    }

    @Override
    public final Map<String, String> getHeaders() {
        return FragmentFactory.getInstance().createHelpFragment().getHeaders();
    }

    @Override
    public final void onCloseRequested(GWFWebView webView) {
        this.goBack();
    }

    @Override
    public final void onPageLoaded(long timeToLoad) {

    }

    /**
     * Bound to the Facebook connect button; it reports a finished login to the listener.
     */
    private OnClickListener connectFacebookListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getListener() != null) {
                getListener().onLoginFinished();
            }
        }
    };

    /**
     * Bound to the GWF connect button; it reports a cancelled login to the listener.
     */
    private OnClickListener connectGwfListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getListener() != null) {
                getListener().onLoginCancelled();
            }
        }
    };

    /**
     * Bound to the help strip button of every pane except Help; the listener decides how Help is
     * shown.
     */
    private OnClickListener subPaneListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getListener() != null) {
                getListener().showInteractable(LoginInteractable.Help);
            }
        }
    };
    /**
     * Queues applyStyles on this view's message queue so it runs later on the UI thread, after
     * work already posted; callers may use it from other threads.
     */
    public final void refreshStyles() {
        final UserLoginViewTablet self = UserLoginViewTablet.this;
        this.post(new Runnable() {
            @Override
            public void run() {
                self.applyStyles();
            }
        });
    }
}
