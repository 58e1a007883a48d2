package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.SearchUserActivity;

/**
 * The Words search-by-username screen, registered by WordsApplication; its fragment comes from WordsFragmentFactory.
 */
public class WordsSearchUserActivity extends SearchUserActivity {
}
