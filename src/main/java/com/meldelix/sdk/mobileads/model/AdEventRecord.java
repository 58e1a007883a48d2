/*
 * Holds one ad event immutably; the constructor chosen decides whether creative details exist, and
 * toJson turns the record into the JSON object that is reported.
 */
package com.meldelix.sdk.mobileads.model;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad event as reported through adEngine.report: either an unfulfilled request for a slot, or
 * an event on a served creative with its line item (and, for watch-to-earn ads, the activity and
 * the time delta in ms).
 */
public final class AdEventRecord {
    /**
     * A random UUID per record, so serializing one record twice gives the same id while two
     * records of one event get different ids.
     */
    private final String id = UUID.randomUUID().toString();
    private final TrackingEvent event;
    private final long timestamp;
    private final String adSlotName;
    private final String sessionId;
    private final int creativeId;
    private final int lineItemId;
    private final String lineItemName;
    private final String activityId;
    private final long delta;
    /**
     * Set only by the creative constructor; toJson writes creative and line-item fields only when
     * it is true, even if their values are 0.
     */
    private final boolean hasCreative;

    public AdEventRecord(TrackingEvent event, long timestamp, String adSlotName, String sessionId) {
        this.event = event;
        this.timestamp = timestamp;
        this.adSlotName = adSlotName;
        this.sessionId = sessionId;
        this.creativeId = 0;
        this.lineItemId = 0;
        this.lineItemName = null;
        this.activityId = null;
        this.delta = 0L;
        this.hasCreative = false;
    }

    public AdEventRecord(TrackingEvent event, long timestamp, String adSlotName, int creativeId,
            int lineItemId, String lineItemName, String sessionId, String activityId, long delta) {
        this.event = event;
        this.timestamp = timestamp;
        this.adSlotName = adSlotName;
        this.sessionId = sessionId;
        this.creativeId = creativeId;
        this.lineItemId = lineItemId;
        this.lineItemName = lineItemName;
        this.activityId = activityId;
        this.delta = delta;
        this.hasCreative = true;
    }

    public String getId() {
        return id;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("event", event.getValue());
        // seconds since the epoch
        json.put("ts", timestamp / 1000L);
        json.put("adSlotName", adSlotName);
        json.put("sessionId", sessionId);
        if (hasCreative) {
            json.put("creativeId", creativeId);
            json.put("lineItemId", lineItemId);
            // org.json's put with a null value removes the key, so a null line-item name is simply
            // absent.
            json.put("lineItemName", lineItemName);
            // activityId decides whether both activityId and delta are written; without it delta
            // is left out even if non-zero.
            if (activityId != null) {
                json.put("activityId", activityId);
                json.put("delta", delta);
            }
        }
        return json;
    }
}
