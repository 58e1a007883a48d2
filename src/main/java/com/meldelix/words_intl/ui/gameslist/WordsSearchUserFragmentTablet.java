/*
 * Tablet search-user screen that inflates the shared search layout and wires a
 * WordsSearchUserViewTablet to itself. It shows errors inline on that view and switches the
 * window's soft-input mode while visible.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ServiceLocator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.ui.gameslist.SearchUserFragment;
import com.meldelix.words_intl.R;

public class WordsSearchUserFragmentTablet
  extends SearchUserFragment
{
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.wffwk_search_user_fragment, null);
    WordsSearchUserViewTablet localWordsSearchUserViewTablet = (WordsSearchUserViewTablet)localView.findViewById(R.id.search_user_view);
    setSearchView(localWordsSearchUserViewTablet);
    localWordsSearchUserViewTablet.setCallbacks(this);
    localWordsSearchUserViewTablet.setListener(this);
    localWordsSearchUserViewTablet.showKeyboard();
    setSearchView(localWordsSearchUserViewTablet);
    return localView;
  }
  
  public final void showError(String paramString1, String paramString2)
  {
    // getView is null before the view exists or after it is destroyed, and then the error is
    // dropped.
    View localView = getView();
    if (localView != null) {
      ((WordsSearchUserViewTablet)localView.findViewById(R.id.search_user_view)).showErrorMessage(paramString2);
    }
  }
  
  public void onResume()
  {
    super.onResume();
    // While resumed on a tablet the window pans (SOFT_INPUT_ADJUST_PAN, 32), so the keyboard
    // shifts the content instead of resizing it.
    if (ServiceLocator.isTablet()) {
      getActivity().getWindow().setSoftInputMode(32);
    }
  }
  
  public void onPause()
  {
    // Switched to resize mode (SOFT_INPUT_ADJUST_RESIZE, 16) before the base pause runs.
    if (ServiceLocator.isTablet()) {
      getActivity().getWindow().setSoftInputMode(16);
    }
    super.onPause();
  }
}
