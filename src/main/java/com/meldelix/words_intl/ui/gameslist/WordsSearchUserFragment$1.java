package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.User;
import com.meldelix.words_intl.R;

/**
 * Search result callback that keeps its fragment so it can reset the footer and report results.
 */
final class WordsSearchUserFragment$1
  implements Callback<User>
{
  final WordsSearchUserFragment fragment;
  
  WordsSearchUserFragment$1(WordsSearchUserFragment paramWordsSearchUserFragment)
  {
    this.fragment = paramWordsSearchUserFragment;
  }
  
  /**
   * Restores the idle footer and shows a not-found message that ends with the stored query in
   * quotes.
   */
  public final void onError(final ErrorCode paramErrorCode, String paramString)
  {
    ServiceLocator.getAnalytics();
    this.fragment.footerButton.setVisibility(0);
    this.fragment.footerProgress.setVisibility(8);
    this.fragment.showError(this.fragment.getStringResource(R.string.txt_search_user_not_found), this.fragment.getStringResource(R.string.txt_search_user_not_found_desc) + " \"" + this.fragment.getQuery() + "\"");
  }
  
  public final void onSuccess(final User paramUser)
  {
    if (this.fragment.getPresenter() != null) {
      // A null user is reported as id -1. Nothing is reported when no presenter is attached.
      this.fragment.getPresenter().onUserFound(this.fragment, paramUser != null ? paramUser.getUserId() : -1L);
    }
  }
}
