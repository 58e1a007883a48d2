/*
 * Renders the rename form, a name field with OK and Cancel buttons, and turns user actions into
 * calls on its FacebookAuthListener. Cancel calls onAuthSuccess, while the OK button, a released
 * Enter key in the field and the IME done action each send the field's current text to
 * onAuthFailed. Every constructor runs initViews, so the layout and listeners exist before
 * setListener is called; events that arrive while no listener is set are dropped.
 */
package com.meldelix.wfframework.ui.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.LoginImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/*
 * GWFRenameView.java
 *   The actual view that displays the Ok/Cancel Buttons, and where the user
 *     can enter their username.
 */
public class GWFRenameView extends RelativeLayout implements android.view.View.OnKeyListener, TextView.OnEditorActionListener {
    private FacebookContactsMarker callbacks;
    /**
     * Package-private and possibly null; each event handler checks it before calling.
     */
    FacebookAuthListener listener;

    EditText nameInput;
    private Button cancelButton;
    private Button okButton;

    public GWFRenameView(Context context) {
        super(context);
        initViews();
    }

    public GWFRenameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GWFRenameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it, which is
     * what lets the findViewById calls below find them.
     */
    private void initViews() {
        // set up the root layout
        LayoutInflater.from(getContext()).inflate(LayoutIds.rename_view, this);

        // link up all the fields
        nameInput = (EditText)findViewById(ViewIds.name_input);

        // add editor listeners 
        nameInput.setOnEditorActionListener(this);
        // The key listener catches Enter on nameInput, alongside the IME action handler registered
        // just above.
        nameInput.setOnKeyListener(this);
        
        cancelButton = (Button)findViewById(ViewIds.cancel_button);
        okButton = (Button)findViewById(ViewIds.ok_button);

        // add button listeners
        cancelButton.setOnClickListener(cancelClickListener);
        okButton.setOnClickListener(okClickListener);
        
        // add the background images for the buttons
        UiHelper.setBackgroundFromResource(
                getContext(),
                (View)findViewById(ViewIds.cancel_button),	
                (ResourceKey)AppImages.CancelButton
                );

        UiHelper.setBackgroundFromResource(
                getContext(),
                (View)findViewById(ViewIds.ok_button),	
                (ResourceKey)AppImages.OkButton
                );

        // The login box is only styled here and is not kept in a field.
        UiHelper.setBackgroundFromResource(
                getContext(),
                (View)findViewById(ViewIds.login_box),	
                (ResourceKey)LoginImages.LoginBoxBackground
                );
    }

    public final void setCallbacks(FacebookContactsMarker callbacks) {
        this.callbacks = callbacks;
    }

    public final void setListener(FacebookAuthListener listener) {
        this.listener = listener;
    }

    public static void refresh() {
    }

    // Set the click listener for the Cancel Button
    //  Tells listener to fire it's success handler
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Cancel is reported through onAuthSuccess, which GWFRenameFragment answers by leaving
            // the screen without sending the name.
            if (listener != null) {
                listener.onAuthSuccess();
            }
        }
    };

    // Set the click listener for the Ok Button
    //  Sends the text in the EditText to our listener
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                // The text is sent untrimmed, so a name like "  bob " reaches the listener exactly
                // as typed.
                listener.onAuthFailed(nameInput.getText().toString());
            }
        }
    };

    /**
     * Submits only when the action comes from a view with id username_field and is
     * IME_ACTION_DONE; any other action does nothing here.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // if the IME "done" action is triggered
        if (view.getId() == ViewIds.username_field && actionId == EditorInfo.IME_ACTION_DONE) {
            if (listener != null) {
                listener.onAuthFailed(nameInput.getText().toString());
            }
        }

        // Returning false reports the action as not consumed, so the editor's default handling
        // still runs after the listener call.
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only ACTION_UP submits, so one Enter press sends the name once rather than on both the
        // down and up events.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (listener != null) {
                    listener.onAuthFailed(nameInput.getText().toString());
                }
            }
        }

        // Returning false lets the EditText still process the key after the listener call.
        return false;
    }
}
