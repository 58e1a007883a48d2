/*
 * Holds fixed column-name lists as string arrays, one array per table layout; every list begins
 * with the "pk" column, followed by ownership and game keys or opponent fields.
 */
package com.meldelix.words_intl.data;

public final class DatabaseColumns {

	// matchmaking columns
    public static final String[] MATCHMAKING_COLUMNS = new String[] {
            "pk", 
            "matchmaking_opponent_gwf_id", 
            "matchmaking_opponent_fb_id", 
            "matchmaking_opponent_fb_name", 
            "matchmaking_opponent_trait", 
            "matchmaking_opponent_trait_ztrack", 
            "matchmaking_opponent_source" };
	
    /**
     * Columns for a rack of up to seven pieces, keyed by user and game, with one column per piece
     * slot numbered 1 to 7.
     */
    public static final String[] PIECE_COLUMNS = new String[] { 
            "pk", 
            "user_id", 
            "game_id", 
            "piece_id_1", 
            "piece_id_2", 
            "piece_id_3", 
            "piece_id_4", 
            "piece_id_5", 
            "piece_id_6", 
            "piece_id_7"};
    
    /**
     * Lists the same names in the same order as PIECE_COLUMNS.
     */
    public static final String[] PIECE_COLUMNS_ALT = new String[] { 
            "pk", 
            "user_id", 
            "game_id", 
            "piece_id_1", 
            "piece_id_2", 
            "piece_id_3", 
            "piece_id_4", 
            "piece_id_5", 
            "piece_id_6", 
            "piece_id_7"};
            
}
