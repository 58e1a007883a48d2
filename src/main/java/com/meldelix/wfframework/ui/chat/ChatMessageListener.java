/*
 * Receives chat screen events: a message the user sent, and requests to refresh.
 */
package com.meldelix.wfframework.ui.chat;

public interface ChatMessageListener {

    void onMessageSent(String message);

    void onRefresh();

}
