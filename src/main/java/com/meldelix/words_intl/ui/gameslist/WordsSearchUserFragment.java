/*
 * Phone search-user screen: it inflates the search layout, keeps the input and the footer
 * button/progress pair, and acts as listener for the search view. Text submitted through onInput
 * is trimmed, checked and sent to the main model's findUser with one shared UserSearchCallback.
 * That callback restores the footer and shows an error on failure, or passes the found user id to
 * the presenter on success. onGamesListChanged and onPause both hide the keyboard, and the first
 * also cancels the search through the presenter.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.gameslist.ContactSearchState;
import com.meldelix.wfframework.ui.gameslist.SearchUserFragment;
import com.meldelix.words_intl.R;

public class WordsSearchUserFragment
  extends SearchUserFragment
  implements GamesListViewListener
{
  private AutoCompleteTextView searchInput;
  /**
   * Package-visible so that UserSearchCallback can switch them; exactly one of the pair is shown
   * at a time: the button when idle, the progress while a lookup runs.
   */
  RelativeLayout footerButton;
  RelativeLayout footerProgress;
  /**
   * Created with the fragment and reused for every findUser call.
   */
  private final Callback<User> userCallback = new UserSearchCallback(this);
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.wffwk_search_user_fragment, null);
    this.searchInput = ((AutoCompleteTextView)localView.findViewById(R.id.search_input));
    this.footerButton = ((RelativeLayout)localView.findViewById(R.id.creategame_username_footer_button));
    this.footerProgress = ((RelativeLayout)localView.findViewById(R.id.creategame_username_footer_progress));
    this.footerButton.setVisibility(0);
    this.footerProgress.setVisibility(8);
    WordsSearchUserView localWordsSearchUserView = (WordsSearchUserView)localView.findViewById(R.id.search_user_view);
    setSearchView(localWordsSearchUserView);
    localWordsSearchUserView.setCallbacks(this);
    localWordsSearchUserView.setListener(this);
    // The keyboard is raised as soon as the view is built, so the user can type straight away.
    localWordsSearchUserView.showKeyboard();
    return localView;
  }
  
  public final void onGamesListChanged()
  {
    ((InputMethodManager)getSafeContext().getSystemService("input_method")).hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
    // The presenter may be absent, in which case only the keyboard is hidden.
    if (getPresenter() != null) {
      getPresenter().onSearchCancelled();
    }
  }
  
  public void onPause()
  {
    ((InputMethodManager)getSafeContext().getSystemService("input_method")).hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
    super.onPause();
  }
  
  /**
   * Checks run in this order: no network shows a dialog, empty input shows a toast, and searching
   * for one's own username shows a toast. Only a real search switches the footer to progress. The
   * query is trimmed, and the trimmed text is stored and used by the search and the self check. The ledger entry
   * is recorded in every case.
   */
  public final void onInput(String paramString)
  {
    // A null query is neither trimmed nor stored and, with the network up, ends in the
    // empty-search toast; for example "  bob " is stored and searched as "bob".
    if (paramString != null) {
      paramString = paramString.trim();
      setQuery(paramString);
    }
    if (!FileUtils2.isNetworkAvailable(getSafeContext()))
    {
      showDialog(ContactSearchState.NoNetwork.ordinal());
    }
    else if ((paramString != null) && (paramString.length() > 0))
    {
      // The self-selection check applies only while isSearched() is false; after that, a query
      // equal to the current user's name goes to findUser like any other.
      if ((!isSearched()) && (paramString.equals(com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser().getName())))
      {
        Toast.makeText(getSafeContext(), getStringResource(R.string.txt_search_user_self_selection), 0).show();
      }
      else
      {
        this.footerButton.setVisibility(8);
        this.footerProgress.setVisibility(0);
        com.meldelix.wfframework.ServiceLocator.getMainModel().findUser(paramString, this.userCallback);
      }
    }
    else
    {
      Toast.makeText(getSafeContext(), getStringResource(R.string.txt_search_user_empty_search), 0).show();
    }
    ServiceLocator.getLedger().playSound(910);
  }

  static final class UserSearchCallback
    implements Callback<User>
  {
    final WordsSearchUserFragment fragment;
    
    UserSearchCallback(WordsSearchUserFragment paramWordsSearchUserFragment)
    {
      this.fragment = paramWordsSearchUserFragment;
    }
    
    public final void onError(final ErrorCode paramErrorCode, String paramString)
    {
      ServiceLocator.getAnalytics();
      this.fragment.footerButton.setVisibility(0);
      this.fragment.footerProgress.setVisibility(8);
      // The footer is reset before the error appears so the button is usable again; the
      // description ends with the stored trimmed query in quotes, so a search for bob shows the
      // not-found text followed by "bob".
      this.fragment.showError(this.fragment.getStringResource(R.string.txt_search_user_not_found), this.fragment.getStringResource(R.string.txt_search_user_not_found_desc) + " \"" + this.fragment.getQuery() + "\"");
    }
    
    public final void onSuccess(final User paramUser)
    {
      if (this.fragment.getPresenter() != null) {
        // A null user is reported as id -1; the footer is left showing progress on this path.
        this.fragment.getPresenter().onUserFound(this.fragment, paramUser != null ? paramUser.getUserId() : -1L);
      }
    }
  }
}
