/*
 * Holds one chat message as an Entity subclass: its id, text, author user id, creation time,
 * numeric code and game id. Every field is set at construction, and only the game id can be
 * changed afterwards, through its setter. One constructor passes a primary key on to Entity, and
 * toString prints that key alongside the fields.
 */
package com.meldelix.wfframework.model;

import java.util.Date;

public final class ChatMessage extends Entity{

    private long id;
    private String message;
    private long userId;
    private Date createdAt;
    private int code;
    private long gameId;

    /**
     * Builds a message without a primary key, so Entity's no-argument constructor runs.
     */
    public ChatMessage(long id, String message, long userId,
                       Date createdAt, int code, long gameId) {
        super();
        this.id = id;
        this.message = message;
        this.userId = userId;
        this.createdAt = createdAt;
        this.code = code;
        this.gameId = gameId;
    }

    /**
     * Builds a message for a record that already has a primary key, and forwards pk to Entity.
     */
    public ChatMessage(int pk, long id, String message, long userId, Date createdAt,
                       int code, long gameId) {
        super(pk);
        this.id = id;
        this.message = message;
        this.userId = userId;
        this.createdAt = createdAt;
        this.code = code;
        this.gameId = gameId;
    }

    public final long getId() {
        return id;
    }

    public final String getMessage() {
        return message;
    }

    public final Date getCreatedAt() {
        return createdAt;
    }

    public final int getCode() {
        return code;
    }

    public final long getUserId() {
        return userId;
    }

    public final long getGameId() {
        return gameId;
    }

    public final void setGameId(long gameId) {
        this.gameId = gameId;
    }

    /**
     * Produces a multi-line dump with one "Label = value" line per field, reading the primary key
     * through Entity's getter.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CHAT MESSAGE\n");
        sb.append("PK = ").append( this.getPrimaryKey() ).append("\n");
        sb.append("ID = ").append(this.id).append("\n");
        sb.append("Created At = ").append(this.createdAt).append("\n");
        sb.append("Message = ").append(this.message).append("\n");
        sb.append("Code = ").append(this.code).append("\n");
        sb.append("User Id = ").append(this.userId).append("\n");
        sb.append("Game Id = ").append(this.gameId).append("\n");
        return sb.toString();
    }
}
