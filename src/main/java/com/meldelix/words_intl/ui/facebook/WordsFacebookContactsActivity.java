package com.meldelix.words_intl.ui.facebook;

import com.meldelix.wfframework.ui.facebook.FacebookContactsActivity;

/**
 * The Words Facebook friends screen, registered by WordsApplication; its fragment comes from WordsFragmentFactory.
 */
public class WordsFacebookContactsActivity extends FacebookContactsActivity {
}
