/*
 * A compound view that inflates a search button, an auto-completing text input and a dismiss
 * button into itself from every constructor. A button click, the editor's done action and an Enter
 * key release each pass the current input text to the TextInputListener and then hide the soft
 * keyboard. The dismiss button only hides the keyboard. Suggestions come from a NameListProvider:
 * updateAdapter copies its current names into a new ArrayAdapter. This means setCallbacks must be
 * called before updateAdapter, and setListener before input is expected to do anything.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * SearchUserView, This is just the Search UI view, it contains the search button and the text box.
 */
public class SearchUserView extends RelativeLayout {


    /**
     * Field initializers run after the superclass constructor but before the constructor body, so
     * these listeners already exist when initViews attaches them.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

      public final void onClick(View v) {
        // With no listener set, the text is ignored but the keyboard is still hidden.
        if (listener != null) {
          listener.onInput(searchInput.getText().toString());
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
            .INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
      }

    };

  TextInputListener listener;

  private NameListProvider callbacks;

  AutoCompleteTextView searchInput;

  private TextView.OnEditorActionListener editorActionListener = new TextView
			.OnEditorActionListener() {

    public final boolean onEditorAction(final TextView v, final int actionId, KeyEvent event) {
      // Only the search input's own actions are handled; any other view falls through to return
      // false.
      if (v.getId() == ViewIds.search_input) {
        /*
        * On the done action, or the first key-down of it, run the search and
        * hide the keyboard.
				*/

        if (event == null) {
          // When the action arrives without a KeyEvent, the action id alone decides whether the
          // search runs.
          if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo
              .IME_NULL)
          {

            if (listener != null) {
              listener.onInput(searchInput.getText().toString());
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            /*
            * return true so the system doesn't get this key press event
						*/

            return true;
          }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
            && (actionId ==
            EditorInfo.IME_ACTION_DONE || actionId == EditorInfo
						.IME_NULL))
        {

          // Reached only on the first key-down of a done or null action (repeat count 0), so
          // holding the key does not repeat the search.
          if (listener != null) {
            listener.onInput(searchInput.getText().toString());
          }
          InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
              .INPUT_METHOD_SERVICE);

          imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

					/*
           * return true so the system doesn't get this key press event
					 */
          return true;
        }
      }
      // Returning false leaves unmatched actions to the default handling.
      return false;
    }

  };

  private View.OnKeyListener keyListener = new View.OnKeyListener() {

    public final boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only the Enter release triggers a search; returning false below lets the text view still
      // receive the key.
      if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
        if (listener != null) {
          listener.onInput(searchInput.getText().toString());
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
            .INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

      }
      return false;
    }
  };

  private final View.OnClickListener dismissClickListener = new View.OnClickListener() {
    public final void onClick(final View listener) {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
          .INPUT_METHOD_SERVICE);

      imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
  };

  private Button searchButton;

  private View dismissButton;

	public SearchUserView(Context context) {

		super(context);
		initViews();
	}

	public SearchUserView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initViews();
	}

	public SearchUserView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initViews();
	}

  /**
   * The layout is attached to this view, so findViewById searches its children; each id used here
   * must exist in that layout or the listener setup throws a NullPointerException.
   */
  protected void initViews() {

    LayoutInflater.from(getContext()).inflate(LayoutIds.search_user_view, this);
    this.searchButton = (Button) findViewById(ViewIds.search_button);
    this.searchButton.setOnClickListener(searchClickListener);

    this.searchInput = (AutoCompleteTextView) findViewById(ViewIds.search_input);

    this.searchInput.setOnEditorActionListener(editorActionListener);

    this.searchInput.setOnKeyListener(keyListener);
    this.dismissButton = findViewById(ViewIds.dismiss_button);
    this.dismissButton.setOnClickListener(dismissClickListener);
    this.styleOkButton();
  }

  /**
   * Runs last in initViews during construction, so an override in a subclass runs before that
   * subclass's own field initializers.
   */
  protected void styleOkButton() {
    UiHelper.setBackgroundFromResource(getContext(), findViewById(ViewIds.search_button),
        (ResourceKey) AppImages.OkButton);
  }

  public TextInputListener getListener() {

    return this.listener;
  }

  /**
   * Sets the provider of the names suggested in the search box.
   *
   * @param callbacks the name provider
   */
  public final void setCallbacks(NameListProvider callbacks) {

    this.callbacks = callbacks;
  }

  /**
   * Sets the listener for a particular callback.
   *
   * @param l Text Input Listener
   */
  public final void setListener(TextInputListener l) {

    this.listener = l;
  }

  /**
   * This method will update the adapter of the text view with the names supplied by the name provider.
   */
  public final void updateAdapter() {

    // Each call replaces the previous suggestions with whatever list the provider returns at that
    // moment.
    searchInput.setAdapter(new ArrayAdapter<String>(getContext(),
        LayoutIds.search_user_suggestion_item, callbacks.getNames()));
  }

  /**
   * Shows keyboard (forcibly), if orientation is landscape keyboard is not shown to maximise real estate
   */
  public final void showKeyboard() {

    if ((getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
          .INPUT_METHOD_SERVICE);

      // toggleSoftInput flips the keyboard's state, so it opens the keyboard only while it is
      // hidden.
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }
  }

  public final AutoCompleteTextView getSearchInput() {

    return searchInput;
  }

}
