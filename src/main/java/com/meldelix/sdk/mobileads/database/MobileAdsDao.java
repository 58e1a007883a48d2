/*
 * Stores and loads ad slots as Placement objects, together with their line items, creatives,
 * contents, impression times and reward claims, through one SQLiteDatabase transaction per
 * session. Callers must call open() first, which begins the transaction, then
 * markTransactionSuccessful() to keep the changes, then close(), which ends the transaction and
 * closes the helper. Reads build a nested graph: a slot query calls getLineItems, which for each
 * line item calls getImpressionTimes and getCreatives, which calls getContents. Insert methods
 * delete earlier rows for the same ids or names before inserting, cascading through the link
 * tables, while save methods update existing rows in place and rewrite impression times.
 */
package com.meldelix.sdk.mobileads.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.sdk.mobileads.model.Creative;
import com.meldelix.sdk.mobileads.model.Creative2;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.Placement;
import com.meldelix.sdk.mobileads.model.RewardClaim;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobileAdsDao {
    private static final String TAG;
    /**
     * Null until open() runs; every query method dereferences it.
     */
    private SQLiteDatabase database;
    private final SQLiteOpenHelper helper;

    static {
        TAG = MobileAdsDao.class.getSimpleName();
    }

    public MobileAdsDao(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(this.context);
    }

    private final Context context;

    /**
     * Begins a transaction on each call and returns this, so calls can be chained, e.g. new
     * MobileAdsDao(ctx).open().getAdSlots().
     */
    public final MobileAdsDao open() {
        this.database = this.helper.getWritableDatabase();
        this.database.beginTransaction();
        return this;
    }

    /**
     * Without this call before close(), endTransaction rolls back every write made since open().
     */
    public final void markTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    /**
     * Ends the transaction, committing only if markTransactionSuccessful ran, then closes the
     * helper's database; open() must have run first or database is null.
     */
    public final void close() {
        this.database.endTransaction();
        this.helper.close();
    }

    public final Placement getAdSlot(String str) {
        Cursor cursor = null;
        try {
            // name is the primary key, so the bound argument matches at most one row.
            cursor = this.database.query("ad_slots", new String[]{"*"}, String.format("%s = ?", new Object[]{"name"}),
                    new String[]{str}, null, null, null);
            // No slot by that name gives null rather than an empty Placement.
            if (cursor.getCount() == 0) {
                cursor.close();
                cursor = null;
                return null;
            }
            cursor.moveToLast();
            // Line items are loaded by the stored name column, through the join in getLineItems.
            Placement placement = new Placement(cursor, getLineItems(cursor.getString(cursor.getColumnIndex("name"))));
            cursor.close();
            // Clearing the reference stops the finally block from closing the cursor again.
            cursor = null;
            return placement;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final ArrayList<Placement> getAdSlots() {
        Cursor cursor = null;
        try {
            // All slots, in no stated order; an empty table returns an empty list.
            cursor = this.database.query("ad_slots", new String[]{"*"}, null, null, null, null, null);
            ArrayList<Placement> arrayList = new ArrayList();
            while (cursor.moveToNext()) {
                // Each slot row triggers its own line item query, then one query per line item and
                // per creative below it.
                arrayList.add(new Placement(cursor, getLineItems(cursor.getString(cursor.getColumnIndex("name")))));
            }
            ArrayList<Placement> arrayList2 = arrayList;
            return arrayList2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<Date> getImpressionTimes(int i) {
        List<Date> arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            // The id is formatted into the clause with %d, so no argument binding is needed; e.g.
            // id 7 gives "lineItemId = 7".
            cursor = this.database.query("line_item_impression_times", new String[]{"*"},
                    String.format("%s = %d", new Object[]{"lineItemId",
                            Integer.valueOf(i)}), null, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                while (cursor.moveToNext()) {
                    // Stored values are epoch milliseconds, turned back into Date objects; a line
                    // item with no rows gets an empty list.
                    arrayList.add(new Date(cursor.getLong(cursor.getColumnIndex("impression_time"))));
                }
            }
            cursor.close();
            cursor = null;
            return arrayList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ArrayList<LineItem> getLineItems(String str) {
        Cursor cursor = null;
        try {
            // For slot name "top" this runs "SELECT DISTINCT * FROM line_items INNER JOIN
            // ad_slots_line_items ON line_items.id = ad_slots_line_items.lineItemId WHERE
            // ad_slots_line_items.adSlotName = ?;" with "top" bound; DISTINCT collapses repeated
            // identical link rows.
            cursor = this.database.rawQuery(
                    buildJoinQuery("line_items", "ad_slots_line_items",
                            String.format("%s.%s = %s.%s",
                                    new Object[]{"line_items", "id", "ad_slots_line_items", "lineItemId"}),
                            String.format("%s.%s = ?",
                                    new Object[]{"ad_slots_line_items", "adSlotName"})),
                    new String[]{str});
            ArrayList<LineItem> arrayList = new ArrayList();
            while (cursor.moveToNext()) {
                // id comes from line_items, since the link table has no column of that name.
                int i = cursor.getInt(cursor.getColumnIndex("id"));
                // These nested queries run while the outer cursor is still open, inside the same
                // transaction.
                List<Date> impressionTimes = getImpressionTimes(i);
                ArrayList<Creative2> creatives = getCreatives(i);
                arrayList.add(new LineItem(cursor, impressionTimes, creatives));
            }
            ArrayList<LineItem> arrayList2 = arrayList;
            return arrayList2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ArrayList<Creative2> getCreatives(int i) {
        Cursor cursor = null;
        try {
            // Same join shape as getLineItems, with the line item id formatted in, so no selection
            // arguments are passed.
            cursor = this.database
                    .rawQuery(
                            buildJoinQuery("creatives", "line_items_creatives",
                                    String.format("%s.%s = %s.%s",
                                            new Object[]{"creatives", "id", "line_items_creatives", "creativeId"}),
                                    String.format("%s.%s = %d",
                                            new Object[]{"line_items_creatives", "lineItemId",
                                                    Integer.valueOf(i)})), null);
            ArrayList<Creative2> arrayList = new ArrayList();
            while (cursor.moveToNext()) {
                // Each creative row's id loads its contents rows.
                arrayList.add(new Creative2(cursor, getContents(cursor.getInt(cursor.getColumnIndex("id")))));
            }
            ArrayList<Creative2> arrayList2 = arrayList;
            return arrayList2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ArrayList<Creative> getContents(int i) {
        Cursor cursor = null;
        ArrayList<Creative> arrayList = new ArrayList();
        try {
            // Returns an empty list when no contents row has this creativeId; the id is also
            // handed to each Creative.
            cursor = this.database.query("contents", new String[]{"*"},
                    String.format("%s = %d", new Object[]{"creativeId", Integer.valueOf(i)}),
                    null, null, null, null);
            while (cursor.moveToNext()) {
                arrayList.add(new Creative(cursor, i));
            }
            return arrayList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final ArrayList<RewardClaim> getIncentivizedCredits() {
        ArrayList<RewardClaim> arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            // Every stored claim, one RewardClaim per row.
            cursor = this.database.query("incentivized_credit", new String[]{"*"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                arrayList.add(new RewardClaim(cursor));
            }
            return arrayList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the total rows touched: the line_items update, each creative and content update,
     * plus impression rows inserted. Example: a line item with two creatives of one content each
     * and three impression dates gives 1 + 2 × (1 + 1) + 3 = 8. update never adds rows, so an id
     * not yet stored contributes 0 for that row.
     */
    public final int saveLineItem(LineItem lineItem) {
        if (lineItem == null) {
            return 0;
        }
        // Matches the row by id only; toContentValues supplies the new column values.
        int update = this.database.update("line_items", lineItem.toContentValues(), "id=" + lineItem.getId(), null);
        List<Creative2> creatives = lineItem.getCreatives();
        if (creatives != null) {
            for (Creative2 saveCreative : creatives) {
                update += saveCreative(saveCreative);
            }
        }
        return update + saveImpressionTimes(lineItem);
    }

    /**
     * Replaces rather than merges the stored times: all rows for the id are deleted first, then
     * one row per date is inserted; a null list leaves none and returns 0.
     */
    private int saveImpressionTimes(LineItem lineItem) {
        int id = lineItem.getId();
        List<Date> impressionDates = lineItem.getImpressionDates();
        int i = 0;
        this.database.delete("line_item_impression_times",
                String.format("%s = %d", new Object[]{"lineItemId", Integer.valueOf(id)}),
                null);
        if (impressionDates != null) {
            for (Date time : impressionDates) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("lineItemId", Integer.valueOf(id));
                contentValues.put("impression_time", Long.valueOf(time.getTime()));
                // insert returns -1 on failure, so only rows actually written are counted.
                if (this.database.insert("line_item_impression_times", null, contentValues) != -1) {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Null gives 0; otherwise sums the creatives update with each contents update.
     */
    private int saveCreative(Creative2 creative2) {
        if (creative2 == null) {
            return 0;
        }
        int update = this.database.update("creatives", creative2.toContentValues(), "id=" + creative2.getId(), null);
        List<Creative> contents = creative2.getContents();
        if (contents != null) {
            for (Creative saveContent : contents) {
                update += saveContent(saveContent);
            }
        }
        return update;
    }

    public final int saveContent(Creative creative) {
        // contents has no key, so a row is found by creativeId plus payload; a content whose
        // payload changed matches nothing and updates 0 rows.
        return creative != null ? this.database.update("contents", creative.toContentValues(),
                String.format("%s = %d AND %s = ?", new Object[]{"creativeId",
                        Integer.valueOf(creative.getCreativeId()), "payload"}),
                new String[]{creative.getPayload()}) : 0;
    }

    public final int updateIncentivizedCredit(RewardClaim rewardClaim) {
        if (rewardClaim == null) {
            return 0;
        }
        // Rows are matched on all four claim and signature values, in the order built by
        // incentivizedCreditWhereArgs.
        return this.database.update("incentivized_credit", rewardClaim.toContentValues(), incentivizedCreditWhereClause(),
                incentivizedCreditWhereArgs(rewardClaim));
    }

    private static String incentivizedCreditWhereClause() {
        // Column order here must match the argument order in incentivizedCreditWhereArgs.
        return String.format(
                "%s = ? AND %s = ? AND %s = ? AND %s = ?",
                new Object[] { "w2eRewardClaim", "w2eRewardClaimSignature",
                        "w2eProviderPayload", "w2eProviderPayloadSignature" });
    }

    private static String[] incentivizedCreditWhereArgs(RewardClaim rewardClaim) {
        return new String[] { rewardClaim.getRewardClaim(), rewardClaim.getRewardClaimSignature(),
                rewardClaim.getProviderPayload(), rewardClaim.getProviderPayloadSignature() };
    }

    /**
     * Returns the new ad_slots row id, or -1 for a null placement or a failed insert; results of
     * the nested line item inserts are not reported.
     */
    public final long insertAdSlot(Placement placement) {
        if (placement == null) {
            return -1;
        }
        List<Placement> arrayList = new ArrayList<>(1);
        arrayList.add(placement);
        // Deleting first removes the old row with this name, so the insert does not clash on the
        // primary key; the cascade covers only the line items this placement carries.
        deleteAdSlots(arrayList);
        long insert = this.database.insert("ad_slots", null, placement.toContentValues());
        List<LineItem> lineItems = placement.getLineItems();
        if (lineItems != null) {
            String name = placement.getName();
            for (LineItem insertLineItem : lineItems) {
                insertLineItem(name, insertLineItem);
            }
        }
        return insert;
    }

    private long insertLineItem(String str, LineItem lineItem) {
        if (lineItem == null) {
            return -1;
        }
        // Clears the line item, its slot links, impression times and creatives so reinserting adds
        // no duplicate links; impression times are not rewritten here, only by saveLineItem.
        deleteLineItem(lineItem);
        long insert = this.database.insert("line_items", null, lineItem.toContentValues());
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("adSlotName", str);
        contentValues.put("lineItemId", Integer.valueOf(lineItem.getId()));
        // The link row's insert result is not checked.
        this.database.insert("ad_slots_line_items", null, contentValues);
        List<Creative2> creatives = lineItem.getCreatives();
        if (creatives != null) {
            int id = lineItem.getId();
            for (Creative2 insertCreative : creatives) {
                insertCreative(id, insertCreative);
            }
        }
        return insert;
    }

    private long insertCreative(int i, Creative2 creative2) {
        if (creative2 == null) {
            return -1;
        }
        // Removes the creative, every link row with this creative id whatever its line item, and
        // its contents before the insert.
        deleteCreative(creative2.getId());
        long insert = this.database.insert("creatives", null, creative2.toContentValues());
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("lineItemId", Integer.valueOf(i));
        contentValues.put("creativeId", Integer.valueOf(creative2.getId()));
        this.database.insert("line_items_creatives", null, contentValues);
        List<Creative> contents = creative2.getContents();
        if (contents != null) {
            int id = creative2.getId();
            deleteContents(id);
            for (Creative creative : contents) {
                if (creative != null) {
                    // Null entries in the contents list are skipped.
                    this.database.insert("contents", null, creative.toContentValues());
                }
            }
        }
        return insert;
    }

    public final long insertIncentivizedCredit(RewardClaim rewardClaim) {
        if (rewardClaim == null) {
            return -1;
        }
        // Deleting rows with the same four values first leaves one row per claim after the insert;
        // returns the new row id or -1.
        deleteIncentivizedCredit(rewardClaim);
        return this.database.insert("incentivized_credit", null, rewardClaim.toContentValues());
    }

    public final int deleteIncentivizedCredit(RewardClaim rewardClaim) {
        String incentivizedCreditWhereClause;
        String[] incentivizedCreditWhereArgs;
        // A null claim means no clause, and the method returns 0 without touching the table.
        if (rewardClaim == null) {
            incentivizedCreditWhereClause = null;
            incentivizedCreditWhereArgs = null;
        } else {
            incentivizedCreditWhereClause = incentivizedCreditWhereClause();
            incentivizedCreditWhereArgs = incentivizedCreditWhereArgs(rewardClaim);
        }
        if (incentivizedCreditWhereClause == null) {
            return 0;
        }
        return this.database.delete("incentivized_credit", incentivizedCreditWhereClause, incentivizedCreditWhereArgs);
    }

    private void deleteLineItem(LineItem lineItem) {
        if (lineItem != null) {
            int id = lineItem.getId();
            // Deletion order: the line item row, its slot links, its impression times, then each
            // listed creative with its links and contents.
            this.database.delete("line_items", String.format("%s = %d", new Object[]{"id", Integer.valueOf(id)}), null);
            this.database.delete("ad_slots_line_items",
                    String.format("%s = %d", new Object[]{"lineItemId", Integer.valueOf(id)}), null);
            this.database.delete("line_item_impression_times",
                    String.format("%s = %d", new Object[]{"lineItemId", Integer.valueOf(id)}), null);
            List<Creative2> arrayList = lineItem == null ? new ArrayList<Creative2>() : lineItem.getCreatives();
            if (arrayList != null) {
                for (Creative2 creative2 : arrayList) {
                    if (creative2 != null) {
                        deleteCreative(creative2.getId());
                    }
                }
            }
        }
    }

    /**
     * Cascades by creative id through creatives, line_items_creatives and contents.
     */
    private void deleteCreative(int i) {
        this.database.delete("creatives", String.format("%s = %d", new Object[]{"id", Integer.valueOf(i)}), null);
        this.database.delete("line_items_creatives",
                String.format("%s = %d", new Object[]{"creativeId", Integer.valueOf(i)}), null);
        deleteContents(i);
    }

    private void deleteContents(int i) {
        this.database.delete("contents", String.format("%s = %d", new Object[]{"creativeId", Integer.valueOf(i)}), null);
    }

    /**
     * The list must be non-null; null entries are skipped. The return counts ad_slots rows only,
     * e.g. two stored slots give 2 however many line item rows are removed.
     */
    public final int deleteAdSlots(List<Placement> list) {
        List<LineItem> obj;
        int i = 0;
        for (Placement placement : list) {
            if (placement != null) {
                // name is bound as an argument, so any slot name is matched literally.
                i += this.database.delete("ad_slots", String.format("%s = ?", new Object[]{"name"}), new String[]{placement.getName()});
                if (placement == null) {
                    obj = new ArrayList<LineItem>();
                } else {
                    obj = placement.getLineItems();
                }
                if (obj != null) {
                    for (LineItem lineItem : obj) {
                        if (lineItem != null) {
                            lineItem.getId();
                            deleteLineItem(lineItem);
                        }
                    }
                }
            }
        }
        return i;
    }

    // Builds "SELECT DISTINCT * FROM <table> INNER JOIN <joinTable> ON <on> WHERE <where>;"
    private static String buildJoinQuery(String str, String str2, String str3, String str4) {
        // The trailing space keeps the keyword apart from the asterisk in the format below.
        String str5 = "DISTINCT ";
        str5 = String.format("SELECT %s* FROM %s INNER JOIN %s ON %s WHERE %s;", new Object[] { str5, str, str2, str3, str4 });
        StringBuilder stringBuilder = new StringBuilder();
        return str5 == null ? null : stringBuilder.append(str5).toString();
    }
}
