package com.meldelix.words_intl.board;

import android.util.Log;

import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.WordsApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** Loads the tile types from the resources and indexes them by id and by letter */
public final class TileTypeList {

	/**
	 * Rebuilds every table and reinitializes LetterBag; it must run before any getter. A repeat
	 * call is logged but still proceeds.
	 */
	public static void initialize() {
		
		if (_tileTypes != null) {
			Log.e(TAG, "Try to re-initialize!");
		}
		
		_tileTypesByLetter = new HashMap <String, Tile> ();
		_blankTileType = null;

		List<com.meldelix.words_intl.board.Tile> tiles = new ArrayList<com.meldelix.words_intl.board.Tile>();

		String[] tileTypesStrings = WordsApplication.getInstance().getResources().getStringArray(R.array.wwf_tiles_list);
		
		// Sized by entry count, so an explicit typeId must be below the number of entries.
		_tileTypes = new Tile[tileTypesStrings.length];
		
		Pattern pattern = Pattern.compile(";");
		
		for (int idx=0; idx<tileTypesStrings.length; ++idx) {
			final String[] s = pattern.split(tileTypesStrings[idx]); 

			if (s.length < 3 || s.length > 4) {
				throw new RuntimeException("String " + tileTypesStrings[idx] + " has wrong number of fields");	
			}

			int typeId, numTiles;
			
			if (s.length < 4) {
				// three fields: letter;value;numTiles
				typeId = idx;
			} else {
				// four fields: typeId;letter;value;numTiles
				typeId = Integer.parseInt(s[0]);
			}
			
			String letter = s[s.length < 4 ? 0 : 1];
			int value = Integer.parseInt(s[s.length < 4 ? 1 : 2]);
			numTiles = Integer.parseInt(s[s.length < 4 ? 2 : 3]);

			// Ids and values are cast to byte, so they must fit in -128..127 or they wrap.
			final Tile tt = new Tile((byte)typeId, letter, (byte)value);
			
			if (_tileTypes[typeId] != null) {
				throw new RuntimeException("Tiles " +  _tileTypes [typeId] +  " and " +  tt + " both have the same letter id " + typeId);
			}
			
			_tileTypes[typeId] = tt;
			
			// At most one blank type is allowed; it is never indexed by letter.
			if (tt.isSpace()) { 
				if (_blankTileType != null) { 
					throw new RuntimeException("Tiles " +  _tileTypes [typeId] +  " and " +  tt + " both are Blank tiles");
				}
				_blankTileType = tt;
				
				
			} else {
				if (_tileTypesByLetter.containsKey(letter)) {
					throw new RuntimeException("Tiles " +  _tileTypes [typeId] +  " and " +  tt + " both have the same letter " + letter);
				}
				
				_tileTypesByLetter.put(letter, tt);
			}

			
			for (int i = 0; i < numTiles; i++) {
				// Tile ids run consecutively across all types. Example: counts 2 then 3 give ids
				// 0,1 and 2,3,4.
				tiles.add(new com.meldelix.words_intl.board.Tile(tiles.size(), tt));
			}

		}

		// A malformed count string also ends up wrapped as the integrity RuntimeException.
		try {
			//Ensure data matches the expected counts
			int expectedTileTypeCount = Integer.parseInt(WordsApplication.getInstance().getString(R.string.wwf_tile_type_count));
			int expectedTileCount = Integer.parseInt(WordsApplication.getInstance().getString(R.string.wwf_tile_count));

			if (expectedTileTypeCount != _tileTypes.length) {
				throw new Exception(String.format("Number of tile types for %s: should be %d, found %d",
						WFApplication.getInstance().getCurrentLanguage().getLocale().toString(),
						expectedTileTypeCount, _tileTypes.length));
			}
			if (expectedTileCount != tiles.size()) {
				throw new Exception(String.format("Number of tiles in letter bag for %s: should be %d, found %d",
						WFApplication.getInstance().getCurrentLanguage().getLocale().toString(),
						expectedTileCount, tiles.size()));
			}
		} catch (Exception ee) {
			throw new RuntimeException("Tile data integrity check failed", ee);

		}

		// LetterBag is only initialized once both count checks pass.
		LetterBag.initialize(tiles);
	}
	
	public static int getTileTypeCount(){
		return _tileTypes.length;
	}
	
	/** @return the tile type with the given id */
	public static Tile getTileType(int typeId) {
		return _tileTypes[typeId];
	}
	
	/** @return the tile type with the given letter */
	public static Tile getTileTypeForLetter(char letter) {
		// Keys are stored as read, so lookups match only if the resource letters are upper case
		// for the locale.
		Tile tileType = _tileTypesByLetter.get(LocaleUtils.toUpperCaseForLocale(String.valueOf(letter)));
				
		if (tileType == null) {
			Log.e(TAG, "Tile not found for letter '" + letter + "'");
			
			// An unknown letter returns Tile.BLANK instead of null.
			tileType = Tile.BLANK;
		}

		return tileType;
	}
	
	/** Checks if the tile with this type id is a blank tile type.
	 * 
	 * @param typeId id of the tile type
	 * @return true if the tile type is a blank tile type */
	public static boolean isBlankType(int typeId) {
		// typeId must refer to a loaded slot, or this fails.
		return _tileTypes[typeId].isSpace();
	}
	
	/** @return the blank tile type, or null if none was loaded */
	@Deprecated
	public static Tile getBlankTileType() {
		return _blankTileType;
	}
	
	private static final String TAG = "TileTypeList";
	
	private static Tile[] _tileTypes;	
	private static Map<String, Tile> _tileTypesByLetter;
	private static Tile _blankTileType;
}
