/*
 * Records the tiles placed in one turn of a game by one user, as an Entity holding a list of
 * PackedTile. packTileAt turns a listed tile into a long in the byte layout that PackedTile.unpack
 * reads back.
 */
package com.meldelix.words_intl.data2;

import com.meldelix.wfframework.model.Entity;

import java.util.ArrayList;
import java.util.List;

public final class TurnRecord extends Entity
{
    private long gameId;
    private long userId;
    
    private List<PackedTile> tiles;

    public TurnRecord(long theGameId, long theUserId)
    {
    	super();
    	gameId = theGameId;
    	userId = theUserId;
    	// Starts empty with room for seven tiles. The keyed constructor instead keeps the caller's
    	// list as given.
    	tiles = new ArrayList<PackedTile>(7);
    }
    public TurnRecord(int primaryKey, long theGameId, long theUserId, List<PackedTile> someTiles)
    {
    	super(primaryKey);
    	
    	gameId = theGameId;
    	userId = theUserId;
    	tiles = someTiles;
    }

    public long          getGameId()        { return gameId;   }
    public long          getUserId()        { return userId;   }
    public List<PackedTile> getTiles()  { return tiles; }
	
	public void setTiles(List<PackedTile> theTiles ) {
		tiles = theTiles;
	}

    /**
     * Places kind, value, slot and the letter's char code in bytes 3 down to 0 of the result. For
     * kind 1, value 3, slot 2 and letter A (65) the steps give 0x103, then 0x10302, then
     * 0x1030200, then 0x1030241, which unpack reads back as the same tile. A null letter leaves
     * byte 0 at zero. An index out of range or a null entry gives -1.
     */
    public long packTileAt(int i)
    {
    	final long INVALID_PACKED_TILE = -1;
    	long packedTile = INVALID_PACKED_TILE;
    	
    	// If the given index is out of bounds, return invalid packed tile.
    	if (i < 0 || i >= tiles.size()) {
    		return INVALID_PACKED_TILE;
    	}
    	
    	PackedTile tile = tiles.get(i);
    	if (tile == null) {
    		return INVALID_PACKED_TILE;
    	}
    		
    	if (tile != null) {
    		// One byte each: kind, value, slot, letter.
    		packedTile = 0;
    		packedTile = ((packedTile | tile.kind) << 8) | tile.value;
    		packedTile = (((packedTile << 8) | tile.slot) << 8);
    		if (tile.letter != null) {
    			packedTile = (packedTile | tile.letter.charAt(0));
    		}
    	}
    	return packedTile;
    }
}
