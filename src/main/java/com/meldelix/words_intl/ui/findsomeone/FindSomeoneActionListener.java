/*
 * User actions on the find-someone screen, raised by the view and handled by the fragment.
 */
package com.meldelix.words_intl.ui.findsomeone;

import android.view.View;

import com.meldelix.words_intl.data2.FriendSuggestion;

public interface FindSomeoneActionListener {
  void onCancel();
  void onRefresh();
  void onFriendSelected(FriendSuggestion friend);
  void onTooltipClick(View view);
}
