/*
 * Holds one ad creative's size, payload, ids and local-cache state. It is built from a database
 * cursor, from JSON, or as an empty placeholder, and written back with toContentValues. Each
 * building path normalizes the payload according to its payload type. setLocalContentPath later
 * marks the creative as cached and swaps an HTML payload for the local path.
 */
package com.meldelix.sdk.mobileads.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Creative extends DbRecord {
	private static final String TAG = Creative.class.getSimpleName();

    private final int height;
    private final int width;
    private final String subtype;
    private final PayloadType payloadType;
    /**
     * payload is the only non-final content field because setLocalContentPath may replace it.
     */
    private String payload;
    private final String payloadBaseUrl;
    private final int bitrate;
    private final String publisherId;
    private final String zoneId;
    private final int creativeId;

    private boolean cachedLocally = false;
    /**
     * The JSON constructor never assigns these, so these defaults remain; the placeholder
     * constructor sets the path to null instead.
     */
    private String localContentPath = "";

    public Creative(String publisherId, String zoneId){
        height = 0;
        width = 0;
        subtype = "";
        payload = "";
        payloadType = PayloadType.URL;
        payloadBaseUrl = null;
        bitrate = 0;
        this.publisherId = publisherId;
        this.zoneId = zoneId;
        // -1 marks a creative that has no id.
        creativeId = -1;
        cachedLocally = false;
        localContentPath = null;
    }

    public Creative(Cursor cursor, int cId){
        height = readInt(cursor, "height");
        width = readInt(cursor, "width");
        subtype = readString(cursor, "subtype");
        // payloadType must be assigned before normalizePayload runs, because that method switches
        // on it; with the order reversed the switch would see null and throw.
        payloadType = PayloadType.fromString(readString(cursor, "payloadType"));
        payload = normalizePayload(readString(cursor, "payload"));
        payloadBaseUrl = readString(cursor, "payloadBaseUrl");
        bitrate = readInt(cursor, "bitrate");
        publisherId = readString(cursor, "publisherId");
        zoneId = readString(cursor, "zoneId");
        // Any positive stored value counts as cached.
        cachedLocally = readInt(cursor, "isCachedLocally") > 0;
        localContentPath = readString(cursor, "localContentPath");

        creativeId = cId;
    }

    public Creative(JSONObject o, int cId) throws JSONException{
        if (o == null)
            throw new JSONException("json is null");

        height = o.optInt("height");
        width = o.optInt("width");
        subtype = o.optString("subtype");
        payloadType = PayloadType.fromString(o.optString("payloadType"));
        payload = normalizePayload(o.optString("payload"));
        // Unlike the other strings, a missing payloadBaseUrl becomes null rather than an empty
        // string.
        payloadBaseUrl = o.optString("payloadBaseUrl", null);
        bitrate = o.optInt("bitrate");
        publisherId = o.optString("publisherId");
        zoneId = o.optString("zoneId");
        creativeId = cId;
    }

    public final String getPayload(){ return payload; }
    public final PayloadType getPayloadType(){ return payloadType; }
    public final String getPayloadBaseUrl(){ return payloadBaseUrl; }
    public final String getPublisherId(){ return publisherId; }
    public final String getZoneId(){ return zoneId; }
    public final int getCreativeId(){ return creativeId; }
    public final boolean isCachedLocally(){ return cachedLocally; }

    /**
     * Returns "" for null or empty input and returns HTML unchanged. A URL starting with "//"
     * first gets "http:" in front, then must parse as a java.net.URL; a malformed one falls
     * through the empty catch and also ends as "".
     */
    private String normalizePayload(String in){
        if (in != null && in.length()>0){
            switch (payloadType) {
                case HTML:
                    return in;

                case URL:
                    if (in.startsWith("//"))
                        in = "http:" + in;

                    try {
                        new URL(in);
                        return in;
                    }
                    catch (MalformedURLException e) {
                    }
                break;
            }
        }

        return "";
    }
    
    /**
     * Marks the creative as cached locally; an HTML payload then points to the local path
     * @param path path to local content
     */
    public final void setLocalContentPath(String path) {
    	cachedLocally = true;
    	localContentPath = path;
    	
    	// A URL payload keeps its remote address, and only localContentPath records the cached
    	// copy.
    	if (PayloadType.HTML == payloadType) {
    		payload = path;
    	}
    }
    
    /**
     * Get local content path
     */
    public final String getLocalContentPath() {
    	return localContentPath;
    }

    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("height", height);
        values.put("width", width);
        values.put("subtype", subtype);
        values.put("payload", payload);
        // Stored as the type's string value, which PayloadType.fromString reads back in the cursor
        // constructor.
        values.put("payloadType", payloadType.getValue());
        values.put("payloadBaseUrl", payloadBaseUrl);
        values.put("bitrate", bitrate);
        values.put("publisherId", publisherId);
        values.put("zoneId", zoneId);
        values.put("isCachedLocally", cachedLocally?1:0);
        values.put("localContentPath", localContentPath);
        values.put("creativeId", creativeId);

        return values;
    }
}
