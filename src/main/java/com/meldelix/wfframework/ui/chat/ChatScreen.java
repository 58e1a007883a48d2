package com.meldelix.wfframework.ui.chat;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * Contract the chat fragment casts its host to, so it can leave the screen.
 */
public interface ChatScreen extends DialogRegistrar {

    /**
     * Close this chat activity without showing the next screen.
     */
    void close();

    /**
     * Opens the next screen.
     */
    void openNextScreen();
}
