package com.meldelix.wfframework.model;

import java.util.List;
import java.util.Map;

/**
 * User data: progress, inventory and locale.
 * 
 */
public final class UserData {
    /**
     * Total user XP.
     */
    private long xp;

    /**
     * Current level.
     */
    private long level;

    /**
     * Current coin count.
     */
    private long coin;
       
    /**
     * Inventory of items.
     */
    private List<NamedCount> inventory;

    /**
     * attribute key value pairs
     */
    private Map<String, String>  extendedData;
    
    /**
     * Extra data
     */
    private Map<String, String>  extraData;

    /**
     * User's locale.
     */
    private String locale;

    /**
     * Creates new <code>UserData</code> instance.
     * 
     * @param points Current points
     * @param level Current level
     * @param locale User's locale
     */
    public UserData(
        long points,
        long level,
        long coin,
        List<NamedCount> inventory,
        Map<String, String> extendedData,
        Map<String, String> extraData,
        String locale)
    {
        // The points argument becomes xp.
        this.xp = points;
        this.level = level;
        this.coin = coin;
        // The list and maps are kept by reference, not copied. Later changes by the caller show
        // through the getters, and null stays null.
        this.inventory = inventory;
        this.extendedData = extendedData;
        this.extraData = extraData;
        this.locale = locale;
    }
    
    /**
     * Returns the XP value.
     */
    public final long getXp() {
        return this.xp;
    }

    /**
     * Returns the level value.
     */
    public final long getLevel() {
        return this.level;
    }

    public final long getCoin() {
        return this.coin;
    }

    public final List<NamedCount> getInventory() {
        return this.inventory;
    }

    public final Map<String, String> getExtendedData() {
        return this.extendedData;
    }
    
    public final Map<String, String> getExtraData() {
        return this.extraData;
    }

    /**
     * Returns the locale value.
     */
    public final String getLocale() {
        return this.locale;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        StringBuilder s = new StringBuilder();

        s.append("USER DATA\n");
        s.append("XP = ").append(this.xp).append('\n');
        s.append("LEVEL = ").append(this.level).append('\n');
        s.append("LOCALE = ").append(this.locale).append('\n');
        s.append("COIN = ").append(this.coin).append('\n');
        s.append("INVENTORY = ").append(this.inventory).append('\n');
        s.append("EXTENDED DATA = ").append(this.extendedData).append('\n');

        return s.toString();
    }
}
