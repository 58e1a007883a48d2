/*
 * Stores each player's rack for a game as one tile_racks row holding game_id, user_id and seven
 * integer piece columns. rackValues writes slots 0 to 6 into piece_id_1 to piece_id_7 and readRack
 * reads them back in the same order into the TileRack constructor, storing each slot value as is.
 * findByGameAndUser fetches one rack by bound ids, save writes an existing rack back by its
 * primary key, and createTable builds the schema.
 */
package com.meldelix.words_intl.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.wfframework.db.tables.BaseTable;
import com.meldelix.wfframework.model.Entity;
import com.meldelix.words_intl.data.DatabaseColumns;
import com.meldelix.words_intl.data2.TileRack;

public final class TileRackCache extends BaseTable {

	@Override
	protected ContentValues toContentValues(Entity e) {
		// Any entity passed in must be a TileRack, or the cast throws ClassCastException.
		TileRack r = (TileRack) e;
		return rackValues(r);
	}
	
	@Override
	protected Entity fromCursor(Cursor c) {
		return readRack(c);
	}

	public void createTable() {
		getDatabase().createTable("tile_racks");
		getDatabase().addColumnWithType("game_id", "tile_racks", 7, false);
		getDatabase().addColumnWithType("user_id", "tile_racks", 7, false);
		getDatabase().addColumnWithType("piece_id_1", "tile_racks", 1, false);
		getDatabase().addColumnWithType("piece_id_2", "tile_racks", 1, false);
		getDatabase().addColumnWithType("piece_id_3", "tile_racks", 1, false);
		getDatabase().addColumnWithType("piece_id_4", "tile_racks", 1, false);
		getDatabase().addColumnWithType("piece_id_5", "tile_racks", 1, false);
		getDatabase().addColumnWithType("piece_id_6", "tile_racks", 1, false);
		getDatabase().addColumnWithType("piece_id_7", "tile_racks", 1, false);
		// The unique index is given game_id and user_id, the same pair findByGameAndUser looks
		// rows up by.
		getDatabase().addUniqueIndex("game_id", "user_id", "tile_racks", true);
	}

	private static TileRack readRack(Cursor c) {
		int pk = BaseTable.getIntColumn(c, "pk");
		long gameId = BaseTable.getLongColumn(c, "game_id");
		long userId = BaseTable.getLongColumn(c, "user_id");
		// Slot numbers are zero based while column names start at 1, so slot0 comes from
		// piece_id_1 and slot6 from piece_id_7.
		int slot0 = BaseTable.getIntColumn(c, "piece_id_1");
		int slot1 = BaseTable.getIntColumn(c, "piece_id_2");
		int slot2 = BaseTable.getIntColumn(c, "piece_id_3");
		int slot3 = BaseTable.getIntColumn(c, "piece_id_4");
		int slot4 = BaseTable.getIntColumn(c, "piece_id_5");
		int slot5 = BaseTable.getIntColumn(c, "piece_id_6");
		int slot6 = BaseTable.getIntColumn(c, "piece_id_7");
		// The constructor takes the seven slots positionally, so reordering these arguments would
		// swap tiles between rack positions.
		return new TileRack(pk, gameId, userId, slot0, slot1, slot2, slot3, slot4, slot5, slot6);
	}
	
	private static ContentValues rackValues(TileRack r) {
		ContentValues values = new ContentValues();
		values.put("game_id", r.getGameId());
		values.put("user_id", r.getUserId());
		values.put("piece_id_1", r.getSlot0());
		values.put("piece_id_2", r.getSlot1());
		values.put("piece_id_3", r.getSlot2());
		values.put("piece_id_4", r.getSlot3());
		values.put("piece_id_5", r.getSlot4());
		values.put("piece_id_6", r.getSlot5());
		values.put("piece_id_7", r.getSlot6());
		return values;
	}

	@Override
	protected String getTableName() {
		return "tile_racks";
	}

	@Override
	protected String[] getColumns() {
		return DatabaseColumns.PIECE_COLUMNS;
	}

	@Override
	protected String getPrimaryKeyColumn() {
		return null;
	}

	public TileRack findByGameAndUser(long gameId, long userId) {
		String select = getDatabase().buildSelectQuery("tile_racks", DatabaseColumns.PIECE_COLUMNS);
		String where = " WHERE game_id=? AND user_id=?";
		// The ids are bound as strings; no row gives null and only the first matching row is read.
		Cursor c = getDatabase().getCursor(select+where, new String[]{gameId+"",userId+""});
		if(!c.moveToFirst()) {
			c.close();
			return null;
		}
		TileRack object = readRack(c);
		c.close();
		return object;
	}

	/**
	 * Updates the rack.
	 * 
	 * @param rack the rack to update
	 */
	public void save(TileRack rack) {
		// Only updates the row matching the rack's primary key and inserts nothing; the key comes
		// from the pk column read by readRack.
		getDatabase().updateRow("tile_racks", rack.getPrimaryKey(), rackValues(rack));
	}
}
