/*
 * Game-list presenter that is also told when a prompt is shown and when it is dismissed.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.GameListPresenter;

public interface GamesListPromptActions extends GameListPresenter {
    void onPromptShown();

    void onPromptDismissed();
}
