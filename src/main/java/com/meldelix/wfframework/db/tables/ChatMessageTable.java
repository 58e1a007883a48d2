/*
 * Stores chat messages, mapping each ChatMessage to columns and back, and adds per-game queries,
 * read-state updates and server-id reconciliation. The code column carries read state: countUnread
 * counts rows with 0, while saveMessage and the mark-read methods write 1. Rows are addressed two
 * ways: by the local pk, used by saveMessage, markReadByIds, updateMessage and loadAll, and by
 * chat_message_id, the key column for findByKey and deleteByKey.
 */
package com.meldelix.wfframework.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.toybox.utils.DateUtils;
import com.meldelix.wfframework.data.ColumnNames;
import com.meldelix.wfframework.model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ChatMessageTable extends BaseTable<ChatMessage>  {

    @Override
    protected final ContentValues toContentValues(ChatMessage msg) {
        ContentValues values = new ContentValues();

        // chat_message_id holds the server id; loadAll treats 0 as not yet on the server, and
        // updateMessage later writes the real id.
        values.put("chat_message_id", msg.getId());
        values.put("message", escapeQuotes(msg.getMessage()));
        values.put("code", msg.getCode());
        values.put("created_at", DateUtils.formatDate(msg.getCreatedAt()));
        values.put("user_id", msg.getUserId());
        values.put("game_id", msg.getGameId());

        return values;
    }

    @Override
    protected final ChatMessage fromCursor(Cursor cursor) {

        // pk is the local row key that findByPk and the read-state updates use; toContentValues
        // never writes it.
        int pk = getIntColumn(cursor, "pk");
        long msgId = getLongColumn(cursor, "chat_message_id");
        String message = getStringColumn(cursor, "message");
        int code = getIntColumn(cursor, "code");
        Date createdAt = getDateColumn(cursor, "created_at");
        long userId = getLongColumn(cursor, "user_id");
        long gameId = getLongColumn(cursor, "game_id");

        return new ChatMessage(pk, msgId, message, userId, createdAt, code, gameId);
    }

    public final void createTable() {
        getDatabase().createTable("chat_messages");
        getDatabase().addColumnWithType("chat_message_id", "chat_messages", 7, true);
        getDatabase().addColumnWithType("message", "chat_messages", 5, false);
        getDatabase().addColumnWithType("code", "chat_messages", 1, false);
        getDatabase().addColumnWithType("created_at", "chat_messages", 4, false);
        getDatabase().addColumnWithType("user_id", "chat_messages", 7, false);
        getDatabase().addColumnWithType("game_id", "chat_messages", 7, true);

    }

    @Override
    protected final String getTableName() {
        return "chat_messages";
    }

    @Override
    protected final String[] getColumns() {
        return ColumnNames.chatMessageColumns;
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return "chat_message_id";
    }

    /**
     * Inserts first so the entity carries its new local pk, then, when read is true, sets code to
     * 1 on that row. With pk 12 the follow-up runs UPDATE chat_messages SET code = 1 WHERE pk =
     * 12.
     */
    public final void saveMessage(ChatMessage chatMessage, boolean read) {
        insert(chatMessage);
        if (read) {
            int pk = chatMessage.getPrimaryKey();
            StringBuilder builder = new StringBuilder();
            builder.append("UPDATE chat_messages SET ");
            builder.append("code = 1 WHERE pk");
            builder.append(" = ").append(pk);

            getDatabase().executeSqlStatement(builder.toString());
        }
    }

    /**
     * Returns the game's messages oldest first by created_at, or an empty list when there are
     * none.
     */
    public final List<ChatMessage> findByGameId(long gameId) {
        Cursor sCursor = getDatabase().getRowByKeyOrdered("chat_messages", ColumnNames.chatMessageColumns,
                        "game_id", gameId, "created_at ASC");

        List<ChatMessage> list;
        if(!sCursor.moveToFirst()) {
            sCursor.close();
            list = new ArrayList<ChatMessage>();
        } else {
            list = this.readList(sCursor);
            sCursor.close();
        }
        return list;
    }

    /**
     * Make all messages as read.
     * @param msgIds - unread messages
     */
    public final void markReadByIds(List<Integer> msgIds) {
        // Returns early so no statement with an empty IN () list is run.
        if (msgIds.size() == 0) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE chat_messages SET ");
        // For pks [3, 7] the finished statement is UPDATE chat_messages SET code = 1 WHERE pk IN
        // (3,7).
        builder.append("code = 1 WHERE pk");
        builder.append(" IN (");

        boolean first = true;
        for (Integer msgId : msgIds) {
            if (!first) {
                builder.append(",");
            }
            first = false;
            builder.append(msgId);
        }

        builder.append(")");
        getDatabase().executeSqlStatement(builder.toString());
    }

    /**
     * Returns the count of unread messages for a particular game.
     * @param gameId - The game id to search messages for.
     */
    public final int countUnread(long gameId) {
        StringBuilder sql = new StringBuilder();
        // The aggregate yields a single row, holding 0 when the game has no unread messages.
        sql.append("SELECT COUNT(chat_message_id) AS numUnread FROM chat_messages");
        sql.append(" WHERE game_id = ").append(gameId).append(" AND ");
        sql.append("code = 0");

        Cursor sCursor = getDatabase().getCursor(sql.toString(), null);
        int numUnread;
        if (!sCursor.moveToFirst()) {
            // no messages found for this game
            sCursor.close();
            numUnread = 0;
        } else {
            numUnread = getIntColumn(sCursor, "numUnread");
            sCursor.close();
        }

        return numUnread;
    }

    /**
     * Make all incoming messages as read.
     * @param userId - id of the user the messages were sent from
     */
    public final void markReadByUser(long userId) {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE chat_messages SET ");
        // Matches on user_id alone, so messages from that user in every game are marked read.
        builder.append("code = 1 WHERE user_id");
        builder.append(" = ").append(userId);

        getDatabase().executeSqlStatement(builder.toString());
    }

    /**
     * Update chat text and server id, given the local pk
     * @param pk the local row to update
     * @param serverId the latest server id
     * @param newMessage the new message text
     */
    public final void updateMessage(long pk, long serverId, String newMessage) {
        // Writes the server id and new text onto the row found by local pk. Once chat_message_id
        // is nonzero, loadAll no longer picks up the row.
        ContentValues values = new ContentValues();

        values.put("chat_message_id", serverId);
        values.put("message", newMessage);

        getDatabase().updateRow("chat_messages", pk, values);
    }

    public final void loadAll(List<ChatMessage> chats) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM chat_messages WHERE ");
        // Picks rows whose server id is still 0.
        sql.append("chat_message_id = ").append(0);

        Cursor sCursor = getDatabase().getCursor(sql.toString(), null);
        if (!sCursor.moveToFirst()) {
            // no messages without a server id
            sCursor.close();
            return;
        }

        // Each matching row is re-read through findByPk, one extra query per row, and appended to
        // the caller's list without clearing it first.
        while (!sCursor.isAfterLast()) {
            ChatMessage msg = this.findByPk(sCursor.getInt(sCursor.getColumnIndex("pk")));
            if (msg != null) {
                chats.add(msg);
            }

            sCursor.moveToNext();
        }

        sCursor.close();
    }
}
