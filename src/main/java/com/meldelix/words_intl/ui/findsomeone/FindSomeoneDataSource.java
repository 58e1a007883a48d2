/*
 * Gives the adapter the friend count and each friend by zero-based index.
 */
package com.meldelix.words_intl.ui.findsomeone;

import com.meldelix.words_intl.data2.FriendSuggestion;

public interface FindSomeoneDataSource {
  int getFriendCount();
  FriendSuggestion getFriend(int position);
}
