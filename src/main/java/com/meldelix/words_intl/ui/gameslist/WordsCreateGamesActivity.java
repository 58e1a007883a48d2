package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.CreateGamesActivity;

/**
 * The Words create-game screen, registered by WordsApplication; its fragment comes from WordsFragmentFactory.
 */
public class WordsCreateGamesActivity extends CreateGamesActivity {
}
