/*
 * Callbacks the chat list fires after resizing: selected when it shrank, otherwise deselected.
 */
package com.meldelix.words_intl.ui.chat;

public interface ChatFooterListener
{
    public void onFooterSelected();

    public void onFooterDeselected();
}
