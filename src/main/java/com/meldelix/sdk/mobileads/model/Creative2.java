/*
 * Models one ad creative with its type, weighting, active window, offline flag, tracking URL, slot
 * overrides and a list of content entries. It is built from a database cursor with its contents
 * supplied separately, from a server JSON object with contents parsed inline, or as a fixed
 * third-party creative. toContentValues writes the scalar fields back for storage. Identity is the
 * numeric id alone, and a comparator lets callers put offline-serveable creatives first.
 */
package com.meldelix.sdk.mobileads.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Creative2 extends DbRecord {
    /**
     * Orders offline-serveable creatives before the others; creatives that agree on it compare
     * as equal.
     */
    public static Comparator<Creative2> offlineFirstComparator = new Comparator() {
        @Override
        public final int compare(Object oneObj, Object twoObj) {
            final boolean one = ((Creative2) oneObj).isOfflineServeable();
            final boolean two = ((Creative2) twoObj).isOfflineServeable();
            // Example: an offline and an online creative give -1, so the offline one sorts first;
            // two online creatives give 0 and keep their relative order under a stable sort.
            return (one == two ? 0 : (one ? -1 : 1));
        }
    };
    private int id;
    private AdType2 type;
    private String redirect;
    private double weight;
    private int duration;
    /**
     * -1 marks an open start or end; see isActiveAt.
     */
    private long startTime = -1;
    private long endTime = -1;
    private boolean offlineServeable;
    private String providerId;
    private String trackingUrl;
    private ArrayList<Creative> contents = new ArrayList<Creative>();
    /**
     * Null when the stored text is empty, or whenever parseJson returns null.
     */
    private final JSONObject adSlotOverrides;

    /**
     * Missing or NULL columns read as 0 or null through the DbRecord helpers. contentsList is
     * copied, so later changes to the caller's list do not reach this creative.
     */
    public Creative2(Cursor cursor, List<Creative> contentsList) {
        id = readInt(cursor, "id");
        type = AdType2.fromLabel(readString(cursor, "type"));
        redirect = readString(cursor, "redirect");
        weight = readWeightColumn(cursor, "weight");
        duration = readInt(cursor, "duration");
        startTime = readLong(cursor, "startTime");
        endTime = readLong(cursor, "endTime");
        providerId = readString(cursor, "providerId");
        // Stored as an integer flag; any positive value counts as true.
        offlineServeable = readInt(cursor, "offlineServeable") > 0;
        contents = new ArrayList<Creative>(contentsList);
        trackingUrl = readString(cursor, "trackingUrl");

        // Read the adSlotOverrides JSON object.
        JSONObject parsedOverrides;
        final int columnIndex = cursor.getColumnIndex("adSlotOverrides");
        String overridesString = readStringAt(cursor, columnIndex);
        // An empty or NULL column leaves the overrides null without attempting a parse.
        if (!TextUtils.isEmpty(overridesString)) {
            cursor.getColumnName(columnIndex);
            parsedOverrides = parseJson(overridesString);
        } else {
            parsedOverrides = null;
        }
        adSlotOverrides = parsedOverrides;
    }

    /**
     * Required keys (id, type, redirect, and duration for video) throw JSONException when absent;
     * the other keys fall back to defaults.
     */
    public Creative2(JSONObject json) throws JSONException {
        if (null == json) {
            throw new JSONException("json is null");
        }

        id = json.getInt("id");
        type = AdType2.fromLabel(json.getString("type"));
        redirect = json.getString("redirect");
        // optDouble without a default yields NaN when the key is absent.
        weight = json.optDouble("weight");
        // Non-video creatives keep duration 0.
        if (AdType2.Video == type) {
            duration = json.getInt("duration");
        }
        // Absent times become -1, meaning unbounded.
        startTime = json.optLong("startTime", -1);
        endTime = json.optLong("endTime", -1);

        offlineServeable = json.optBoolean("offlineServable", false);
        trackingUrl = json.optString("trackingUrl");
        // Only third-party creatives get a providerId; the others keep null.
        if (AdType2.ThirdParty.equals(type)) {
            providerId = json.optString("providerId");
        }

        adSlotOverrides = parseJson(json.optString("adSlotOverrides"));

        final JSONArray contentsArray = json.optJSONArray("contents");
        if (contentsArray != null) {
            final int contentsSize = contentsArray.length();
            for (int i = 0; i < contentsSize; ++i) {
                // Each content entry is built with this creative's id. A non-object element throws
                // JSONException out of the constructor.
                contents.add(new Creative(contentsArray.getJSONObject(i), id));
            }
        }
    }

    // Third-party creative with a single content entry.
    public Creative2(String npub, String appId) {
        // Fixed values for a third-party creative: id -1, weight 1, no time bounds and
        // offline-serveable, with one content entry built from the two arguments.
        id = -1;
        type = AdType2.ThirdParty;

        redirect = "";
        weight = 1;
        duration = 0;
        offlineServeable = true;
        startTime = -1;
        endTime = -1;
        providerId = "rentavik";
        adSlotOverrides = new JSONObject();
        trackingUrl = "";
        contents = new ArrayList<Creative>(1);
        contents.add(new Creative(npub, appId));
    }

    private static double readWeightColumn(Cursor cursor, String name) {
        final int index = cursor.getColumnIndex(name);
        // Unlike readInt, a missing column is detected by any negative index; a missing or NULL
        // column gives weight 0.
        return ((index < 0 || cursor.isNull(index)) ? 0 : cursor.getDouble(index));
    }

    public final int getId() {
        return id;
    }

    public final AdType2 getType() {
        return type;
    }

    public final String getRedirect() {
        return redirect;
    }

    /** Banners of the same type can take each other's placement in one view. */
    public final AdType2 getEventType() {
        return type;
    }

    /**
     * A third-party banner rotates inside its own view (the SDK refreshes it), so it takes a new
     * placement in place instead of being replaced.
     */
    public final boolean isRotatable() {
        return AdType2.ThirdParty == type;
    }

    public final double getWeight() {
        return weight;
    }

    public final String getProviderId() {
        return providerId;
    }

    /**
     * Start is inclusive, end is exclusive, and a negative bound is open. Example with start 100
     * and end 200: times 100 and 199 are active, 200 is not; with end -1, any time from 100 on is
     * active.
     */
    public final boolean isActiveAt(long when) {
        return ((startTime < 0 || when >= startTime) && (endTime < 0 || when < endTime));
    }

    public final boolean isOfflineServeable() {
        return offlineServeable;
    }

    /**
     * Returns the live list, so a caller's changes alter this creative.
     */
    public final ArrayList<Creative> getContents() {
        return contents;
    }

    public final boolean hasContents() {
        return (contents != null && contents.size() > 0);
    }

    /**
     * Returns null instead of throwing when there are no contents.
     */
    public final Creative getFirstContent() {
        return ((contents == null || contents.size() == 0) ? null : contents.get(0));
    }

    public final JSONObject getAdSlotOverrides() {
        return adSlotOverrides;
    }

    /**
     * Contents are not written; the cursor constructor receives them as a separate list. Null
     * overrides are stored as an empty string, which the cursor constructor reads back as null.
     */
    public final ContentValues toContentValues() {
        final ContentValues result = new ContentValues();
        result.put("id", id);
        result.put("type", type.getLabel());
        result.put("redirect", redirect);
        result.put("weight", weight);
        result.put("duration", duration);
        result.put("startTime", startTime);
        result.put("endTime", endTime);
        result.put("providerId", providerId);
        result.put("offlineServeable", (offlineServeable ? 1 : 0));
        result.put("trackingUrl", trackingUrl);
        result.put("adSlotOverrides", (adSlotOverrides == null ? "" : adSlotOverrides.toString()));
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        // Equality and hashCode use only id, so two creatives with the same id match even when
        // every other field differs. Creatives made by the third-party constructor all share id
        // -1.
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (obj instanceof Creative2) {
                Creative2 other = (Creative2) obj;
                result = id == other.id;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int result = id;
        return result;
    }
}
