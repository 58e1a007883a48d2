package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.meldelix.words_intl.R;

/**
 * The search-by-username view of the tablet pane. Errors are shown inline under the search field
 * (WordsSearchUserFragmentTablet.showError) instead of in a dialog.
 */
public class WordsSearchUserViewTablet
  extends WordsSearchUserView
{
  public WordsSearchUserViewTablet(Context paramContext)
  {
    super(paramContext);
  }

  public WordsSearchUserViewTablet(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public WordsSearchUserViewTablet(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public final void showErrorMessage(String paramString)
  {
    TextView localTextView = (TextView)findViewById(R.id.text_search_user_error);
    localTextView.setText(paramString);
    localTextView.setVisibility(View.VISIBLE);
  }
}
