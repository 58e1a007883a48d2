/*
 * Declares a contract for turning org.json objects and arrays into the framework's model and
 * listing types, with lookups that return some of the same types by a string id or key, and
 * helpers that build or reshape strings. No implementation is given here, so caching, null returns
 * and error handling are up to each implementer. Methods that declare JSONException pass malformed
 * input up to the caller, while loadRecords, parseRecordsByKey and parseStatus declare no checked
 * exception.
 */
package com.meldelix.wfframework.parse;

import com.meldelix.wfframework.listing.ProductPack;
import com.meldelix.wfframework.listing.TimedOffer;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.PromoBundle;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.model.PromoLayout;
import com.meldelix.wfframework.model.Snapshot;
import com.meldelix.wfframework.model.SyncPayload;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseParser {

    PromoBundle parseSession(JSONObject object) throws JSONException;
    /**
     * findCachedItem takes a string id where parseItem takes a JSON object, and both take the same
     * long flags value and return a Game.
     */
    Game findCachedItem(String id, long flags);

    Game parseItem(JSONObject object, long flags) throws JSONException;
    Snapshot parseTypedItem(JSONObject object, String tag) throws JSONException;

    String formatReport(int matchCount, int keepCount, int clipCount, int groupCount,
            int swapCount, String payloadId, long timestamp, int startOffset,
            int endOffset, int mode);
    String buildUrl(String kind, int startIndex, long timestamp, long flags);
    String resolveValue(String field, String type);

    String joinParts(String token, String value, String unit, String part);
    String buildQuery(String token, String signature, String action, String id, boolean retry, boolean fallback);

    List<User> loadRecords(String source);

    List<ProductPack> parseEntries(JSONArray array) throws JSONException;

    List<User> parseRecordsByKey(JSONArray array, String key);

    User getRecordByName(String key);

    Move parseItemList(JSONObject object) throws JSONException;

    /**
     * SyncPayload follows the same pattern as Game: a lookup by key and a parse from JSON, each
     * taking a long flags value.
     */
    SyncPayload findItemAt(String key, long flags);
    SyncPayload parseItemAt(JSONObject object, long flags) throws JSONException;

    List<TimedOffer> parseListItems(JSONArray array) throws JSONException;

    ChatMessage parseLink(JSONObject object) throws JSONException;

    String sanitize(String value);

    UserData parseStatus(JSONObject object);

    Move findCollection(String key);
    PromoLayout parseSettings(JSONObject object) throws JSONException;

    ChatMessage findLink(String key);
    PromoCard parseSchedule(JSONObject object) throws JSONException;

    String readText(String value);

    String formatLabel(String value);
    String parseLabel(JSONObject object) throws JSONException;

    List<String> splitValues(String value);
    String trimText(String value);
}
