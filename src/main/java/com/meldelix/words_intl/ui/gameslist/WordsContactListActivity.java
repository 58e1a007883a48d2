package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.ContactListActivity;

/**
 * The Words contact list screen, registered by WordsApplication; its fragment comes from WordsFragmentFactory.
 */
public class WordsContactListActivity extends ContactListActivity {
}
