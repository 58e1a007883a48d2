package com.meldelix.wfframework.ui.chat;

import java.util.Date;

/**
 * Represents a single line in the chat window.
 *
 */
final class ChatItem {
    /**
     * True for the user's own messages whose chat id was 0 when loaded.
     */
    private boolean pending;
    /**
     * Primary key of the message. It stays 0 for rows where it was never set, such as TheirChat
     * and DateTime rows.
     */
    private int serverId;
    /**
     * The type of message this is
     */
    private ChatMessageType type;
    /**
     * The text of the message
     */
    private String text;
    /**
     * The date of this item
     */
    private Date date;

    /**
     * Construct a ChatItem.
     *
     * @param type The type of item.
     * @param text The text for this item.
     */
    public ChatItem(final ChatMessageType type, final String text) {
        // Text rows leave date null, so bindDate skips them.
        this.type = type;
        this.text = text;
        this.date = null;
    }

    /**
     * Construct a ChatItem.
     *
     * @param type The type of item.
     * @param date The date for this item.
     */
    public ChatItem(final ChatMessageType type, final Date date) {
        // Date rows leave text null. Only bindDate reads them.
        this.type = type;
        this.date = date;
        this.text = null;
    }

    /**
     * Retrieves the type of this ChatItem.
     *
     * @return The type of this ChatItem.
     */
    public final ChatMessageType getType() {
        return this.type;
    }

    /**
     * Retrieves the text of this ChatItem.
     *
     * @return The text of this ChatItem.
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Retrieves the date of this ChatItem.
     *
     * @return The date of this ChatItem.
     */
    public final Date getDate() {
        return this.date;
    }

    /**
     * Is this message pending to be sent.
     *
     * @return true if the message is pending.
     */
    public final boolean isPending() {
        return this.pending;
    }

    /**
     * Sets if this message is pending to be sent.
     */
    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Id of the message on server
     */
    public final void setServerId(int message_id) {
        // Keys this row in the pending list that the fragment registers sendCallback for.
        this.serverId = message_id;
    }

    /**
     * Returns Id of the message on server.
     */
    public final int getServerId() {
        return this.serverId;
    }
}
