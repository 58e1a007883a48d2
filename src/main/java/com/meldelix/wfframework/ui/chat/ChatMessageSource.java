/*
 * A read-only, index-based view of a chat's entries, plus a sender name and a timestamp for the
 * whole source.
 */
package com.meldelix.wfframework.ui.chat;

import java.util.Date;

public interface ChatMessageSource {

    long getTimestamp();

    String getMessageText(int i);

    boolean isTimeShown(int i);

    ChatMessageType getMessageType(int i);

    int getMessageCount();

    String getSenderName();

    Date dialogTag(int i);

}
