/*
 * Hosts a login flow of stacked panels inflated from one layout, such as select login, gwf login,
 * sync email, sync password, pick username, welcome back and progress. Panels change through
 * slidePanels, which moves one down by slideDistance while the next rises into place, and the
 * finished slide records previousPanel and currentPanel. Enter on an input, or the keyboard's done
 * action, is routed by view id to a submit method; it hides the keyboard and reports to the
 * LoginListener given to setListener. showSplash starts the splash sequence, which ends by arming
 * a one-time slide-in of the login box. Package-visible fields are shared with the numbered helper
 * classes.
 */
package com.meldelix.words_intl.ui.login;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.words_intl.R;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.LayoutImages;
import com.meldelix.wfframework.LoginImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Implements the key, touch and editor-action listener interfaces itself, so one method of each
 * can serve every input, dispatching on the view id.
 */
public class UserLoginViewPhone extends RelativeLayout implements View.OnKeyListener, View.OnTouchListener, TextView.OnEditorActionListener
{
  LinearLayout selectLoginPanel;

  LinearLayout gwfLoginPanel;

  LinearLayout syncEmailPanel;

  LinearLayout syncPasswordPanel;

  /**
   * Starts GONE and, unlike the other dialog panels, gets no panel click listener.
   */
  RelativeLayout progressPanel;

  LinearLayout pickUsernamePanel;

  LinearLayout welcomeBackPanel;

  View troublePanel;

  /**
   * Panel that UserLoginViewPhone$10 makes visible after a slide ends; null means nothing extra is
   * revealed.
   */
  View nextPanel;

  /**
   * Set by UserLoginViewPhone$10 to the panel that slid out, when the incoming slide ends.
   */
  View previousPanel;

  /**
   * Starts as selectLoginPanel in initViews, the only dialog panel not set GONE there. It is then
   * updated by UserLoginViewPhone$10 after each slide.
   */
  View currentPanel;

  private Button connectButton;

  private Button cancelButton;

  private Button facebookButton;

  private Button gwfLoginButton;

  private EditText usernameInput;

  private Button pickUsernameConfirmButton;

  private Button pickUsernameCancelButton;

  private Button welcomeBackConfirmButton;

  private Button welcomeBackCancelButton;

  private Button supportLinkButton;

  EditText welcomePasswordInput;

  /**
   * Each watcher is built with one input and the confirm button it pairs with; removeTextWatchers
   * detaches all four from their inputs.
   */
  PhoneTextWatcher welcomeWatcher;

  PhoneTextWatcher syncPasswordWatcher;

  PhoneTextWatcher loginWatcher;

  PhoneTextWatcher syncEmailWatcher;

  /**
   * May be null; every submit method checks before calling it, so input before setListener is
   * ignored apart from hiding the keyboard.
   */
  LoginListener listener;

  EditText loginInput;

  EditText syncEmailInput;

  EditText syncPasswordInput;

  private Button syncEmailConfirmButton;

  private Button syncEmailCancelButton;

  private Button syncPasswordConfirmButton;

  private Button syncPasswordCancelButton;

  /**
   * Stored by setDisplayCallback and only read in notifyDisplayCallback.
   */
  private LoginEventMarker displayCallback;

  /**
   * Y of the last ACTION_DOWN seen by onTouch, compared on ACTION_UP to tell a tap from a drag.
   */
  private float touchDownY;

  /**
   * Pixels a panel travels in slidePanels. Zero means not yet measured: onSizeChanged resets it
   * and the next onLayout recomputes it.
   */
  int slideDistance;

  /**
   * Set by UserLoginViewPhone$1 on its first run. No code here clears it, so the slide-in of the
   * login box plays only once per view.
   */
  boolean animationDone;

  LoginState pendingCallback;

  LoginState readyCallback;

  /**
   * Field initializers run before any constructor body, so these listeners already exist when
   * initViews attaches them. This one is shared by the six dialog panels that get a click
   * listener.
   */
  private final OnClickListener panelClickListener = new UserLoginViewPhone$12(this);

  private final OnClickListener supportLinkListener = new UserLoginViewPhone$14(this);

  private final OnClickListener cancelListener = new UserLoginViewPhone$15(this);

  private final OnClickListener connectListener = new UserLoginViewPhone$16(this);

  private final OnClickListener syncEmailCancelListener = new UserLoginViewPhone$17(this);

  private final OnClickListener syncEmailConfirmListener = new UserLoginViewPhone$18(this);

  private final OnClickListener syncPasswordCancelListener = new UserLoginViewPhone$19(this);

  private final OnClickListener syncPasswordConfirmListener = new UserLoginViewPhone$20(this);

  private final OnClickListener gwfLoginListener = new UserLoginViewPhone$2(this);

  private final OnClickListener pickUsernameConfirmListener = new UserLoginViewPhone$3(this);

  private final OnClickListener pickUsernameCancelListener = new UserLoginViewPhone$4(this);

  private final OnClickListener welcomeBackConfirmListener = new UserLoginViewPhone$5(this);

  private final OnClickListener welcomeBackCancelListener = new UserLoginViewPhone$6(this);

  private final OnClickListener facebookListener = new UserLoginViewPhone$7(this);

  // Slides the outgoing panel down and the incoming panel into its place
  final void slidePanels(View outgoing, View incoming)
  {
    // Both slides run together for 633 ms. With slideDistance 900, the outgoing panel moves from 0
    // to 900 pixels down while the incoming one rises from 900 to 0. If slideDistance is still 0,
    // neither panel moves.
    TranslateAnimation slideOut = new TranslateAnimation(0.0F, 0.0F, 0.0F, this.slideDistance);
    slideOut.setDuration(633L);
    slideOut.setAnimationListener(new UserLoginViewPhone$9(this, outgoing));
    outgoing.startAnimation(slideOut);

    TranslateAnimation slideIn = new TranslateAnimation(0.0F, 0.0F, this.slideDistance, 0.0F);
    slideIn.setDuration(633L);
    // The incoming slide's listener is what updates previousPanel and currentPanel, so those
    // change only after this animation ends.
    slideIn.setAnimationListener(new UserLoginViewPhone$10(this, outgoing, incoming));
    incoming.startAnimation(slideIn);
  }

  /**
   * Removing a watcher that was never added to a TextView has no effect, so this can be called at
   * any point after initViews.
   */
  final void removeTextWatchers()
  {
    this.welcomePasswordInput.removeTextChangedListener(this.welcomeWatcher);
    this.loginInput.removeTextChangedListener(this.loginWatcher);
    this.syncEmailInput.removeTextChangedListener(this.syncEmailWatcher);
    this.syncPasswordInput.removeTextChangedListener(this.syncPasswordWatcher);
  }

  /**
   * Each constructor finishes with initViews, so the view is fully wired whether it is built in
   * code or inflated from XML.
   */
  public UserLoginViewPhone(Context context)
  {
    super(context);
    initViews();
  }

  public UserLoginViewPhone(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews();
  }

  public UserLoginViewPhone(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews()
  {
    // Inflating with this view as root adds the layout's children under it, which is what lets the
    // findViewById calls below find them.
    LayoutInflater.from(getContext()).inflate(R.layout.wwf_user_login, this);

    // Expects the container background to be a LayerDrawable whose layer 0 is a BitmapDrawable;
    // any other drawable makes these casts throw.
    LayerDrawable layoutDrawable = (LayerDrawable)findViewById(R.id.login_view_container).getBackground();

    BitmapDrawable patternDrawable = (BitmapDrawable)layoutDrawable.getDrawable(0);
    // Drawables loaded from the same resource share state, so mutate first keeps the repeat tiling
    // from spreading to other users of that bitmap.
    patternDrawable.mutate();
    patternDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

    this.selectLoginPanel = ((LinearLayout)findViewById(R.id.relative_select_login));
    this.selectLoginPanel.setBackgroundResource(R.drawable.login_dialog);
    this.selectLoginPanel.setOnClickListener(this.panelClickListener);
    this.currentPanel = this.selectLoginPanel;

    this.gwfLoginPanel = ((LinearLayout)findViewById(R.id.relative_gwf_login));
    this.gwfLoginPanel.setOnClickListener(this.panelClickListener);
    // Every panel except selectLoginPanel starts GONE, and troublePanel is looked up but left as
    // the layout sets it.
    this.gwfLoginPanel.setVisibility(View.GONE);

    this.syncEmailPanel = ((LinearLayout)findViewById(R.id.id_user_login_interactable_gwf_sync_email));
    this.syncEmailPanel.setOnClickListener(this.panelClickListener);
    this.syncEmailPanel.setVisibility(View.GONE);

    this.syncPasswordPanel = ((LinearLayout)findViewById(R.id.id_user_login_interactable_gwf_sync_password));
    this.syncPasswordPanel.setOnClickListener(this.panelClickListener);
    this.syncPasswordPanel.setVisibility(View.GONE);

    this.troublePanel = findViewById(R.id.relative_trouble);

    this.progressPanel = ((RelativeLayout)findViewById(R.id.id_user_login_interactable_progress));
    this.progressPanel.setVisibility(View.GONE);

    this.pickUsernamePanel = ((LinearLayout)findViewById(R.id.id_user_login_interactable_pick_username));
    this.pickUsernamePanel.setOnClickListener(this.panelClickListener);
    this.pickUsernamePanel.setVisibility(View.GONE);

    this.welcomeBackPanel = ((LinearLayout)findViewById(R.id.id_user_login_interactable_welcome_back));
    this.welcomeBackPanel.setOnClickListener(this.panelClickListener);
    this.welcomeBackPanel.setVisibility(View.GONE);

    this.connectButton = ((Button)findViewById(R.id.button_connect));
    this.connectButton.setOnClickListener(this.connectListener);

    this.cancelButton = ((Button)findViewById(R.id.button_cancel));
    this.cancelButton.setOnClickListener(this.cancelListener);

    this.syncEmailConfirmButton = ((Button)findViewById(R.id.btn_user_login_gwf_sync_email_positive));
    this.syncEmailConfirmButton.setOnClickListener(this.syncEmailConfirmListener);

    this.syncEmailCancelButton = ((Button)findViewById(R.id.btn_user_login_gwf_sync_email_negative));
    this.syncEmailCancelButton.setOnClickListener(this.syncEmailCancelListener);

    this.syncPasswordConfirmButton = ((Button)findViewById(R.id.btn_user_login_gwf_sync_password_positive));
    this.syncPasswordConfirmButton.setOnClickListener(this.syncPasswordConfirmListener);

    this.syncPasswordCancelButton = ((Button)findViewById(R.id.btn_user_login_gwf_sync_password_negative));
    this.syncPasswordCancelButton.setOnClickListener(this.syncPasswordCancelListener);

    this.facebookButton = ((Button)findViewById(R.id.button_login_facebook));
    this.facebookButton.setOnClickListener(this.facebookListener);

    this.gwfLoginButton = ((Button)findViewById(R.id.button_login_gwf));
    this.gwfLoginButton.setOnClickListener(this.gwfLoginListener);

    this.pickUsernameConfirmButton = ((Button)findViewById(R.id.btn_user_login_pick_username_positive));
    this.pickUsernameConfirmButton.setOnClickListener(this.pickUsernameConfirmListener);

    this.pickUsernameCancelButton = ((Button)findViewById(R.id.btn_user_login_pick_username_negative));
    this.pickUsernameCancelButton.setOnClickListener(this.pickUsernameCancelListener);

    this.welcomeBackConfirmButton = ((Button)findViewById(R.id.btn_user_login_welcome_back_positive));
    this.welcomeBackConfirmButton.setOnClickListener(this.welcomeBackConfirmListener);

    this.welcomeBackCancelButton = ((Button)findViewById(R.id.btn_user_login_welcome_back_negative));
    this.welcomeBackCancelButton.setOnClickListener(this.welcomeBackCancelListener);

    this.supportLinkButton = ((Button)findViewById(R.id.support_link));
    this.supportLinkButton.setOnClickListener(this.supportLinkListener);

    this.usernameInput = ((EditText)findViewById(R.id.edit_user_login_pick_username_input));
    // This view handles editor actions and keys for all five inputs; onKey and onEditorAction
    // choose the submit method by the input's id.
    this.usernameInput.setOnEditorActionListener(this);
    this.usernameInput.setOnKeyListener(this);

    this.welcomePasswordInput = ((EditText)findViewById(R.id.edit_user_login_welcome_back_password_input));
    this.welcomePasswordInput.setOnEditorActionListener(this);
    this.welcomePasswordInput.setOnKeyListener(this);

    this.loginInput = ((EditText)findViewById(R.id.edit_login));
    this.loginInput.setOnEditorActionListener(this);
    this.loginInput.setOnKeyListener(this);

    this.syncEmailInput = ((EditText)findViewById(R.id.edit_user_login_gwf_sync_email_email_input));
    this.syncEmailInput.setOnEditorActionListener(this);
    this.syncEmailInput.setOnKeyListener(this);

    this.syncPasswordInput = ((EditText)findViewById(R.id.edit_user_login_gwf_sync_password_password_input));
    this.syncPasswordInput.setOnEditorActionListener(this);
    this.syncPasswordInput.setOnKeyListener(this);

    // Pairs each input with the button that confirms it: welcome-back password, login, sync email
    // and sync password. The pick-username input gets no watcher.
    this.welcomeWatcher = new PhoneTextWatcher(this, this.welcomePasswordInput, this.welcomeBackConfirmButton);
    this.loginWatcher = new PhoneTextWatcher(this, this.loginInput, this.connectButton);
    this.syncEmailWatcher = new PhoneTextWatcher(this, this.syncEmailInput, this.syncEmailConfirmButton);
    this.syncPasswordWatcher = new PhoneTextWatcher(this, this.syncPasswordInput, this.syncPasswordConfirmButton);

    this.pendingCallback = null;

    // Load the resources for the splash screen /login screen after setting views
    if (ResourceValues.getInstance().hasValue(AppImages.AppSplashScreenLogo))
    {
      ImageView splashScreenLogo = (ImageView)findViewById(R.id.splash_screen_app_logo);
      UiHelper.setImageFromResource(getContext(), splashScreenLogo, AppImages.AppSplashScreenLogo);
      splashScreenLogo.setAdjustViewBounds(true);
    }

    View loginLogo = (View)findViewById(R.id.image_login_logo);
    UiHelper.setBackgroundFromResource(getContext(), loginLogo, LoginImages.LoginLogo, R.color.ex_login_logo);

    // The same LoginBoxBackground key is applied to all seven dialog boxes, including
    // selectLoginPanel, which was given login_dialog above, and the progress box.
    View loginBoxBackGroundImage = (View)findViewById(R.id.relative_gwf_login);
    UiHelper.setBackgroundFromResource(getContext(), loginBoxBackGroundImage, (ResourceKey)LoginImages.LoginBoxBackground);
    loginBoxBackGroundImage = (View)findViewById(R.id.id_user_login_interactable_gwf_sync_password);
    UiHelper.setBackgroundFromResource(getContext(), loginBoxBackGroundImage, (ResourceKey)LoginImages.LoginBoxBackground);
    loginBoxBackGroundImage = (View)findViewById(R.id.id_user_login_interactable_gwf_sync_email);
    UiHelper.setBackgroundFromResource(getContext(), loginBoxBackGroundImage, (ResourceKey)LoginImages.LoginBoxBackground);
    loginBoxBackGroundImage = (View)findViewById(R.id.relative_select_login);
    UiHelper.setBackgroundFromResource(getContext(), loginBoxBackGroundImage, (ResourceKey)LoginImages.LoginBoxBackground);
    loginBoxBackGroundImage = (View)findViewById(R.id.id_user_login_interactable_progress);
    UiHelper.setBackgroundFromResource(getContext(), loginBoxBackGroundImage, (ResourceKey)LoginImages.LoginBoxBackground);
    loginBoxBackGroundImage = (View)findViewById(R.id.id_user_login_interactable_pick_username);
    UiHelper.setBackgroundFromResource(getContext(), loginBoxBackGroundImage, (ResourceKey)LoginImages.LoginBoxBackground);
    loginBoxBackGroundImage = (View)findViewById(R.id.id_user_login_interactable_welcome_back);
    UiHelper.setBackgroundFromResource(getContext(), loginBoxBackGroundImage, (ResourceKey)LoginImages.LoginBoxBackground);

    // Backgrounds of the input fields
    View loginInputField = (View)findViewById(R.id.edit_login);
    UiHelper.setBackgroundFromResource(getContext(), loginInputField, (ResourceKey)LayoutImages.InputFieldLarge);
    loginInputField = (View)findViewById(R.id.edit_user_login_pick_username_input);
    UiHelper.setBackgroundFromResource(getContext(), loginInputField, (ResourceKey)LayoutImages.InputFieldLarge);
    loginInputField = (View)findViewById(R.id.edit_user_login_welcome_back_password_input);
    UiHelper.setBackgroundFromResource(getContext(), loginInputField, (ResourceKey)LayoutImages.InputFieldLarge);
    loginInputField = (View)findViewById(R.id.edit_user_login_gwf_sync_email_email_input);
    UiHelper.setBackgroundFromResource(getContext(), loginInputField, (ResourceKey)LayoutImages.InputFieldLarge);
    loginInputField = (View)findViewById(R.id.edit_user_login_gwf_sync_password_password_input);
    UiHelper.setBackgroundFromResource(getContext(), loginInputField, (ResourceKey)LayoutImages.InputFieldLarge);

    // Set the Text Styles
    UiHelper.applyStyle(this.getRootView(), R.id.button_login_facebook, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.button_login_gwf, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.button_cancel, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.button_connect, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_gwf_sync_password_negative, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_gwf_sync_password_positive, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_gwf_sync_email_negative, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_gwf_sync_email_positive, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_pick_username_negative, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_pick_username_positive, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_welcome_back_negative, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.btn_user_login_welcome_back_positive, TextStyle.ButtonPrimary);
    // The two text views get the same ButtonPrimary style as the buttons.
    UiHelper.applyStyle(this.getRootView(), R.id.text_start_playing, TextStyle.ButtonPrimary);
    UiHelper.applyStyle(this.getRootView(), R.id.text_not_fb, TextStyle.ButtonPrimary);

    UiHelper.applyStyle(this.getRootView(), R.id.edit_login, TextStyle.FieldText);
    UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_pick_username_input, TextStyle.FieldText);
    UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_welcome_back_password_input, TextStyle.FieldText);
    UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_gwf_sync_email_email_input, TextStyle.FieldText);
    UiHelper.applyStyle(this.getRootView(), R.id.edit_user_login_gwf_sync_password_password_input, TextStyle.FieldText);
  }

  /**
   * Adds a new listener on each call. Once animationDone is true, any later listener skips the
   * slide-in.
   */
  public final void addLayoutListener()
  {
    getViewTreeObserver().addOnGlobalLayoutListener(new UserLoginViewPhone$1(this));
  }

  public final void setDisplayCallback(LoginEventMarker callback)
  {
    this.displayCallback = callback;
  }

  public final void setListener(LoginListener listenerParam)
  {
    this.listener = listenerParam;
  }

  public final void setLayoutCallback(LoginState callback)
  {
    // The callback is handed to UserLoginViewPhone$8 through post, so it runs on a later pass of
    // the main message queue instead of inside this call.
    post(new UserLoginViewPhone$8(this, callback));
  }

  /**
   * Action 0 is ACTION_DOWN, action 1 is ACTION_UP and key code 66 is KEYCODE_ENTER.
   */
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // The Enter key-down is consumed here, so only the release below submits.
    if ((event.getAction() == 0) && (keyCode == 66))
      return true;

    // Dispatches on the id of the input that had focus; an Enter release on any other view does
    // nothing.
    if ((event.getAction() == 1) && (keyCode == 66))
    {
      if (v.getId() == R.id.edit_login)
      {
        submitLogin();
      }
      else if (v.getId() == R.id.edit_user_login_pick_username_input)
      {
        submitUsername();
      }
      else if (v.getId() == R.id.edit_user_login_welcome_back_password_input)
      {
        submitWelcomePassword();
      }
      else if (v.getId() == R.id.edit_user_login_gwf_sync_email_email_input)
      {
        submitSyncEmail();
      }
      else if (v.getId() == R.id.edit_user_login_gwf_sync_password_password_input)
      {
        submitSyncPassword();
      }

      // Returns false even after submitting, so the key-up event still goes on to the view's own
      // handling.
      return false;
    }

    return false;
  }

  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    // keyUpComplete is true for a key-up or a repeated key-down. For example, a held Enter with
    // repeat count 2 counts as already handled, and a null event from a soft-keyboard button never
    // does.
    boolean keyUpComplete = (event != null) && ((event.getAction() != 0) || (event.getRepeatCount() != 0));
    // Action id 6 is IME_ACTION_DONE and 0 is IME_ACTION_UNSPECIFIED; other actions such as next
    // fall through with false.
    boolean sentFromKeyboard = (actionId == 6) || (actionId == 0);

    if (v.getId() == R.id.edit_login)
    {
      // Example: tapping Done on the soft keyboard gives a null event and action 6, so the login
      // is submitted and true consumes it. A key-up for the same field returns false.
      if (keyUpComplete || !sentFromKeyboard)
        return false;

      submitLogin();
      return true;
    }
    
    if (v.getId() == R.id.edit_user_login_pick_username_input)
    {
      if (keyUpComplete || !sentFromKeyboard)
        return false;

      submitUsername();
      return true;
    }
    
    if (v.getId() == R.id.edit_user_login_welcome_back_password_input)
    {
      if (keyUpComplete || !sentFromKeyboard)
        return false;

      submitWelcomePassword();
      return true;
    }
    
    if (v.getId() == R.id.edit_user_login_gwf_sync_email_email_input)
    {
      if (keyUpComplete || !sentFromKeyboard)
        return false;

      submitSyncEmail();
      return true;
    }
    
    if (v.getId() == R.id.edit_user_login_gwf_sync_password_password_input)
    {
      if (keyUpComplete || !sentFromKeyboard)
        return false;

      submitSyncPassword();
      return true;
    }

    // An id outside the five inputs is left to default handling.
    return false;
  }

  /**
   * Size changes reach onSizeChanged during layout before onLayout runs, so clearing slideDistance
   * here makes the same pass measure it again.
   */
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    this.slideDistance = 0;
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);

    // Measured once per size. If the subtraction gives 0, for example before heights are known, it
    // is tried again on every layout.
    if (this.slideDistance != 0)
      return;

    View r2 = findViewById(R.id.relative_everything);

    // Example: relative_everything 1200 pixels tall and the logo 300 pixels tall give a
    // slideDistance of 900. That is the travel used by both slides in slidePanels.
    this.slideDistance = r2.getHeight() - findViewById(R.id.image_login_logo).getHeight();
  }

  final void submitLogin()
  {
    // All inputs share one window, so loginInput's window token serves to hide the keyboard
    // whichever field was used. The same pattern repeats in every submit method.
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService("input_method");
    imm.hideSoftInputFromWindow(this.loginInput.getWindowToken(), 0);

    if (this.listener != null)
      this.listener.onEmailContinue(this);
  }

  final void submitUsername()
  {
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService("input_method");
    imm.hideSoftInputFromWindow(this.loginInput.getWindowToken(), 0);

    if (this.listener != null)
      this.listener.onUsernameContinue(this.usernameInput.getText().toString());
  }

  final void submitWelcomePassword()
  {
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService("input_method");
    imm.hideSoftInputFromWindow(this.loginInput.getWindowToken(), 0);

    if (this.listener != null)
      this.listener.onPasswordResume(this.welcomePasswordInput.getText().toString());
  }

  final void submitSyncEmail()
  {
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService("input_method");
    imm.hideSoftInputFromWindow(this.loginInput.getWindowToken(), 0);

    if (this.listener != null)
      this.listener.onSyncEmailEntered(this.syncEmailInput.getText().toString());
  }

  final void submitSyncPassword()
  {
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService("input_method");
    imm.hideSoftInputFromWindow(this.loginInput.getWindowToken(), 0);

    if (this.listener != null)
    {
      LoginListener target = this.listener;
      this.syncPasswordInput.getText().toString();
      // The password text is not passed along; the listener can read it through
      // getSyncPasswordText.
      target.onSyncAccepted();
    }
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    if (event.getAction() == 0)
      this.touchDownY = event.getY();

    // Only an ACTION_UP at exactly the ACTION_DOWN Y counts as a tap and hides the keyboard. Any
    // vertical movement, even a fraction of a pixel, skips it.
    if ((event.getAction() == 1) && (this.touchDownY == event.getY()))
    {
      InputMethodManager imm = (InputMethodManager)getContext().getSystemService("input_method");
      imm.hideSoftInputFromWindow(this.loginInput.getWindowToken(), 0);
    }

    // Always returns false, so the touch still reaches other handlers and the touched view.
    return false;
  }

  /**
   * Read on demand, typically by the listener after onEmailContinue hands it this view.
   */
  public final String getLoginText()
  {
    return this.loginInput.getText().toString();
  }

  public final String getSyncEmailText()
  {
    return this.syncEmailInput.getText().toString();
  }

  public final String getSyncPasswordText()
  {
    return this.syncPasswordInput.getText().toString();
  }

  public final void notifyDisplayCallback()
  {
    if (this.displayCallback != null)
    {
      LoginEventMarker callback = this.displayCallback;
    }
  }

  public final void showSplash()
  {
    // Posted, so the splash sequence starts on a later pass of the main message queue. It ends two
    // seconds later by calling addLayoutListener.
    post(new UserLoginViewPhone$11(this));
  }
}
