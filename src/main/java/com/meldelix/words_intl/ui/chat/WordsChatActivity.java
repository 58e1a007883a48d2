package com.meldelix.words_intl.ui.chat;

import com.meldelix.wfframework.ui.chat.ChatActivity;

/**
 * The Words chat screen, registered by WordsApplication; its fragment comes from WordsFragmentFactory.
 */
public class WordsChatActivity extends ChatActivity {
}
