/*
 * Search-by-username view that styles its button and input and enables the search button only
 * while the input holds text. On click it hands the typed text to the GamesListViewListener's
 * onInput and then hides the keyboard. On phones a header back button tells that listener the
 * games list changed; on tablets no back button is wired. All wiring happens in initViews, after
 * the base view's own initViews call.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ServiceLocator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.wfframework.LayoutImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.wfframework.ui.gameslist.SearchUserView;
import com.meldelix.words_intl.R;

public class WordsSearchUserView
  extends SearchUserView
{
  private ImageButton backButton;
  /**
   * Package-visible so that the text watcher can toggle it.
   */
  Button searchButton;
  
  public WordsSearchUserView(Context paramContext)
  {
    super(paramContext);
  }
  
  public WordsSearchUserView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public WordsSearchUserView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  protected final void initViews()
  {
    super.initViews();
    styleOkButton();
    // The back button is looked up only when not on a tablet, so on a tablet backButton stays
    // null.
    if (!ServiceLocator.isTablet())
    {
      this.backButton = ((ImageButton)findViewById(R.id.searchuser_header_button_back));
      this.backButton.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View paramAnonymousView)
        {
          WordsSearchUserView.this.getGamesListListener().onGamesListChanged();
        }
      });
    }
    this.searchButton = ((Button)findViewById(R.id.search_button));
    this.searchButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        // With no listener set, the click still hides the keyboard but sends no query.
        if ((GamesListViewListener)WordsSearchUserView.super.getListener() != null) {
          ((GamesListViewListener)WordsSearchUserView.super.getListener()).onInput(WordsSearchUserView.this.getSearchInput().getText().toString());
        }
        ((InputMethodManager)WordsSearchUserView.this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(WordsSearchUserView.this.getSearchInput().getWindowToken(), 0);
      }
    });
    // Disabled until afterTextChanged sees non-empty text; the watcher re-evaluates on every edit,
    // so clearing the field disables the button again.
    this.searchButton.setEnabled(false);
    final AutoCompleteTextView localAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.search_input);
    localAutoCompleteTextView.addTextChangedListener(new TextWatcher()
    {
      public final void afterTextChanged(Editable paramAnonymousEditable)
      {
        // Only an exactly empty string disables the button: input made of spaces enables it, and
        // WordsSearchUserFragment.onInput then trims it to empty and shows the empty-search toast.
        if (localAutoCompleteTextView.getText().toString().equals("")) {
          WordsSearchUserView.this.searchButton.setEnabled(false);
        } else {
          WordsSearchUserView.this.searchButton.setEnabled(true);
        }
      }
      
      public final void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
      
      public final void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
    });
  }
  
  public final GamesListViewListener getGamesListListener()
  {
    // Casts the base listener; a listener that is not a GamesListViewListener throws
    // ClassCastException here.
    return (GamesListViewListener)super.getListener();
  }
  
  protected final void styleOkButton()
  {
    // Backgrounds come from framework resource keys, and the input and title get text styles;
    // called from initViews after the base setup.
    UiHelper.setBackgroundFromResource(getContext(), (View)findViewById(R.id.search_button), (ResourceKey)LayoutImages.ButtonPrimary1Small);
    UiHelper.setBackgroundFromResource(getContext(), (View)findViewById(R.id.search_input), (ResourceKey)LayoutImages.InputFieldLarge);
    UiHelper.applyStyle(getRootView(), R.id.search_input, TextStyle.FieldText);
    UiHelper.applyStyle((TextView)findViewById(R.id.txt_searchuser_title), TextStyle.DefaultBold);
  }
}
