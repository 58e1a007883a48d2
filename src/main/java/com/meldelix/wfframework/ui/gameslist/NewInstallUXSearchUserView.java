/*
 * A compound view that inflates the search layout, skins its buttons and input from resource keys,
 * and fills the autocomplete field with names from its source. The search button, an editor action
 * and an Enter key each pass the raw input text to the listener's onSearch and then hide the soft
 * keyboard. The random-match button calls onClear, and the close button calls onCancel. The close
 * button is shown three seconds after inflation, fading in over one second. The owner sets the
 * name source before calling populateSuggestions, and the listener before the close button can be
 * pressed.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.LapsedUserImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.LayoutImages;
import com.meldelix.wfframework.NewInstallUxImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

public class NewInstallUXSearchUserView extends RelativeLayout {
    
    AutoCompleteTextView userNameInput;
    Button closeButton;
    /**
     * Supplies the list that populateSuggestions wraps in an adapter.
     */
    private NameListProvider suggestionSource;
    ContactSelectionListener listener;
    private Button searchButton;
    private Button randomMatchButton;
    
    /**
     * Unlike the other click handlers this one does not null-check the listener, so setListener
     * must run before the close button appears three seconds after inflation.
     */
    private View.OnClickListener closeClickListener =
        new View.OnClickListener() {
        
            @Override
            public final void onClick(View v) {
                ServiceLocator.getAnalytics().countEvent("flows", "newinstall_modal_gwf_2", "click_close", null,
                    null, null, null);
                
                InputMethodManager imm =
                    (InputMethodManager)getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);
                getListener().onCancel();
            }
        };
    
    /**
     * Each constructor calls initViews, so the view is fully built whether made in code or
     * inflated from XML.
     */
    public NewInstallUXSearchUserView(Context context) {
        super(context);
        initViews();
    }
    
    public NewInstallUXSearchUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public NewInstallUXSearchUserView(Context context, AttributeSet attrs,
        int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    private void initViews() {
        // Inflates with this as the parent and attaches the result, so the child views below are
        // found through this view's own findViewById.
        LayoutInflater.from(getContext()).inflate(LayoutIds.search_user_view, this);
        closeButton = (Button)findViewById(ViewIds.close_button);
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setBackgroundResource(ResourceValues.getInstance()
            .getValue(LapsedUserImages.LapsedUserCloseButton));
        searchButton = (Button)findViewById(ViewIds.search_button);
        // The listener fields are declared below this method, but instance field initializers run
        // after super() and before the constructor body, so they are already non-null when
        // initViews is called.
        searchButton.setOnClickListener(searchClickListener);
        randomMatchButton = (Button)findViewById(ViewIds.random_match_button);
        randomMatchButton.setOnClickListener(randomMatchClickListener);
        
        userNameInput = (AutoCompleteTextView)findViewById(ViewIds.username_input);
        userNameInput.setOnEditorActionListener(editorActionListener);
        userNameInput.setOnKeyListener(keyListener);
        
        UiHelper.setBackgroundFromResource(getContext(),
            findViewById(ViewIds.background_frame),
            (ResourceKey)NewInstallUxImages.NewInstallUXBackgroundFrame);
        UiHelper.setBackgroundFromResource(getContext(),
            findViewById(ViewIds.search_button),
            (ResourceKey)NewInstallUxImages.NewInstallUXSearchButton);
        UiHelper.setBackgroundFromResource(getContext(),
            findViewById(ViewIds.username_input),
            (ResourceKey)LayoutImages.InputFieldLarge);
        UiHelper.setBackgroundFromResource(getContext(),
            findViewById(ViewIds.random_match_button),
            (ResourceKey)NewInstallUxImages.NewInstallUXRandomMatchButton);
        
        // Three seconds after construction the close button is made visible and enabled, then
        // faded from alpha 0 to 1 over 1000 ms.
        postDelayed(new Runnable() {
        
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setEnabled(true);
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(1000);
                closeButton.startAnimation(anim);
            }
        }, 3000);
    }
    
    private View.OnClickListener searchClickListener =
        new View.OnClickListener() {
        
            @Override
            public final void onClick(View v) {
                // Before setListener a click only hides the keyboard.
                if (listener != null) {
                    listener.onSearch(userNameInput.getText().toString());
                }
                InputMethodManager imm =
                    (InputMethodManager)getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);
            }
            
        };
    
    private View.OnClickListener randomMatchClickListener =
        new View.OnClickListener() {
        
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // onClear is the random-match action: the fragment logs the click and asks its
                    // host to clear.
                    listener.onClear();
                }
                InputMethodManager imm =
                    (InputMethodManager)getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);
                
            }
            
        };
    private TextView.OnEditorActionListener editorActionListener =
        new TextView.OnEditorActionListener() {
        
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event) {
                if (v.getId() == ViewIds.username_editor) {
                    // A hardware key sends a KeyEvent; only its first ACTION_DOWN with no repeats
                    // triggers a search, so holding the key does not repeat it.
                    if (event != null) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0
                            && (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_NULL)) {
                            if (listener != null) {
                                listener.onSearch(userNameInput.getText()
                                    .toString());
                            }
                            InputMethodManager imm =
                                (InputMethodManager)getContext()
                                    .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                            
                            imm.hideSoftInputFromWindow(
                                userNameInput.getWindowToken(), 0);
                            // Returning true consumes the action so the editor does not handle it
                            // further.
                            return true;
                        }
                        
                    } else if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                        if (listener != null) {
                            listener.onSearch(userNameInput.getText()
                                .toString());
                        }
                        InputMethodManager imm =
                            (InputMethodManager)getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                            userNameInput.getWindowToken(), 0);
                        return true;
                    }
                    
                }
                return false;
            }
        };
    private View.OnKeyListener keyListener =
        new View.OnKeyListener() {
        
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Searches when Enter is released, then returns false so the key event still
                // reaches the text field's normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (listener != null) {
                            listener.onSearch(userNameInput.getText()
                                .toString());
                        }
                        InputMethodManager imm =
                            (InputMethodManager)getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                            userNameInput.getWindowToken(), 0);
                    }
                }
                return false;
            }
        };
    
    /**
     * closeClickListener calls onCancel through this getter.
     */
    public final ContactSelectionListener getListener() {
        return listener;
    }
    
    public final void setSuggestionSource(FriendNameSource source) {
        suggestionSource = source;
    }
    
    public final void setListener(ContactSelectionListener listener) {
        this.listener = listener;
    }
    
    public final void populateSuggestions() {
        // Builds a fresh adapter on every call, so names loaded later replace any earlier list.
        userNameInput
            .setAdapter(new ArrayAdapter<String>(getContext(),
                LayoutIds.suggestion_item, suggestionSource
                    .getNames()));
    }
    
    public final void showKeyboardIfPortrait() {
    
        // bring up the keyboard unless in landscape mode
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        
    }
    
    private final View.OnClickListener hideKeyboardListener =
        new View.OnClickListener() {
        
            @Override
            public final void onClick(View v) {
                InputMethodManager imm =
                    (InputMethodManager)getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);
            }
        };
    
}
