/*
 * Stores one TurnRecord per game and user in tile_placements, with each of its seven tiles packed
 * into an integer column. placementValues packs tiles 0 to 6 into piece_id_1 to piece_id_7 and
 * readPlacement unpacks them into a list in the same order, so the two must change together.
 * findByGameAndUser reads a record by bound game and user ids, and save writes an existing row
 * back by its primary key. createTable builds the schema and onUpgrade runs it for older versions.
 */
package com.meldelix.words_intl.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.wfframework.db.tables.BaseTable;
import com.meldelix.wfframework.model.Entity;
import com.meldelix.words_intl.data.DatabaseColumns;
import com.meldelix.words_intl.data2.PackedTile;
import com.meldelix.words_intl.data2.TurnRecord;

import java.util.ArrayList;
import java.util.List;

public final class TilePlacementCache extends BaseTable {

	@Override
	protected ContentValues toContentValues(Entity e) {
		// Any entity passed in must be a TurnRecord, or the cast throws ClassCastException.
		TurnRecord p = (TurnRecord) e;
		return placementValues(p);
	}
	
	@Override
	protected Entity fromCursor(Cursor c) {
		return readPlacement(c);
	}

	public void createTable() {
		getDatabase().createTable("tile_placements");
		getDatabase().addColumnWithType("game_id", "tile_placements", 7, false);
		getDatabase().addColumnWithType("user_id", "tile_placements", 7, false);
		getDatabase().addColumnWithType("piece_id_1", "tile_placements", 7, false);
		getDatabase().addColumnWithType("piece_id_2", "tile_placements", 7, false);
		getDatabase().addColumnWithType("piece_id_3", "tile_placements", 7, false);
		getDatabase().addColumnWithType("piece_id_4", "tile_placements", 7, false);
		getDatabase().addColumnWithType("piece_id_5", "tile_placements", 7, false);
		getDatabase().addColumnWithType("piece_id_6", "tile_placements", 7, false);
		getDatabase().addColumnWithType("piece_id_7", "tile_placements", 7, false);
		// The unique index is given game_id and user_id, the same pair findByGameAndUser looks
		// rows up by.
		getDatabase().addUniqueIndex("game_id", "user_id", "tile_placements", true);
	}

	private static TurnRecord readPlacement(Cursor c) {
		int pk = BaseTable.getIntColumn(c, "pk");
		long gameId = BaseTable.getLongColumn(c, "game_id");
		long userId = BaseTable.getLongColumn(c, "user_id");
		// List index i is filled from piece_id_(i+1), so index 0 comes from piece_id_1 and index 6
		// from piece_id_7, matching packTileAt in placementValues.
		List<PackedTile> pieces = new ArrayList<PackedTile>(7);
		pieces.add(PackedTile.unpack(BaseTable.getIntColumn(c, "piece_id_1")));
		pieces.add(PackedTile.unpack(BaseTable.getIntColumn(c, "piece_id_2")));
		pieces.add(PackedTile.unpack(BaseTable.getIntColumn(c, "piece_id_3")));
		pieces.add(PackedTile.unpack(BaseTable.getIntColumn(c, "piece_id_4")));
		pieces.add(PackedTile.unpack(BaseTable.getIntColumn(c, "piece_id_5")));
		pieces.add(PackedTile.unpack(BaseTable.getIntColumn(c, "piece_id_6")));
		pieces.add(PackedTile.unpack(BaseTable.getIntColumn(c, "piece_id_7")));
		return new TurnRecord(pk, gameId, userId, pieces);
	}
	
	private static ContentValues placementValues(TurnRecord p){
		ContentValues values = new ContentValues();
		values.put("game_id", p.getGameId());
		values.put("user_id", p.getUserId());
		// Tile positions are zero based while column names start at 1, so packTileAt(0) lands in
		// piece_id_1.
		values.put("piece_id_1", p.packTileAt(0));
		values.put("piece_id_2", p.packTileAt(1));
		values.put("piece_id_3", p.packTileAt(2));
		values.put("piece_id_4", p.packTileAt(3));
		values.put("piece_id_5", p.packTileAt(4));
		values.put("piece_id_6", p.packTileAt(5));
		values.put("piece_id_7", p.packTileAt(6));
		return values;
	}

	@Override
	protected String getTableName() {
		return "tile_placements";
	}

	@Override
	protected String[] getColumns() {
		return DatabaseColumns.PIECE_COLUMNS_ALT;
	}

	@Override
	protected String getPrimaryKeyColumn() {
		return null;
	}

	public TurnRecord findByGameAndUser(long gameId, long userId) {
		String select = getDatabase().buildSelectQuery("tile_placements", DatabaseColumns.PIECE_COLUMNS_ALT);
		String where = " WHERE game_id=? AND user_id=?";
		// The ids are bound as strings, so game 42 and user 7 become the args {"42", "7"}; no row
		// gives null and only the first matching row is read.
		Cursor c = getDatabase().getCursor(select+where, new String[]{gameId+"",userId+""});
		if(!c.moveToFirst()) {
			c.close();
			return null;
		}
		TurnRecord object = readPlacement(c);
		c.close();
		return object;
	}

	/**
	 * Updates the tile placement.
	 * 
	 * @param tilePlacementToUse the tile placement to update
	 */
	public void save(TurnRecord tilePlacementToUse) {
		// Only updates the row matching the record's primary key and inserts nothing; the key
		// comes from the pk column read by readPlacement.
		getDatabase().updateRow("tile_placements", tilePlacementToUse.getPrimaryKey(), placementValues(tilePlacementToUse));
	}

	@Override
    public void onUpgrade(int oldVersion, int newVersion) {
        super.onUpgrade(oldVersion, newVersion);

        // For example oldVersion 120 runs createTable after the base upgrade, while 130 or higher
        // leaves the table as it is.
        if (oldVersion < 130) {
            // rebuild the table when upgrading from before version 130
            createTable();
        }
    }
}
