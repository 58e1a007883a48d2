/*
 * Actions the fragment needs from its activity: opening the game and finishing with a result.
 */
package com.meldelix.words_intl.ui.findsomeone;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface FindSomeoneHost extends DialogRegistrar {
  void openGame();
  void finishWithResult(boolean success);
}
