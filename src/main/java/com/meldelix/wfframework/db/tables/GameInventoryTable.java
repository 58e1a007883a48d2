package com.meldelix.wfframework.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.data.ColumnNames;
import com.meldelix.wfframework.model.GameProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inventory table handler - if you want fields returned, you'll need to go down the list updating them.
 */
public final class GameInventoryTable extends BaseTable<GameProduct>  {

    /**
     * Passing this as userId makes findItems filter by game only.
     */
    private static long ANY_USER = Long.MAX_VALUE;

    // cache of event products per game
    private Map<Long, List<GameProduct>> cache = new HashMap<Long, List<GameProduct>>();

    @Override
    protected final ContentValues toContentValues(GameProduct eventItem) {
        ContentValues values = new ContentValues();

        values.put("inventory_key", eventItem.getInventoryKey());
        values.put("game_id", eventItem.getGameId());
        values.put("user_id", eventItem.getUserId());
        values.put("type", eventItem.getType());
        values.put("platform", eventItem.getPlatform());

        return values;
    }

    @Override
    protected final GameProduct fromCursor(Cursor crs) {

        int pk = getIntColumn(crs, "pk");
        String key = getStringColumn(crs, "inventory_key");
        long gameId = getLongColumn(crs, "game_id");
        long userId = getLongColumn(crs, "user_id");
        String type = getStringColumn(crs, "type");
        String platform = getStringColumn(crs, "platform");

        return new GameProduct(pk, key, gameId, userId, type, platform);
    }

    public final void createTable() {
        getDatabase().createTable("game_inventory");
        getDatabase().addColumnWithType("inventory_key", "game_inventory", 5, true);
        getDatabase().addColumnWithType("game_id", "game_inventory", 7, true);
        getDatabase().addColumnWithType("user_id", "game_inventory", 7, true);
        getDatabase().addColumnWithType("type", "game_inventory", 5, true);
        getDatabase().addColumnWithType("platform", "game_inventory", 5, true);
    }

    @Override
    protected final String getTableName() {
        return "game_inventory";
    }

    @Override
    protected final String[] getColumns() {
        return ColumnNames.inventoryEventColumns;
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return null;
    }

    /**
     * A null list or a negative gameId is ignored. The cache is set synchronously, so findItems
     * sees the new list at once, before the background delete-then-insert finishes. The list is
     * kept by reference, both in the cache and in the Runnable.
     */
    public final void saveItems(final List<GameProduct> eventProducts, final long gameId) {
        if (eventProducts == null || gameId < 0) {
            return;
        }

        // add to the cache
        cache.clear();
        cache.put(gameId, eventProducts);

        // save in background thread
        ServiceLocator.getConfigStore().runInTransaction(new Runnable() {
            @Override
            public void run() {
                // TODO: delete and save within a transaction or properly diff the events to make sure we don't lose any data if there's a crash
                StringBuilder sql = new StringBuilder();
                sql.append("DELETE FROM ").append(getTableName());
                sql.append(" WHERE game_id = ?");
                getDatabase().executeSqlStatementWithArgs(sql.toString(), new String[] { Long.toString(gameId) });

                // insert current list of event products
                for (GameProduct item : eventProducts) {
                    insert(item);
                }
            }
        });
    }
    
    /**
     * A cache hit is used for ANY_USER, for an empty list, or when the first item's user matches.
     * This assumes one user per cached list. Otherwise the database is queried; only game-wide
     * (ANY_USER) results overwrite the cache entry for the game.
     */
    public final List<GameProduct> findItems(long gameId, long userId) {
        List<GameProduct> items;

        //return from cache if we have it there (first search by gameId)
        if (cache.containsKey(gameId)) {
            items = cache.get(gameId);

            // first check if userId is our magic number.
            // then check if we have any items in the list 
            // if either condition is true then we can skip checking by userId
            if (userId == ANY_USER || items == null || items.size() <= 0 || items.get(0).getUserId() == userId) {
                return items;
            }
        }

        Cursor sCursor = null;

        String selection = null;
        String selectArgs[] = null;

        // first check if userId is our magic number
        // then cursor will try to only return the game id which is what we want
        if (userId == ANY_USER) {
            selection = String.format("%s = ?", "game_id");
            selectArgs = new String[] { Long.toString(gameId) };
        }
        // else we want both game id & userid from the cursor
        else {
            selection = String.format("%s = ? AND %s = ?", "game_id", "user_id");
            selectArgs = new String[] { Long.toString(gameId), Long.toString(userId) };
        }

        sCursor = getDatabase().getCursorWithWhereClause("game_inventory", ColumnNames.inventoryEventColumns,
                selection, selectArgs);

        if (!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
            // Empty game-wide results are cached too, so repeat lookups skip the query.
            items = new ArrayList<GameProduct>(0);
            if (userId == ANY_USER) {
                cache.put(gameId, items);
            }
        } else {
            items = this.readList(sCursor);
            sCursor.close();

            //add the retrieved items
            if (userId == ANY_USER) {
                cache.put(gameId, items);
            }
        }

        return items;
    }


    @Override
    public final void onUpgrade(int oldVer, int newVer) {
        super.onUpgrade(oldVer, newVer);
        // create for version 110
        if (oldVer < 110) {
            createTable();
        }
    }
}
