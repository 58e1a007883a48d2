/*
 * Models a line item: a prioritised delivery goal with a time window, an impression cap, an
 * optional per-user frequency cap and the creatives it can serve. It is rebuilt from a cursor with
 * its impression dates and creatives passed in, parsed from server JSON with nested creatives, or
 * built as a fallback that wraps one creative. Selection code can sort with the comparator and
 * filter with isActiveAt, isUnderImpressionCap and isBelowFrequencyCap. It then calls
 * recordImpression after showing, which updates both the total count and the rolling date list.
 */
package com.meldelix.sdk.mobileads.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LineItem extends DbRecord {
    // Compares two line items based on the following criteria:
    //  -> LineItem1 sorts before LineItem2 if
    //      -> LineItem1's priority is lower than LineItem2's
    //      -> LineItem1's priority == LineItem2's priority & LineItem1's goal Type is lower than LineItem2's
    //      -> LineItem1's priority == LineItem2's priority & LineItem1's goal type == LineItem2's goal type & Lineitem1's goal is greater than LineItem2's
    public static Comparator<LineItem> priorityGoalComparator = new Comparator() {
        @Override
        public final int compare(Object oneObj, Object twoObj) {
            LineItem one = (LineItem) oneObj;
            LineItem two = (LineItem) twoObj;
            int result = 0;
            if (one.getPriority() != two.getPriority()) {
                // Example: priorities 1 and 3 give -2, so the priority-1 item comes first.
                result = one.getPriority() - two.getPriority();
            } else {
                GoalType oneGoal = one.getGoalType();
                GoalType twoGoal = two.getGoalType();
                if (oneGoal != twoGoal) {
                    // Example: Percentage (ordinal 0) against Unlimited (ordinal 2) gives -2.
                    result = (oneGoal.ordinal() - twoGoal.ordinal());
                } else {
                    // The reversed operands sort larger goals first: goals 50 and 80 give 30,
                    // which places the 80 item ahead.
                    result = two.getGoal() - one.getGoal();
                }
            }
            return result;
        }
    };
    private final int id;
    private final String name;
    private final String type;

    // Priority represents the absolute priority of this LineItem. (0 is highest)
    private final int priority;
    private final GoalType goalType;

    // Goal value; line items of equal priority and goal type are ordered by descending goal.
    private final int goal;
    /**
     * Set from JSON only for Unlimited goals; otherwise it stays 0.
     */
    private int cpm;
    private String advertiser;
    private long startTime = -1;
    private long endTime = -1;
    /**
     * A negative value means no cap; JSON input defaults it to -1.
     */
    private int impressionCap;
    private int impressionCount = 0;
    private int userFrequencyCapCount = 0; // How many times an ad can be shown within the userFrequencyCapPeriod to a user.
    private int userFrequencyCapPeriod; // Time period in seconds in which to use for frequency capping.
    /**
     * Null when the item has no frequency cap; otherwise it holds the show times still inside the
     * cap period.
     */
    private ArrayList<Date> impressionDates = null;
    private DeliveryPacingType deliveryPacingType;
    private ArrayList<Creative2> creatives = new ArrayList<Creative2>();

    /**
     * impressionDates stays null when the stored count is 0, so frequency capping is skipped for
     * line items without a frequency cap.
     */
    public LineItem(Cursor cursor, List<Date> impDates, List<Creative2> creativesList) {
        // Absent or NULL columns read as 0 or null through the DbRecord helpers, and the stored
        // impressionCount resumes the running total.
        id = readInt(cursor, "id");
        name = readString(cursor, "name");
        type = readString(cursor, "type");
        priority = readInt(cursor, "priority");
        goalType = GoalType.fromLabel(readString(cursor, "goalType"));
        goal = readInt(cursor, "goal");
        cpm = readInt(cursor, "cpm");
        advertiser = readString(cursor, "advertiser");
        startTime = readLong(cursor, "startTime");
        endTime = readLong(cursor, "endTime");
        impressionCap = readInt(cursor, "impressionCap");
        impressionCount = readInt(cursor, "impressionCount");
        userFrequencyCapCount = readInt(cursor, "userFrequencyCapCount");
        userFrequencyCapPeriod = readInt(cursor, "userFrequencyCapPeriod");
        deliveryPacingType = DeliveryPacingType.fromLabel(readString(cursor, "deliveryPacingType"));

        impressionDates = (userFrequencyCapCount > 0) ? new ArrayList<Date>(impDates) : null;
        // creativesList is copied into a new list owned by this item.
        creatives = new ArrayList<Creative2>(creativesList);
    }

    public LineItem(JSONObject json) throws JSONException {
        if (null == json) {
            throw new JSONException("json is null");
        }
        // id, type, priority, goalType and creatives are required and throw JSONException when
        // absent; the other keys are optional.
        id = json.getInt("id");
        name = json.optString("name");
        type = json.getString("type");
        priority = json.getInt("priority");
        goalType = GoalType.fromLabel(json.getString("goalType"));
        goal = json.optInt("goal");

        if (GoalType.Unlimited == this.goalType) {
            cpm = json.optInt("cpm");
        }

        advertiser = json.optString("advertiser");

        startTime = json.optLong("startTime", -1);
        endTime = json.optLong("endTime", -1);
        impressionCap = json.optInt("impressionCap", -1);
        // A freshly received item starts with no impressions counted.
        impressionCount = 0;
        deliveryPacingType = DeliveryPacingType.fromLabel(json.optString("deliveryPacingType"));

        final JSONObject userFrequencyCap = json.optJSONObject("userFrequencyCap");
        // Inside userFrequencyCap, both count and period are required. When the object is absent,
        // impressionDates stays null, which turns frequency capping off.
        if (null != userFrequencyCap) {
            userFrequencyCapCount = userFrequencyCap.getInt("count");
            userFrequencyCapPeriod = userFrequencyCap.getInt("period");
            impressionDates = new ArrayList<Date>(userFrequencyCapCount);
        }

        final JSONArray creativesArray = json.getJSONArray("creatives");
        if (null != creativesArray) {
            final int creativesSize = creativesArray.length();
            for (int i = 0; i < creativesSize; ++i) {
                // A creative that fails to parse aborts the whole line item with JSONException.
                creatives.add(new Creative2(creativesArray.getJSONObject(i)));
            }
        }
    }

    // Sentinel.
    public LineItem(Creative2 creative) {
        // Fixed fallback values wrapping the given creative. Traced through the checks below,
        // impressionCap 0 makes isUnderImpressionCap return false, and an empty date list against
        // a count of 0 makes isBelowFrequencyCap return false.
        id = -1;
        name = "RentavikFallback";
        type = "standard";
        priority = 1;
        goalType = GoalType.Unlimited;
        goal = 0;
        cpm = 0;
        advertiser = "Rentavik";
        startTime = -1;
        endTime = -1;
        impressionCap = 0;
        impressionCount = 0;
        userFrequencyCapCount = 0;
        userFrequencyCapPeriod = 0;
        deliveryPacingType = DeliveryPacingType.LineItemDeliveryPacingTypeNone;
        impressionDates = new ArrayList<Date>(1);
        creatives = new ArrayList<Creative2>(1);
        creatives.add(creative);
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final int getPriority() {
        return priority;
    }

    public final GoalType getGoalType() {
        return goalType;
    }

    public final int getGoal() {
        return goal;
    }

    public final int getCpm() {
        return cpm;
    }

    /**
     * Same rule as Creative2.isActiveAt: start inclusive, end exclusive, negative bounds open.
     * Example: start 100 and end 200 make the item active from 100 through 199.
     */
    public final boolean isActiveAt(long when) {
        return ((startTime < 0 || when >= startTime) && (endTime < 0 || when < endTime));
    }

    public final int getImpressionCount() {
        return impressionCount;
    }

    /**
     * Example: with cap 3, an item with 2 impressions is under the cap and one with 3 is not; cap
     * -1 is never reached.
     */
    public final boolean isUnderImpressionCap() {
        return (impressionCap < 0 || (impressionCount < impressionCap));
    }

    public final List<Date> getImpressionDates() {
        return impressionDates;
    }

    /**
     * Prunes expired dates first, so only impressions within the period count. Example: count 2,
     * period 3600 seconds and two shows in the past hour give false; once one show is older than
     * an hour, the result is true. Items without a cap always return true.
     */
    public final boolean isBelowFrequencyCap() {
        boolean result = true;
        if (impressionDates != null) {
            pruneImpressionDates();
            result = (impressionDates.size() < userFrequencyCapCount);
        }
        return result;
    }

    /**
     * Call once per shown impression. impressionCount grows even without a date list, while the
     * date is recorded only when frequency capping is active.
     */
    public final void recordImpression() {
        pruneImpressionDates(); // Remove out of date impressions.
        if (impressionDates != null) {
            impressionDates.add(new Date()); // Add this impression to impressionDates.
        }
        ++impressionCount;
    }

    public final ArrayList<Creative2> getCreatives() {
        return creatives;
    }

    /**
     * Goal values are ignored; only priority and goal type must match.
     */
    public final boolean matchesGoal(final LineItem other) {
        return (other != null &&
                this.priority == other.priority &&
                this.goalType == other.goalType);
    }

    /**
     * Impression dates and creatives are not written here. goalType is stored by its constant
     * name, while deliveryPacingType is stored by its label.
     */
    public final ContentValues toContentValues() {
        final ContentValues result = new ContentValues();
        result.put("id", id);
        result.put("name", name);
        result.put("type", type);
        result.put("priority", priority);
        result.put("goalType", goalType.name());
        result.put("goal", goal);
        result.put("cpm", cpm);
        result.put("advertiser", advertiser);
        result.put("startTime", startTime);
        result.put("endTime", endTime);
        result.put("impressionCap", impressionCap);
        result.put("impressionCount", impressionCount);
        result.put("deliveryPacingType", deliveryPacingType.getLabel());
        result.put("userFrequencyCapCount", userFrequencyCapCount);
        result.put("userFrequencyCapPeriod", userFrequencyCapPeriod);
        return result;
    }

    private void pruneImpressionDates() {
        if (impressionDates != null) {
            // The period is in seconds. Multiplying by 1000L does the millisecond conversion in
            // long arithmetic, so large periods do not overflow int. Example: a period of 3600
            // puts the threshold one hour before now.
            Date outOfDateThreshold = new Date(System.currentTimeMillis() - (userFrequencyCapPeriod * 1000L));
            Date nextImpression;
            Iterator<Date> dateIterator = impressionDates.iterator();
            while (dateIterator.hasNext()) {
                nextImpression = dateIterator.next();
                // Dates strictly older than the threshold are removed through the iterator, which
                // avoids ConcurrentModificationException during the loop.
                if (nextImpression.before(outOfDateThreshold)) {
                    dateIterator.remove();
                }
            }
        }
    }

    @Override
    public final boolean equals(final Object obj) {
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (obj instanceof LineItem) {
                LineItem other = (LineItem) obj;
                result = (id == other.id);
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return id;
    }

}
