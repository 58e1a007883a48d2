package com.meldelix.wfframework.data;

/**
 * ColumnNames Interface
 */
public interface ColumnNames {

                /**************************************   Columns *****************************************/
					
                // User columns		
                static String[] userColumns = {"pk",			// 0
                                                "user_id",		// 1
                                                "name",			// 2
                                                "email_address",	// 3
                                                "phone_number",	// 4
                                                "created_at",	// 5
                                                "last_signed_eula_date",	// 6
												"encoded_authentication",	// 7
												"custom_data",	// 8
                                                "user_xp",		// 9
                                                "user_level",	// 10
                                                "user_coin",	// 11
                                                "extended_user_data",	// 12
                                                "recent_opponents", // 13
                                                "last_sync_game_date",	// 14
                                                "last_sync_chat_message_id", //15
                                                "last_sync_move_id",	// 16
                                                "last_game_active_date", // 17
                                                "facebook_id",	// 18
                                                "facebook_name",	// 19
                                                "facebook_feed", // 20
                                                "facebook_invite_feed", // 21
														  "facebook_is_new", // 22
                                                "trait", // 23
														  "trait_ztrack",	// 24
                                                "twitter_invite_text",	// 25
                                                "twitter_invite_brag",// 26
                                                "twitter_brag_text",// 27 
												"twitter_brag_link",// 28
												"custom_server_dialog", // 29
                                                "word_game_active_game_count", //30
                                                "find_someone_new_enabled",// 31
                                                "leaderboards_show_me_in_global_enabled",	//32
														  "reactivation_date"};		// 33	
                
                // Chat message
                static String[] chatMessageColumns = {
                											"pk", 					// 0
                                                            "chat_message_id",		// 1
                                                            "message",				// 2
                                                            "code",					// 3	
                                                            "created_at",			// 4	
                                                            "user_id",				// 5	
                                                            "game_id"};		// 6

                // Move
                static String[] moveColumns = {
                                                    "pk",					// 0
                                                    "move_id",				// 1	
                                                    "x1",					// 2	
                                                    "x2",					// 3
                                                    "y1",					// 4		
                                                    "y2",					// 5
                                                    "promoted",				// 6
                                                    "game_id",				// 7
                                                    "createdAt",			// 8
                                                    "user_id",				// 9
                                                    "move_index",			// 10
                                                    "move_text",			// 11
                                                    "board_checksum",		// 12
                                                    "custom_properties" };	// 13

                // Game
                static String[] gameColumns = { 
                                                "pk" ,						// 0
                                                "game_id",						// 1
                                                "opponent_id",					// 2
                                                "created_by_user_id",			// 3
                                                "created_at",					// 4
                                                "updated_at",					// 5
                                                "display_state",				// 6
                                                "opponent_name",				// 7
                                                "opponent_fb_uid",				// 8
													 "opponent_fb_name",			// 9
                                                "opponent_trait",				// 10
													 "opponent_trait_ztrack",	// 11
                                                "was_match_making",				// 12
                                                "random_seed",					// 13
                                                "unread_message_count",			// 14
                                                "display_string",				// 15
														  "accepted_invite",              // 16
														  "game_data",							  // 17
														  "game_lang",

														  "custom_data" };
	
		
	// Inventory
	static String[] inventoryColumns = { 
		"pk",				// 0
		"inventory_key",	// 1
		"count"				// 2
	};

	// Inventory events
	static String[] inventoryEventColumns = { 
		"pk",				// 0
		"inventory_key",	// 1
		"game_id",			// 2
		"user_id",			// 3
		"type",				// 4
		"platform"			// 5
	};

        // Leaderboard
        String[] leaderboardColumns = { 	"pk",
        									"board_name",
        									"gwf_id",
        									"global_rank",
        									"social_rank",
        									"score",
        									"custom_data"};
}
