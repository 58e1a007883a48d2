/*
 * Declares the storage contract on top of DataService: saving, loading and inserting rack and turn
 * objects, plus access to shared preferences.
 */
package com.meldelix.words_intl.data;

import android.content.SharedPreferences;

import com.meldelix.wfframework.data.DataService;
import com.meldelix.words_intl.data2.TileRack;
import com.meldelix.words_intl.data2.TurnRecord;

public interface WordsDataStore extends DataService {
    
    // Cache methods
    TurnRecord saveRecord(TurnRecord record);
    TileRack saveGame(TileRack game);
    /**
     * Looks up a rack by the pair of parent game ID and user ID.
     */
    TileRack loadGame(long parentGameID, long userID);
    void putGame(TileRack game);
    void putRecord(TurnRecord record);

    // Global Settings methods
    SharedPreferences getPreferences();

}
