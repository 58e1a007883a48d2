/*
 * Carries one tile's kind, value, slot and letter, and rebuilds it from the 32-bit layout that
 * TurnRecord.packTileAt writes.
 */
package com.meldelix.words_intl.data2;

public final class PackedTile {
	public int kind;
	public int slot;
	public int value;
	public String letter;
	
	public PackedTile(int theKind, int theValue, int theSlot, String theLetter)
	{
		kind = theKind;
		value = theValue;
		slot = theSlot;
		letter = theLetter;
	}
	
	/**
	 * Reads the low four bytes as letter, slot, value and kind, lowest first. Any negative input,
	 * such as the -1 invalid marker, yields null, and a zero letter byte yields a null letter.
	 */
	public static PackedTile unpack(long packed) {
		PackedTile tile = null;
		
		if (packed >= 0) {
			int letter = (int)(packed & 0xff);
			int slot = (int)((packed >> 8) & 0xff);
			int value = (int)((packed >> 16) & 0xff);
			int kind = (int)((packed >> 24) & 0xff);
			
			String txt = null;
			if (letter > 0) txt = String.valueOf((char)letter);
			tile = new PackedTile(kind, value, slot, txt);
		}
		return tile;
	}
	
}
