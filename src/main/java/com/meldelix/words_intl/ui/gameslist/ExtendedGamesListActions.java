/*
 * Create-games presenter contract with one added action that shows the find-someone flow.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.CreateGamesPresenter;

public interface ExtendedGamesListActions extends CreateGamesPresenter {
    void showFindSomeone();
}
