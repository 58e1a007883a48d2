/*
 * Holds one immutable inventory record: which product key a user owns in which game, with its type
 * and platform; the primary key comes from the Entity base class.
 */
package com.meldelix.wfframework.model;

/**
 * One product owned in a game, a row of the game_inventory table.
 */
public final class GameProduct extends Entity {
    private final String inventoryKey;
    private final long gameId;
    private final long userId;
    private final String type;
    private final String platform;

    public GameProduct(String inventoryKey, long gameId, long userId, String type, String platform) {
        this.inventoryKey = inventoryKey;
        this.gameId = gameId;
        this.userId = userId;
        this.type = type;
        this.platform = platform;
    }

    /**
     * Used when the primary key is already known: the fields are set first, then the key through
     * the inherited setter; the five-argument form does not set it.
     */
    public GameProduct(int primaryKey, String inventoryKey, long gameId, long userId, String type, String platform) {
        this(inventoryKey, gameId, userId, type, platform);
        setPrimaryKey(primaryKey);
    }

    public final String getInventoryKey() {
        return inventoryKey;
    }

    /** The product id is the inventory key. */
    public final String getProductId() {
        return inventoryKey;
    }

    public final long getGameId() {
        return gameId;
    }

    public final long getUserId() {
        return userId;
    }

    public final String getType() {
        return type;
    }

    public final String getPlatform() {
        return platform;
    }
}
