/*
 * Stores the seven slot values of one user's rack in one game as an Entity. A rack built from the
 * game and user ids alone starts with every slot at -1 until setSlots fills them. The keyed
 * constructor takes all seven values at once. getSlots and toString read the slots in order 0 to
 * 6.
 */
package com.meldelix.words_intl.data2;

import com.meldelix.wfframework.model.Entity;

public final class TileRack extends Entity {

    private long userId;
    private long gameId;

    /**
     * -1 is the starting value of every slot whenever no slot values are given.
     */
    private int  slot0 = -1;
    private int  slot1 = -1;
    private int  slot2 = -1;
    private int  slot3 = -1;
    private int  slot4 = -1;
    private int  slot5 = -1;
    private int  slot6 = -1;
   
    public TileRack( int primaryKey , long theGameId , long theUserId , int theSlot0 , int theSlot1 , int theSlot2 , int theSlot3 , int theSlot4 , int theSlot5  , int theSlot6) {
        super(primaryKey);
        userId = theUserId;
        gameId = theGameId;

        slot0 = theSlot0;
        slot1 = theSlot1;
        slot2 = theSlot2;
        slot3 = theSlot3;
        slot4 = theSlot4;
        slot5 = theSlot5;
        slot6 = theSlot6;

    }

    /**
     * Leaves all seven slots at -1 and passes no primary key to Entity. The game id comes before
     * the user id, as in the other constructor.
     */
    public TileRack( long theGameId, long theUserId )
    {
    	super();
    	userId = theUserId;
    	gameId = theGameId;	
    }
   /**
    * Replaces all seven slots together; no setter changes a single slot.
    */
   public void setSlots( int theSlot0 , int theSlot1 , int theSlot2 , int theSlot3 , int theSlot4 , int theSlot5  , int theSlot6)
    {
    	 slot0 = theSlot0;
         slot1 = theSlot1;
         slot2 = theSlot2;
         slot3 = theSlot3;
         slot4 = theSlot4;
         slot5 = theSlot5;
         slot6 = theSlot6;
    }
    
	public long getGameId() {
		return gameId;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public int getSlot0() {
		return slot0;
	}
	public int getSlot1() {
		return slot1;
	}
	public int getSlot2() {
		return slot2;
	}
	public int getSlot3() {
		return slot3;
	}
	public int getSlot4() {
		return slot4;
	}
	public int getSlot5() {
		return slot5;
	}
	public int getSlot6() {
		return slot6;
	}
	
	/**
	 * Builds a fresh array on each call, so writing into it does not change the rack.
	 */
	public int[] getSlots() {
		int[] res = new int[] {slot0, slot1, slot2, slot3, slot4, slot5, slot6};
		return res;
	}

	
    /**
     * Produces a multi-line dump with one labelled value per line, including the Entity primary
     * key.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("TILE RACK\n");
        sb.append("PK = ").append(getPrimaryKey()).append("\n");
        sb.append("User Id = ").append(userId).append("\n");
        sb.append("Game Id = ").append(gameId).append("\n");
        sb.append("Slot 0 = ").append(slot0).append("\n");
        sb.append("Slot 1 = ").append(slot1).append("\n");
        sb.append("Slot 2 = ").append(slot2).append("\n");
        sb.append("Slot 3 = ").append(slot3).append("\n");
        sb.append("Slot 4 = ").append(slot4).append("\n");
        sb.append("Slot 5 = ").append(slot5).append("\n");
        sb.append("Slot 6 = ").append(slot6).append("\n");
        return sb.toString();
    }
}
