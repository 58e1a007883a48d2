package com.meldelix.words_intl;

/**
 * The Rentavik ad placements of the games list and the game board, one pair per store build. Each
 * gives the publisher key and the zone (game) id that RentavikAdConfig is built with; the values
 * are placeholders to be replaced with the ones issued for the build.
 */
public enum GameActivityIds
{
    GameListActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_GAMELIST_ZONE_ID"),
    AmazonGameListActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_AMAZON_GAMELIST_ZONE_ID"),
    VCastStoreGameListActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_VCAST_GAMELIST_ZONE_ID"),
    TMobilePreloadGameListActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_TMOBILE_PRELOAD_GAMELIST_ZONE_ID"),
    TMobileStoreGameListActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_TMOBILE_STORE_GAMELIST_ZONE_ID"),
    GameActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_GAME_ZONE_ID"),
    AmazonGameActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_AMAZON_GAME_ZONE_ID"),
    VCastStoreGameActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_VCAST_GAME_ZONE_ID"),
    TMobilePreloadGameActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_TMOBILE_PRELOAD_GAME_ZONE_ID"),
    TMobileStoreGameActivity("YOUR_RENTAVIK_PUBLISHER_ID", "YOUR_TMOBILE_STORE_GAME_ZONE_ID");

    private final String key;
    private final String gameId;

    private GameActivityIds(String key, String gameId)
    {
        this.key = key;
        this.gameId = gameId;
    }

    public final String getKey()
    {
        return key;
    }

    public final String getGameId()
    {
        return gameId;
    }
}
