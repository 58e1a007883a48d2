/*
 * Stores named item counts in the "inventory" table and keeps an in-memory map of them keyed by
 * name. findAll fills the map from the table on its first call and serves later calls from the
 * map. cacheItems replaces both the map and the table contents with a given list. findByKey reads
 * only the map, so it returns null until findAll or cacheItems has run.
 */
package com.meldelix.wfframework.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.data.ColumnNames;
import com.meldelix.wfframework.model.Entity;
import com.meldelix.wfframework.model.NamedCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InventoryTable extends BaseTable {
    /**
     * Created lazily and keyed by item name; a later item with the same name replaces the earlier
     * one.
     */
    private Map<String,NamedCount> itemCache;

    @Override
    protected final String[] getColumns()
    {
        return ColumnNames.inventoryColumns;
    }

    @Override
    protected final String getTableName()
    {
        return "inventory";
    }

    @Override
    protected final ContentValues toContentValues(final Entity entity)
    {

        NamedCount inventoryItem = (NamedCount)entity;

        // Only the name and count are written; the pk is not part of the row values.
        ContentValues values = new ContentValues();
        values.put("inventory_key", inventoryItem.getName());
        values.put("count", inventoryItem.getCount());

        return values;
    }

    @Override
    protected final Entity fromCursor(final Cursor cursor)
    {

        int pk = BaseTable.getIntColumn(cursor, "pk");
        String inventoryKey = BaseTable.getStringColumn(cursor, "inventory_key");
        int count = BaseTable.getIntColumn(cursor,"count");
        NamedCount inventoryItem = new NamedCount(pk, inventoryKey, count);

        return inventoryItem;
    }

    @Override
    protected final String getPrimaryKeyColumn()
    {
        return null;
    }

    public final void createTable() {
        getDatabase().createTable( getTableName() );
        getDatabase().addColumnWithType("inventory_key",getTableName(), 5, true );
        getDatabase().addColumnWithType("count",getTableName(), 7, false );
    }

    /**
     * A null list is ignored and leaves both the cache and the table as they were; an empty list
     * clears the cache and empties the table.
     */
    public final void cacheItems(final List<NamedCount> inventoryItems){
        if(inventoryItems != null) {

            if(itemCache == null) {
                itemCache = new HashMap<String, NamedCount>();
            }
            else {
                itemCache.clear();
            }

            // With items ("gold", 5) then ("gold", 7), the map keeps the count 7, while both rows
            // are still inserted below.
            for(NamedCount item : inventoryItems){
                itemCache.put(item.getName(),item);
            }

             ServiceLocator.getConfigStore().runInTransaction(new Runnable() {
                 @Override
                 public final void run()
                 {

                     // Deleting first and then inserting inside one transaction replaces the whole
                     // table with the given list.
                     deleteAll();

                         final List<NamedCount> inventoryItemsCopy =
                             new ArrayList<NamedCount>(inventoryItems.size());

                         // Cloning the entities
                         for (final NamedCount entry : inventoryItems)
                         {
                             // Copies are built from name and count only, so the inserted rows
                             // carry no pk from the incoming items.
                             inventoryItemsCopy.add(new NamedCount(entry.getName(), entry.getCount()));
                         }

                         // Processing the entities
                         for (final NamedCount event : inventoryItemsCopy)
                         {
                             insert(event);
                         }
                 }
             });
        }
    }

    /**
     * Looks only at the map, never at the table.
     */
    public final NamedCount findByKey(String key)
    {
        if (itemCache != null && itemCache.containsKey(key)){
            return itemCache.get(key);
        }else{
            return null;
        }
    }

    @Override
    public final void onUpgrade(final int oldVersion, final int newVersion)
    {
        super.onUpgrade(oldVersion,newVersion);

        if(oldVersion < 110) {
            createTable();
        }

        super.findAll();
    }

    @Override
    public final List<NamedCount> findAll() {

        List<NamedCount> items;

        // The map is created before loading, so this branch runs once. If the load returns null,
        // cacheItems skips it and this call returns null, while later calls return an empty list.
        if(itemCache == null) {
            this.itemCache = new HashMap<String, NamedCount>();
            List<NamedCount> allItems = super.findAll();

            cacheItems(allItems);

            items = allItems;

        } else {
            items = new ArrayList<NamedCount>(itemCache.values());
        }

        return items;
    }
}
