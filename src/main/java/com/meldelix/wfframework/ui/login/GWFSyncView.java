/*
 * Shows email and password fields with OK and Cancel buttons and reports the user's choice to one
 * LoginCallback. Every constructor wires the inflated controls through initViews. A submit comes
 * from the OK button, from the IME Done action on the field whose id is imeSubmitField, or from
 * Enter released in either field. Each of these hides the soft keyboard and passes both field
 * texts to onSubmit. Cancel comes from the Cancel button or the Back key. Until setActionListener
 * supplies a callback, none of these reaches anyone.
 */
package com.meldelix.wfframework.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.LoginImages;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * View for displaying controls for a user's GWF email address and password
 */
public class GWFSyncView extends RelativeLayout
        implements View.OnKeyListener, TextView.OnEditorActionListener
{
   /************************************/
   /** Controls **********/
   /************************************/

   private Button cancelButton;
   private Button okButton;
   EditText emailField;
   EditText passwordField;

   /************************************/
   /** Callbacks **********/
   /************************************/

   private LoginMarker loginListener;
   /**
    * Receives submit and cancel; while it is null, every path skips its callback.
    */
   LoginCallback listener;

   /************************************/
   /** Click Listeners ****************/
   /************************************/
   private final OnClickListener cancelClickListener = new OnClickListener()
   {
      @Override
      public void onClick(View view)
      {
         // Cancel is reported directly, and the keyboard is not hidden on this path.
         if (listener != null) { listener.onCancel(); }
      }
   };

   private final OnClickListener okClickListener = new OnClickListener()
   {
      @Override
      public void onClick(View view)
      {
         if (listener != null) {
            // Both fields share this view's window, so the password field's token hides the
            // keyboard whichever field had focus.
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
            // The texts are read at click time with no validation, so an empty field arrives as an
            // empty string.
            listener.onSubmit(emailField.getText().toString(), passwordField.getText().toString());
         }
      }
   };

   /************************************/
   /** Basic View Methods **********/
   /************************************/

   public GWFSyncView(Context context)
   {
      super(context);
      // All three constructors lead into initViews, so a view inflated from XML gets the same
      // wiring as one built in code.
      initViews();
   }

   public GWFSyncView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      initViews();
   }

   public GWFSyncView(Context context, AttributeSet attrs, int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
      initViews();
   }

   private void initViews()
   {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      // Passing this as the root attaches the layout's children to this view, which the
      // findViewById calls below rely on.
      inflater.inflate(LayoutIds.gwfSyncView, this);

      // Grab references to controls in this layout
      emailField = ((EditText) findViewById(ViewIds.emailField));
      // Each field gets both listeners, so Enter in either field submits and Back in either field
      // cancels.
      emailField.setOnEditorActionListener(this);
      emailField.setOnKeyListener(this);

      passwordField = ((EditText) findViewById(ViewIds.passwordField));
      passwordField.setOnEditorActionListener(this);
      passwordField.setOnKeyListener(this);

      cancelButton = (Button)findViewById(ViewIds.cancelButton);
      okButton = (Button)findViewById(ViewIds.okButton);

      cancelButton.setOnClickListener(cancelClickListener);
      okButton.setOnClickListener(okClickListener);

      Configuration config = getResources().getConfiguration();

      // Any orientation other than landscape, including undefined, toggles the soft keyboard on
      // when the view is built.
      if (config.orientation != Configuration.ORIENTATION_LANDSCAPE)
      {
         InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      }

      /************************************/
      /** Set images on Controls **********/
      /************************************/
      UiHelper.setBackgroundFromResource(getContext(), (View)findViewById(ViewIds.cancelButton), AppImages.CancelButton);
      UiHelper.setBackgroundFromResource(getContext(), (View)findViewById(ViewIds.okButton), AppImages.OkButton);
      UiHelper.setBackgroundFromResource(getContext(), (View)findViewById(ViewIds.loginBox), LoginImages.LoginBoxBackground);
   }

   /************************************/
   /** Misc Methods **********/
   /************************************/

   public static void reset()
   {
   }

   /************************************/
   /** Listener Setters **********/
   /************************************/

   public final void setLoginListener(LoginMarker listener)
   {
      this.loginListener = listener;
   }

   /**
    * Replaces any earlier callback; passing null stops submit and cancel from being reported.
    */
   public final void setActionListener(LoginCallback listener)
   {
      this.listener = listener;
   }

   /************************************/
   /** Interface Implementations *****/
   /************************************/

   // Handle IME submit button press
   @Override
   public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
   {
      // Done from a field without the imeSubmitField id, or any other IME action, falls through
      // without submitting.
      if ((textView.getId() == ViewIds.imeSubmitField) && (actionId == EditorInfo.IME_ACTION_DONE))
      {
         if (listener != null)
         {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
            listener.onSubmit(emailField.getText().toString(), passwordField.getText().toString());
         }
      }

      // Return false so that the default action still runs
      return false;
   }

   // Handle hardware Back and Enter buttons
   // Note: "event.getAction()" is for checking key release, whereas "event.getKeyCode()" is for which key was pressed.
   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event)
   {
      // Starts as false so typed characters and other keys still reach the EditText.
      boolean result = false;

      // Back is matched on the key code alone, with no check of the event action.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         if (listener != null) { listener.onCancel(); }

         // Tell child view to not handle this button press
         result = true;
      }
      else if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER))
      {
         // Only the release of Enter gets here; the press-down returns false and goes on to the
         // field.
         if (listener != null)
         {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
            listener.onSubmit(emailField.getText().toString(), passwordField.getText().toString());
         }

         // Tell child view to not handle this button press
         result = true;
      }

      return result;
   }
}
