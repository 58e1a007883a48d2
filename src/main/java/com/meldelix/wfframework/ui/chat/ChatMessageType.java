package com.meldelix.wfframework.ui.chat;

/**
 * There are three kinds of chat entries:
 * 
 * A message from the player himself
 * A message from the other guy
 * A date/time
 */
public enum ChatMessageType {
    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes ordinal() and
     * values() order.
     */
    YourChat,
    TheirChat,
    DateTime
}
