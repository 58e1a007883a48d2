/*
 * A subclass of TwitterActivity that adds no behavior of its own.
 */
package com.meldelix.words_intl.ui.common;

import com.meldelix.wfframework.ui.common.TwitterActivity;

public class WordsTwitterActivity extends TwitterActivity {

}
