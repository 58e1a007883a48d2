/*
 * Converts between the game server's wire formats and the framework's model objects. JSON objects
 * and XML documents come in and become users, games, moves, chat messages, store listings,
 * leaderboards and sync payloads. A set of builder methods writes requests back out as XML, JSON
 * or form-encoded text. The XML readers are pull-parser loops that track the enclosing element
 * with boolean flags and hand nested user, move and chat elements to dedicated readers; each
 * reader stops on its own closing tag so the caller's loop can advance past it. The JSON readers
 * lean on org.json, where opt calls supply defaults and get calls throw JSONException for a
 * missing required key. The only fields are constant key names, so the methods share no state and
 * can be called in any order.
 */
package com.meldelix.wfframework.parse;

import android.text.Html;
import android.util.Log;
import android.util.Xml;

import com.meldelix.toybox.utils.DateUtils;
import com.meldelix.toybox.utils.ParamUtils;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.DialogMetaData;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameInfo;
import com.meldelix.wfframework.model.LocalNotification;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.NamedCount;
import com.meldelix.wfframework.model.PromoBundle;
import com.meldelix.wfframework.model.PromoAction;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.model.PromoLayout;
import com.meldelix.wfframework.model.RankedItem;
import com.meldelix.wfframework.model.Snapshot;
import com.meldelix.wfframework.model.SyncPayload;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserData;
import com.meldelix.wfframework.listing.BundleItem;
import com.meldelix.wfframework.listing.ProductPack;
import com.meldelix.wfframework.listing.TimedOffer;
import com.meldelix.wfframework.ui.launch.LaunchAction;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements every ResponseParser operation for one server format. Method names do not always
 * describe the payload, so each method's comment states what it actually reads or writes. Failures
 * surface in three ways: JSON readers declare JSONException, XML readers wrap pull-parser and
 * missing-element errors in IllegalStateException, and entry points that build their own parser
 * turn setup errors into IllegalArgumentException.
 */
public class DefaultSerializer implements ResponseParser {

    /**
     * Tag for this class's log output. It covers both the debug trace of game data and the error
     * entries written just before an exception is rethrown.
     */
    private static final String LOG_TAG = "WFDefaultSerializer";

    /**
     * Keys of a game JSON object and of the user entries nested in its "users" array. parseItem
     * applies the user keys only to the entry it picks as the opponent.
     */
    private static final String JSON_RANDOM_SEED = "random_seed";
    private static final String JSON_CREATED_AT = "created_at";
    private static final String JSON_CREATED_BY_ID = "created_by_user_id";
    private static final String JSON_IS_MATCHMAKING = "is_matchmaking";
    private static final String JSON_WAS_MATCHMAKING = "was_matchmaking";
    private static final String JSON_USERS = "users";
    private static final String JSON_USER_ID = "id";
    private static final String JSON_USER_NAME = "name";
    private static final String JSON_USER_FB_UID = "fb_uid";
    private static final String JSON_USER_FB_NAME = "facebook_name";
    private static final String JSON_USER_TRAIT = "trait";
    private static final String JSON_USER_ZTRACK = "ztrack";
    /**
     * Keys of the status object read by parseStatus. The first five, from xp through
     * purchased_items, are also the keys kept out of its catch-all values map; recent_opponents
     * and locale still land there as strings.
     */
    private static final String JSON_USER_XP = "xp";
    private static final String JSON_USER_LEVEL = "level";
    private static final String JSON_USER_COIN = "coin";
    private static final String JSON_USER_INVENTORY = "inventory_items";
    private static final String JSON_USER_PURCHASED = "purchased_items";
    private static final String JSON_USER_RECENT = "recent_opponents";
    private static final String JSON_USER_LOCALE = "locale";

    /**
     * Key whose string value parseLabel returns. Because parseLabel reads it with getString, a
     * missing key throws JSONException.
     */
    private static final String JSON_MT_DESTINATION = "sendkey";

    /**
     * Move keys shared by the reader parseItemList and the writer formatReport, so a move
     * serialized here uses the same names it is read back with.
     */
    private static final String JSON_MOVE_FROM_X = "from_x";
    private static final String JSON_MOVE_FROM_Y = "from_y";
    private static final String JSON_MOVE_TO_X = "to_x";
    private static final String JSON_MOVE_TO_Y = "to_y";
    private static final String JSON_MOVE_PROMOTED = "promoted";
    private static final String JSON_MOVE_TEXT = "text";
    private static final String JSON_MOVE_BOARD_CHECKSUM = "board_checksum";
    private static final String JSON_MOVE_MOVE_INDEX = "move_index";

    /**
     * Chat keys shared by buildUrl when writing a message and parseLink when reading one back.
     */
    private static final String JSON_CHAT_CODE = "code";
    private static final String JSON_CHAT_MESSAGE = "message";
    private static final String JSON_CHAT_GAME_ID = "game_id";
    private static final String JSON_CHAT_USER_ID = "user_id";

    /**
     * Leaderboard keys read by parseTypedItem. "leaders" holds the entry array; the server-sent
     * rank is kept next to a rank the method computes itself from the score order.
     */
    private static final String JSON_SNAPSHOT_ENTRIES = "leaders";
    private static final String JSON_SNAPSHOT_SIZE = "size";
    private static final String JSON_SNAPSHOT_RESET_AT = "reset_at";
    private static final String JSON_LEADER_MEMBER = "member";
    private static final String JSON_LEADER_RANK = "rank";
    private static final String JSON_LEADER_SCORE = "score";

    /**
     * Coin-pack keys read by parseEntries. Several hold the same strings as the list-item keys
     * below, because both listing shapes name their common fields alike.
     */
    private static final String JSON_PACK_PRODUCT_CODE = "product_identifier";
    private static final String JSON_PACK_PRIORITY = "store_priority";
    private static final String JSON_IMAGE_URL = "store_image_url";
    private static final String JSON_PACK_COINS = "coin_quantity";
    private static final String JSON_PACK_DESCRIPTION = "description";
    private static final String JSON_PACK_COST = "store_price_usd";
    private static final String JSON_PACK_HOT = "hot";
    private static final String JSON_PACK_SALE = "sale";
    private static final String JSON_PACK_HIDDEN = "hidden";

    /**
     * Keys of timed store items read by parseListItems. The three date keys go through
     * parseOptionalDate so that a JSON null becomes a null Date.
     */
    private static final String JSON_LIST_ITEM_QTY = "inventory_quantity";
    private static final String JSON_LIST_ITEM_TITLE = "product_name";
    private static final String JSON_LIST_ITEM_PRODUCT_IDENTIFIER = "product_identifier";
    private static final String JSON_LIST_ITEM_DESCRIPTION = "description";
    private static final String JSON_LIST_ITEM_IMAGE_URL = "store_image_url";
    private static final String JSON_ITEM_PRIORITY = "store_priority";
    private static final String JSON_LIST_ITEM_COST = "coin_cost";
    private static final String JSON_LIST_ITEM_AVAILABLE_START = "available_start";
    private static final String JSON_LIST_ITEM_AVAILABLE_END = "available_end";
    private static final String JSON_LIST_ITEM_EXPIRES_AT = "expires_at";
    private static final String JSON_LIST_ITEM_PRODUCT_TYPE = "product_type";
    private static final String JSON_LIST_ITEM_ONE_USE = "one_use";
    private static final String JSON_LIST_ITEM_HOT = "hot";
    private static final String JSON_LIST_ITEM_SALE = "sale";
    private static final String JSON_LIST_ITEM_HIDDEN = "hidden";

    /**
     * Builds a GameInfo for each object in the array; a null array gives null and an empty array
     * gives an empty list. The url_scheme string is split on commas and each piece is trimmed, so
     * "a, b" yields ["a","b"]. A missing url_scheme comes back from optString as "", which splits
     * into a single empty entry. Only app_id, title_text, number_of_moves, detail_text, name and
     * the schemes are filled; the seven trailing constructor slots are null.
     */
    private static List<GameInfo> parseCrossPromoItems(JSONArray bar) throws JSONException {
        List<GameInfo> jsonCrossPromoItems = null;
        if (bar == null) {
            return null;
        }
        int len = bar.length();
        jsonCrossPromoItems = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            // getJSONObject throws JSONException when an element is not an object, so one bad
            // element aborts the whole list instead of being skipped.
            JSONObject noteObj = bar.getJSONObject(i);
            if (noteObj != null) {
                String[] urlScheme = null;
                String urlSchemeStr = noteObj.optString("url_scheme");
                if (urlSchemeStr != null) {
                    urlScheme = urlSchemeStr.split("[,]");
                    for (int j = 0; j < urlScheme.length; j++) {
                        urlScheme[j] = urlScheme[j].trim();
                    }
                }

                jsonCrossPromoItems.add(new GameInfo(noteObj.optString("app_id"),
                        noteObj.optString("title_text"),
                        noteObj.optInt("number_of_moves"),
                        noteObj.optString("detail_text"),
                        noteObj.optString("name"),
                        urlScheme, null, null, null, null, null, null, null
                        ));
            }
        }
        return jsonCrossPromoItems;
    }

    /**
     * Turns a JSON array into LocalNotification objects carrying alert, url and category; a null
     * array gives null. When an entry has an action_params object, its string-valued pairs are
     * appended to the url as a query string, so the notification url carries its launch
     * parameters.
     */
    private static List<LocalNotification> parseLocalNotifications(JSONArray notifications) throws JSONException {
        List<LocalNotification> jsonNotifications = null;
        if (notifications != null) {
            int len = notifications.length();
            jsonNotifications = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject noteObj = notifications.getJSONObject(i);
                if (noteObj != null) {
                    String noteAlert = noteObj.optString("alert");
                    String noteUrl = noteObj.optString("url");
                    String noteCategory = noteObj.optString("ztrack_notification_category");
                    JSONObject actionParams = noteObj.optJSONObject("action_params");
                    if (actionParams != null) {
                        StringBuffer params = new StringBuffer();
                        Iterator<String> keys = actionParams.keys();
                        while (keys.hasNext()) {
                            Object thisKey = keys.next();
                            if (thisKey instanceof String) {
                                Object thisVal = actionParams.opt((String) thisKey);
                                if (thisVal instanceof String) {
                                    // The server's launch_action key is renamed to the key
                                    // LaunchAction reads, so that the launch handling code finds
                                    // the value under its own name.
                                    if("launch_action".equals(thisKey))
                                    {
                                        thisKey = LaunchAction.getExtraKey();
                                    }
                                    params.append((String) thisKey).append("=").append((String) thisVal);
                                }
                            }
                            // The separator depends only on whether more keys remain, not on
                            // whether the current pair was written. A skipped non-string value
                            // followed by another key therefore still leaves an "&" before the
                            // next pair.
                            if (keys.hasNext())
                                params.append("&");
                        }
                        if (noteUrl != null && noteUrl.contains("?"))
                            noteUrl += "&";
                        else
                            noteUrl += "?";

                        noteUrl += params.toString();
                    }
                    jsonNotifications.add(new LocalNotification(noteAlert, noteUrl, noteCategory));
                }
            }
        }
        return jsonNotifications;
    }

    /**
     * Reads the signed-in user's session JSON into a PromoBundle holding the User, cross-promo
     * games, local notifications and experiment variants. A null object returns null. The keys id
     * and name are read with get calls, so a missing one throws JSONException; everything else is
     * optional.
     */
    @Override
    public final PromoBundle parseSession(JSONObject json) throws JSONException {
        PromoBundle bundle = null;
        if (json != null) {
            // This contains all of the experiment variant.
            Map<String, Integer> abVariant = new HashMap<>();
            long id = json.getLong("id");

            String login = json.optString("login");
            String name = json.getString("name");

            Date createdAt = DateUtils.parseDate(json.optString(JSON_CREATED_AT));

            // JSONObject.NULL.equals treats both a Java null and JSON null as equal, so a missing
            // key and an explicit null phone_number both become "".
            Object phoneNumberObj = json.opt("phone_number");
            String phoneNumber = JSONObject.NULL.equals(phoneNumberObj) ? "" : phoneNumberObj.toString();

            // Variants come as an object of name-to-int pairs read by parseIntMap; without the key
            // the map stays empty rather than null.
            if ( json.has("active_experiment_variants") ){
                 abVariant = parseIntMap(json.getJSONObject("active_experiment_variants"));
            }

            // Both key names come from WFApplication at run time, so the JSON field holding the
            // date and the level is not fixed in this class.
            String keyDate = WFApplication.getDateKey(WFApplication.getInstance());
            String keyInt = WFApplication.getIntKey(WFApplication.getInstance());

            // parsed but not kept
            if(json.has(keyDate)) {
                DateUtils.parseDate(json.getString(keyDate));
            }

            // optInt falls back to -1 when the key is missing or not numeric, so -1 marks an
            // unknown level for the User.
            int level = json.optInt(keyInt, -1);
            boolean isFindSomeoneEnabled = json.optBoolean("find_someone_new_enabled", false);
            boolean showOnGlobalLeaderboard = json.optBoolean("leaderboard_show_user", false);

            // fb_uid is checked before fb-uid, so it wins when both are present. With neither
            // present the id stays 0, and getLong throws if the present value is not numeric.
            long facebookUid = 0;
            if (json.has("fb_uid"))
                facebookUid = json.getLong("fb_uid");
            else if (json.has("fb-uid"))
                facebookUid = json.getLong("fb-uid");


            // Passing null as the fallback makes optString return null for a missing key instead
            // of "", which lets User tell an absent link from an empty one.
            String facebookFeedId = json.optString("facebook_feed_id",null);
            String facebookInvitePost = json.optString("facebook_invite_feed_id",null);

            String twitterInvitePostText = json.optString("twitter_invite_post_text",null);
            String twitterInvitePostLink = json.optString("twitter_invite_post_link",null);

            String twitterBragPostText = json.optString("twitter_brag_post_text",null);
            String twitterBragPostLink = json.optString("twitter_brag_post_link",null);

            List<GameInfo> xPromoGames = null;
            // Arrays are fetched with optString, which renders the value as JSON text; that text
            // is parsed again into a JSONArray. A missing key yields "" and skips parsing, while
            // malformed text throws JSONException out of this method.
            String xPromoList = json.optString("cross_promo_bar_items");
            if( !"".equals(xPromoList)) {
                xPromoGames = parseCrossPromoItems(new JSONArray(xPromoList));
            }

            List localNotifications = null;
            String notifyList = json.optString("local_notification_json");
            if( !"".equals(notifyList)) {
                localNotifications = parseLocalNotifications(new JSONArray(notifyList));
            }

            String customDialogText = null;
            // Html.fromHtml turns any markup and entities into plain text before storing. A null,
            // empty or whitespace-only value leaves customDialogText null.
            String customDialogJSON = json.optString("custom_dialogs", null);
            if (customDialogJSON != null && customDialogJSON.trim().length() > 0)
                customDialogText = Html.fromHtml(customDialogJSON).toString();

            // These map keys match the ones parseUserXml fills from XML, so code reading User
            // custom values gets the same names from either format. Each entry is added only when
            // its source key exists.
            Map<String, Object> customValues = new HashMap<>();

            if(json.has("eula_id")) {
                customValues.put("CurrentEulaDate", DateUtils.toDate(json.getLong("eula_id")));
            }

            // The feature names are joined with commas and no trailing comma: ["chat","hints"]
            // becomes "chat,hints", and an empty array becomes "".
            if(json.has("enabled_client_features")) {
                JSONArray features = json.getJSONArray("enabled_client_features");
                StringBuilder builder = new StringBuilder();

                int len = features.length();
                for (int i = 0; i < len; i++) {
                    String key = features.getString(i);

                    builder.append(key);
                    if (i != features.length() - 1)
                        builder.append(",");
                }

                customValues.put("features", builder.toString());
            }

            if(json.has("long_poll_timer"))
                customValues.put("LongPollTimer", json.getLong("long_poll_timer"));

            if(json.has("short_poll_timer"))
                customValues.put("ShortPollTimer", json.getLong("short_poll_timer"));

            if(json.has("background_poll_timer"))
                customValues.put("BackgroundPollTimer", json.getLong("background_poll_timer"));

            if(json.has("merge_locked_notification_timer"))
                customValues.put("MergeLockedNotificationTimer", json.getLong("merge_locked_notification_timer"));

            // The currentDate slot is null here, while parseUserXml passes the value read under
            // the runtime date key. The value read under the date key above is therefore not
            // handed to the User.
            User user = new User(id, login, name, phoneNumber, createdAt, customValues, null,
                    facebookUid, null, null, null, facebookFeedId, facebookInvitePost,
                    twitterInvitePostText, twitterInvitePostLink, twitterBragPostText, twitterBragPostLink,
                    customDialogText, level, isFindSomeoneEnabled, showOnGlobalLeaderboard, null);
            bundle = new PromoBundle(user, xPromoGames, localNotifications, abVariant);
        }
        return bundle;
    }

    /**
     * Reads one user element from a pull parser and returns it as a PromoBundle with cross-promo
     * games, notifications and variants. Child tags are captured only once foundUserElement is
     * true; a caller already positioned on a user or current-user start tag passes true. The loop
     * ends on the closing user or current-user tag and leaves the parser there. If the document
     * ends first, the bundle carries a null User.
     */
    private static PromoBundle parseUserXml(XmlPullParser xpp, boolean foundUserElement) {
        long id = -1;
        String name = null;
        String email = null;
        String phoneNumber = null;
        String facebookFeedId = null;
        String facebookInvitePost = null;
        String twitterInvitePostText = null;
        String twitterInvitePostLink = null;
        String twitterBragPostText = null;
        String twitterBragPostLink = null;
        String customDialogs = null;
        List<GameInfo> xPromoGames = null;
        List localNotifications = null;
        int level = -1;
        boolean isFindSomeoneEnabled = false;
        boolean showOnGlobalLeaderboard = false;

        Long longPollTimer = null;
        Long shortPollTimer = null;
        Long backgroundPollTimer = null;
        Date currentEulaDate = null;
        Date createdAt = null;
        Long mergeLockedNotificationTimer = null;
        String features = null;
        String gameTypes = null;
        String localNotificationJSON = null;
        long facebookUid = 0;
        Map<String, Integer> abVariant = new HashMap<>();

        User user = null;
        try {
            // Reading starts from the parser's current event rather than the document start, so
            // loadRecords and findItemAt can hand over a parser that is positioned mid-document.
            int eventType = xpp.getEventType();
            boolean doneMakingUser = false;

            Date currentDate = null;
            String dateKey = WFApplication.getDateKey(WFApplication.getInstance());
            String intKey = WFApplication.getIntKey(WFApplication.getInstance());

            while (eventType != XmlPullParser.END_DOCUMENT && !doneMakingUser) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        // Tag names are matched case-insensitively. Tags seen before the user
                        // element starts are ignored, so a leading id or name outside it does not
                        // leak into the User.
                        if (tag.equalsIgnoreCase("user")) {
                            foundUserElement = true;
                        }
                        else if (foundUserElement) {
                            if (tag.equalsIgnoreCase("id")) {
                                // Long.valueOf throws NumberFormatException on non-numeric text.
                                // That exception is not among the caught types, so it propagates
                                // unwrapped to the caller.
                                id = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("email")) {
                                email = xpp.nextText();
                            }
                            else if (tag.equalsIgnoreCase("name")) {
                                name = xpp.nextText();
                            }
                            else if (tag.equalsIgnoreCase("created-at")) {
                                createdAt = DateUtils.parseDate(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("phone-number")) {
                                phoneNumber = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("eula_id")) {
                                currentEulaDate = DateUtils.toDate(Long.valueOf(xpp.nextText()));
                            }
                            else if (tag.equalsIgnoreCase("features")) {
                                features = xpp.nextText();
                            }
                            else if ("variants".equalsIgnoreCase(tag)) {
                                    // The variant text uses name:value pairs separated by commas
                                    // and is decoded by parseVariants; a later variants tag
                                    // replaces the earlier map.
                                    abVariant = parseVariants(xpp.nextText());
                            }
                            else if(tag.equalsIgnoreCase("long_poll_timer"))
                                longPollTimer = Long.valueOf(xpp.nextText());
                            else if(tag.equalsIgnoreCase("short_poll_timer"))
                                shortPollTimer = Long.valueOf(xpp.nextText());
                            else if(tag.equalsIgnoreCase("background_poll_timer"))
                                backgroundPollTimer = Long.valueOf(xpp.nextText());
                            else if(tag.equalsIgnoreCase("merge-locked-notification-timer"))
                                mergeLockedNotificationTimer = Long.valueOf(xpp.nextText());
                            else if (tag.equalsIgnoreCase(dateKey)) {
                                currentDate = DateUtils.parseDate(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("fb_uid")) {
                                facebookUid = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("fb-uid")) {
                                facebookUid = Long.valueOf(xpp.nextText());
                            }
                            else if(tag.equalsIgnoreCase("facebook_feed_id")) {
                                facebookFeedId = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("facebook_invite_feed_id")) {
                                facebookInvitePost = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("twitter_brag_post_text")) {
                                twitterBragPostText = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("twitter_brag_post_link")) {
                                twitterBragPostLink = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("twitter_invite_post_text")) {
                                twitterInvitePostText = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("twitter_invite_post_link")) {
                                twitterInvitePostLink = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("game_types")) {
                                gameTypes = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("custom_dialog_json")) {
                                String dialogsJSON = xpp.nextText();

                                if (dialogsJSON != null && dialogsJSON.trim().length() > 0)
                                    customDialogs = Html.fromHtml(dialogsJSON).toString();
                            }
                            else if(tag.equalsIgnoreCase("local-notification-json")) {
                                localNotificationJSON = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase(intKey)) {
                                level = Integer.parseInt(xpp.nextText());
                            }
                            else if(tag.equalsIgnoreCase("find_someone_new_enabled")) {
                                isFindSomeoneEnabled = Boolean.parseBoolean(xpp.nextText());
                            }
                            else if(tag.equalsIgnoreCase("leaderboard_show_user")) {
                                showOnGlobalLeaderboard = Boolean.parseBoolean(xpp.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag2 = xpp.getName();
                        // Either closing tag finishes the user. This lets a current-user wrapper
                        // in sync data end the read even when it holds no inner user element.
                        if ((tag2.equalsIgnoreCase("user") || tag2.equalsIgnoreCase("current-user")) && foundUserElement) {

                            // Only values that actually appeared are added, under the same key
                            // names parseSession uses. A timer tag that was absent leaves no entry
                            // at all, not a null entry.
                            Map<String, Object> customValues = new HashMap<>();
                            if(backgroundPollTimer != null)
                                customValues.put("BackgroundPollTimer", backgroundPollTimer);
                            if(shortPollTimer != null)
                                customValues.put("ShortPollTimer", shortPollTimer);
                            if(longPollTimer != null)
                                customValues.put("LongPollTimer", longPollTimer);
                            if(currentEulaDate != null)
                                customValues.put("CurrentEulaDate", currentEulaDate);
                            if(features != null)
                                customValues.put("features", features);
                            if(mergeLockedNotificationTimer != null)
                                customValues.put("MergeLockedNotificationTimer", mergeLockedNotificationTimer);

                            // The helpers throw IOException, which the catch below wraps in
                            // IllegalStateException. id must have been set to something other than
                            // -1, and name must be present; email and every other field are
                            // optional.
                            requireLong(id, "id");
                            requireString(name, "name");

                            user = new User(id,email, name, phoneNumber, createdAt, customValues, currentDate,
                                    facebookUid, null, null, null, facebookFeedId, facebookInvitePost,
                                    twitterInvitePostText, twitterInvitePostLink, twitterBragPostText, twitterBragPostLink,
                                    customDialogs, level, isFindSomeoneEnabled, showOnGlobalLeaderboard, null);

                            // The JSON fragments are decoded only after the User is built. A
                            // malformed fragment is swallowed, leaving that list null, so bad
                            // promo text never blocks reading the user.
                            if(gameTypes != null) {
                                try {
                                    xPromoGames = parseCrossPromoItems(new JSONArray(gameTypes));
                                }
                                catch(JSONException ex)
                                {

                                }
                            }

                            if(localNotificationJSON != null) {
                                try {
                                    localNotifications = parseLocalNotifications(new JSONArray(localNotificationJSON));
                                }
                                catch(JSONException ex)
                                {

                                }
                            }

                            foundUserElement = false;
                            doneMakingUser = true;
                            // leave the parser on the closing tag for the caller
                            continue;
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not parse user", e);
            throw new IllegalStateException("Could not parse user", e);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG, "Could not parse user", e);
            throw new IllegalStateException("Could not parse user", e);
        }

        // The bundle is built even when no user closed; its variant map is still whatever the
        // variants tag produced, or the empty default.
        PromoBundle promoBundle = new PromoBundle(user, xPromoGames, localNotifications, abVariant);
        return promoBundle;
    }

    /**
     * Reads one game JSON object into a Game, choosing the opponent by comparing user ids with
     * senderId. A null object throws JSONException. The users array is required and must have at
     * least one element, because getJSONArray and getJSONObject(0) throw otherwise.
     */
    @Override
    public final Game parseItem(JSONObject json, long senderId) throws JSONException {

        Game game = null;

        if (json == null)
            throw new JSONException("Could not parse null game");

        long id = json.optLong("id", -1);
        Date created = DateUtils.parseDate(json.optString(JSON_CREATED_AT));

        long creator = json.optLong(JSON_CREATED_BY_ID, -1);

        boolean isMatchMaking = json.optBoolean(JSON_IS_MATCHMAKING);

        boolean wasMatchMaking = json.optBoolean(JSON_WAS_MATCHMAKING);

        long randomSeed = json.optLong(JSON_RANDOM_SEED);

        String gameData = json.optString("game_data");

        Log.d(LOG_TAG,"parseGame: gameData=" + gameData);

        JSONArray users = json.getJSONArray(JSON_USERS);
        JSONObject opponent = users.getJSONObject(0);

        long opponentId = -1;
        String opponentName = null;
        long facebookUid = 0;
        String facebookName = null;
        String trait = null;
        String ztrack = null;

        // With a single user there is no opponent to pick, so the opponent fields keep their
        // defaults of -1, null and 0.
        if (users.length() > 1) {
            opponentId = opponent.optLong(JSON_USER_ID,-1);
            // The first entry is the opponent unless its id equals the caller's; then the second
            // entry is used. The second lookup uses optLong without a fallback, giving 0 when that
            // id is missing.
            if (opponentId == senderId) {
                opponent = users.getJSONObject(1);
                opponentId = opponent.optLong(JSON_USER_ID);
            }
            // An opponent id of exactly 4 gets its display name from the localized string
            // StringIds.COMPUTER_PLAYER_NAME instead of the JSON name field.
            if (opponentId == 4)
                opponentName = WFApplication.getInstance().getString(StringIds.COMPUTER_PLAYER_NAME);
            else
                opponentName = opponent.optString(JSON_USER_NAME);

            facebookUid = opponent.optLong(JSON_USER_FB_UID);
            facebookName = opponent.optString(JSON_USER_FB_NAME);
            trait = opponent.optString(JSON_USER_TRAIT);
            ztrack = opponent.optString(JSON_USER_ZTRACK);
        }

        game = new Game(id, created, creator, opponentId, opponentName, facebookUid, facebookName,
                trait, ztrack, isMatchMaking, wasMatchMaking, randomSeed, gameData);

        return game;
    }

    /**
     * Reads a move JSON object into a Move. The keys id, game_id, created_at, user_id and
     * move_index are read with get calls and so are required. The coordinates, promoted and
     * board_checksum use optInt and default to 0.
     */
    @Override
    public final Move parseItemList(JSONObject json) throws JSONException {
        long id = json.getLong("id");

        long gameId = json.getLong("game_id");

        Date createdAt = DateUtils.parseDate(json.getString(JSON_CREATED_AT));
        long userId = json.getLong("user_id");
        int moveIndex = json.getInt("move_index");
        int fromX = json.optInt(JSON_MOVE_FROM_X);
        int toX = json.optInt(JSON_MOVE_TO_X);
        int fromY = json.optInt(JSON_MOVE_FROM_Y);
        int toY = json.optInt(JSON_MOVE_TO_Y);
        int promoted = json.optInt(JSON_MOVE_PROMOTED);

        // text is fetched with get, so the key must exist; an explicit JSON null is stored as ""
        // instead of "null".
        Object textObj = json.get(JSON_MOVE_TEXT);
        String text = JSONObject.NULL.equals(textObj) ? "" : textObj.toString();

        int boardChecksum = json.optInt(JSON_MOVE_BOARD_CHECKSUM);

        Move item = new Move(id, gameId, createdAt, userId, moveIndex, fromX, toX, fromY, toY, promoted, text, boardChecksum);

        return item;
    }


    /**
     * Missing-element checks for the XML readers. They throw IOException so that each reader's
     * existing IOException handler reports the failure as a parse error.
     */
    private static void requireString(String value, String name) throws IOException {
        if( value == null ) {
            throw new IOException( "Missing required element: " + name);
        }
    }

    /**
     * -1 is the "never set" value every XML reader starts its ids from. A document that really
     * carries -1 is therefore rejected as missing.
     */
    private static void requireLong(long value, String name) throws IOException {
        if( value == -1 ) {
            throw new IOException( "Missing required element: " + name);
        }
    }

    private static void requireDate(Date value, String name) throws IOException {
        if( value == null ) {
            throw new IOException( "Missing required element: " + name);
        }
    }

    /**
     * Writes <element>value</element> with an empty namespace, the layout every XML request
     * builder here uses.
     */
    private static void writeTextElement(XmlSerializer serializer, String element, String value) throws IOException {
        serializer.startTag("", element);
        serializer.text(value);
        serializer.endTag("", element);
    }

    /**
     * Reads a single game XML document, choosing the opponent by senderId. Parser setup errors
     * become IllegalArgumentException, errors while reading become IllegalStateException from
     * parseGameXml, and a document without a closing game tag returns null.
     */
    @Override
    public final Game findCachedItem(String xml, long senderId) {

        Game game = null;
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput( new StringReader(xml) );
            game = parseGameXml(xpp, senderId);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG, "Could not parse game", e);
            throw new IllegalArgumentException( "Could not parse game", e);
        }

        return game;
    }

    /**
     * Reads a game element and the users nested in it, turning the user whose id differs from
     * senderId into the opponent fields. Required id, created-by-user-id and created-at are
     * checked when the game closes, and the parser is left on that closing tag.
     */
    private static Game parseGameXml(XmlPullParser xpp, long senderId) {
        long id = -1;
        long creator = -1;
        boolean isMatchMaking = false;
        boolean wasMatchMaking = false;
        Date created = null;
        long opponentId = -1;
        String opponentName = null;
        long facebookUid = 0;
        String facebookName = null;
        String trait = null;
        String ztrack = null;
        long randomSeed = -1;
        String gameData = null;

        String userName = null;
        String userTrait = null;
        String userZtrack = null;
        long userId = -1;
        long userFacebookUid = 0;
        String userFacebookName = null;

        Game game = null;
        try {
            int eventType = xpp.getEventType();
            boolean foundGame = false;
            boolean foundUsers = false;
            boolean foundUser = false;
            boolean doneMakingGame = false;

            while (eventType != XmlPullParser.END_DOCUMENT && !doneMakingGame) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        // The order of checks matters. The game and users markers are tested
                        // first, then foundUser before foundGame, so an id or name tag inside a
                        // user element fills the user fields and never overwrites the game's own
                        // id.
                        if (tag.equalsIgnoreCase("game")) {
                            foundGame = true;
                        }
                        else if (tag.equalsIgnoreCase("users")) {
                            foundUsers = true;
                        }
                        else if(foundUser) {
                            if(tag.equalsIgnoreCase("name")) {
                                userName = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("id")) {
                                userId = Long.valueOf(xpp.nextText());
                            }
                            else if(tag.equalsIgnoreCase("fb_uid")) {
                                userFacebookUid = Long.valueOf(xpp.nextText());
                            }
                            else if(tag.equalsIgnoreCase("facebook-name")) {
                                userFacebookName = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("trait")) {
                                userTrait = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("ztrack")) {
                                userZtrack = xpp.nextText();
                            }
                        }
                        else if(foundUsers) {
                            if(tag.equalsIgnoreCase("user")) {
                                foundUser = true;
                            }
                        }
                        else if (foundGame) {
                            if (tag.equalsIgnoreCase("id")) {
                                id = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("created-by-user-id")) {
                                creator = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("is-matchmaking")) {
                                // Matching is case-insensitive against "true", so "TRUE" counts,
                                // while any other text, such as "1", is false.
                                isMatchMaking = xpp.nextText().equalsIgnoreCase(Boolean.TRUE.toString());
                            }
                            else if (tag.equalsIgnoreCase("created-at")) {
                                created = DateUtils.parseDate(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("random-seed")) {
                                randomSeed = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("was-matchmaking")) {
                                wasMatchMaking = xpp.nextText().equalsIgnoreCase(Boolean.TRUE.toString());
                            }
                            else if (tag.equalsIgnoreCase("game_data")) {
                                gameData = xpp.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag2 = xpp.getName();
                        // Validation happens only when the game closes, so tags may arrive in any
                        // order. A missing required tag throws IOException, which the catch turns
                        // into IllegalStateException.
                        if (tag2.equalsIgnoreCase("game") && foundGame) {
                            requireLong(id, "id");
                            requireLong(creator, "created-by-user-id");
                            requireDate(created, "created-at");
                            game = new Game(id, created, creator, opponentId, opponentName, facebookUid, facebookName,
                                    trait, ztrack, isMatchMaking, wasMatchMaking, randomSeed, gameData);
                            foundGame = false;
                            doneMakingGame = true;
                            continue;
                        }
                        else if(tag2.equalsIgnoreCase("users") && foundUsers) {
                            foundUsers = false;
                        }
                        else if(tag2.equalsIgnoreCase("user") && foundUser) {
                            // A user becomes the opponent only when it carries an id other than -1
                            // and other than the caller's. With several qualifying users the last
                            // one wins; with none, the opponent stays at its defaults.
                            if (userId != -1 && userId != senderId) {
                                opponentName = userName != null ? new String(userName) : null;
                                opponentId = Long.valueOf(userId);
                                facebookUid = Long.valueOf(userFacebookUid);
                                facebookName = userFacebookName != null ? new String(userFacebookName) : null;
                                trait = userTrait != null ? new String(userTrait) : null;
                                ztrack = userZtrack != null ? new String(userZtrack) : null;
                            }
                            foundUser = false;

                            // The per-user fields are reset after each user so a later user
                            // missing a tag does not inherit the previous user's value.
                            userName = null;
                            userTrait = null;
                            userZtrack = null;
                            userId = -1;
                            userFacebookUid = 0;
                            userFacebookName = null;
                        }
                        break;
                }
                eventType = xpp.next();
            }

        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not parse game", e);
            throw new IllegalStateException( "Could not parse game", e);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG,"Could not parse game", e);
            throw new IllegalStateException( "Could not parse game", e);
        }

        return game;
    }

    /**
     * Reads one move XML document through parseMoveXml, starting with the move element not yet
     * seen. Parser setup errors become IllegalArgumentException; a document without a closing move
     * tag returns null.
     */
    @Override
    public final Move findCollection(String xml) {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput( new StringReader(xml) );
            return parseMoveXml(xpp, false);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG, "Could not parse move", e);
            throw new IllegalArgumentException( "Could not parse move", e);
        }
    }

    /**
     * Reads one chat-message XML document through parseChatMessageXml. Setup errors become
     * IllegalArgumentException, and the result is null when no chat-message element closes.
     */
    @Override
    public final ChatMessage findLink(String xml) {
        ChatMessage message = null;
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput( new StringReader(xml) );
            message = parseChatMessageXml(xpp, false);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG, "Could not parse chat message", e);
            throw new IllegalArgumentException( "Could not parse chat message", e);
        }

        return message;
    }

    /**
     * Reads one chat-message element and stops on its closing tag, leaving the parser there for a
     * caller such as findItemAt. code defaults to 0. Every other field is required and checked
     * only at the closing tag.
     */
    private static ChatMessage parseChatMessageXml(XmlPullParser xpp, boolean foundChatMessageElement) {
        long id = -1;
        String message = null;
        Date date = null;
        int code = 0;
        long userId = -1;
        long gameId = -1;
        ChatMessage chatMess = null;
        try {
            int eventType = xpp.getEventType();
            boolean doneParsingChat = false;


            while (eventType != XmlPullParser.END_DOCUMENT && !doneParsingChat) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        if (tag.equalsIgnoreCase("chat-message")) {
                            foundChatMessageElement = true;
                        }
                        else if (foundChatMessageElement) {
                            if (tag.equalsIgnoreCase("id")) {
                                id = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("code")) {
                                code = Integer.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("created-at")) {
                                date = DateUtils.parseDate(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("user-id")) {
                                userId = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("game-id")) {
                                gameId = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("message")) {
                                message = xpp.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag2 = xpp.getName();
                        // All five checks run before the object is built. The first missing field
                        // throws IOException, surfacing as IllegalStateException with "Missing
                        // required element: <name>" as the cause's message.
                        if (tag2.equalsIgnoreCase("chat-message") && foundChatMessageElement) {
                            requireLong(gameId, "game-id");
                            requireLong(userId, "user-id");
                            requireLong(id, "id");
                            requireDate(date, "created-at");
                            requireString(message, "message");
                            chatMess = new ChatMessage(id, message, userId, date, code, gameId);
                            foundChatMessageElement = false;
                            doneParsingChat = true;
                            continue;
                        }
                        break;
                }
                eventType = xpp.next();
            }

        } catch (IOException e) {
            Log.e(LOG_TAG,"Could not parse chat message",e);
            throw new IllegalStateException( "Could not parse chat message", e);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG,"Could not parse chat message", e);
            throw new IllegalStateException( "Could not parse chat message", e);
        }
        return chatMess;
    }


    /**
     * Reads one move element into a Move and stops on its closing tag. findItemAt calls it with
     * true from the move start tag, and findCollection calls it with false to locate the element
     * itself.
     */
    private static Move parseMoveXml(XmlPullParser xpp, boolean foundMoveElement) {
        long id = -1;
        long gameId = -1;
        Date createdAt = null;
        long userId = -1;
        int moveIndex = -1;
        int fromX = 0;
        int toX = 0;
        int fromY = 0;
        int toY = 0;
        int promoted = 0;
        String text = null;
        int boardChecksum = 0;
        Move move = null;
        try {
            int eventType = xpp.getEventType();


            boolean doneCreaingMove = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !doneCreaingMove) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        if (tag.equalsIgnoreCase("move")) {
                            foundMoveElement = true;
                        }
                        else if (foundMoveElement) {
                            if(tag.equalsIgnoreCase("id")) {
                                // The ids and move-index use bare valueOf calls, so non-numeric
                                // text throws NumberFormatException, which is not caught here and
                                // propagates unwrapped.
                                id = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("game-id")) {
                                gameId = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("created-at")) {
                                createdAt = DateUtils.parseDate(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("user-id")) {
                                userId = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("move-index")) {
                                moveIndex = Integer.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("from-x")) {
                                // Coordinate, promoted and checksum text that does not parse falls
                                // back to 0 instead of failing the move. An empty <from-x/>
                                // therefore reads as 0.
                                try {
                                    fromX = Integer.valueOf(xpp.nextText());
                                } catch (NumberFormatException nfEx) {
                                    fromX = 0;
                                }
                            }
                            else if (tag.equalsIgnoreCase("to-x")) {
                                try {
                                    toX = Integer.valueOf(xpp.nextText());
                                } catch (NumberFormatException nfEx) {
                                    toX = 0;
                                }
                            }
                            else if (tag.equalsIgnoreCase("from-y")) {
                                try {
                                    fromY =  Integer.valueOf(xpp.nextText());
                                } catch (NumberFormatException nfEx) {
                                    fromY = 0;
                                }
                            }
                            else if (tag.equalsIgnoreCase("to-y")) {
                                try {
                                    toY =  Integer.valueOf(xpp.nextText());
                                } catch (NumberFormatException nfEx) {
                                    toY = 0;
                                }
                            }
                            else if (tag.equalsIgnoreCase("promoted")) {
                                try {
                                    promoted =  Integer.valueOf(xpp.nextText());
                                } catch (NumberFormatException nfEx) {
                                    promoted = 0;
                                }
                            }
                            else if (tag.equalsIgnoreCase("text")) {
                                text = xpp.nextText();
                            }
                            else if (tag.equalsIgnoreCase("board-checksum")) {
                                try {
                                    boardChecksum =  Integer.valueOf(xpp.nextText());
                                } catch (NumberFormatException nfEx) {
                                    boardChecksum = 0;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag2 = xpp.getName();
                        if (tag2.equalsIgnoreCase("move") && foundMoveElement) {

                            requireLong(gameId, "game-id");
                            requireLong(id, "id");
                            requireLong(userId, "user-id");
                            // move-index is an int checked inline against its -1 start value; any
                            // other value, including 0, is accepted as present.
                            if (moveIndex == -1) {
                                throw new IOException( "Missing required element: " + "move-index" );
                            }
                            requireDate(createdAt, "created-at");

                            move = new Move( id, gameId, createdAt, userId, moveIndex, fromX, toX, fromY, toY, promoted, text,
                                    boardChecksum);
                            foundMoveElement = false;
                            doneCreaingMove = true;
                            continue;
                        }
                        break;
                }
                eventType = xpp.next();
            }

        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not parse move", e);
            throw new IllegalStateException( "Could not parse move", e);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG,"Could not parse move", e);
            throw new IllegalStateException( "Could not parse move", e);
        }

        return move;
    }

    /**
     * Reads users from XML and returns them as a list. A lone user element appearing before any
     * users wrapper gives a one-element list. Otherwise each user inside users is read until the
     * wrapper closes. Both IO and pull-parser errors become IllegalArgumentException, while
     * missing required user fields surface as IllegalStateException from parseUserXml.
     */
    @Override
    public final List<User> loadRecords(String xml) {
        try {
            List<User> opponents = new ArrayList<User>();
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput( new StringReader(xml) );
            int eventType = xpp.getEventType();
            boolean doneMakingOps = false;
            boolean foundUsers = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !doneMakingOps) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();

                        // A user start tag outside any users wrapper is treated as a single-user
                        // document and returns at once, ignoring anything after it.
                        if(!foundUsers && tag.equalsIgnoreCase("user")) {
                            opponents = new ArrayList<User>(1);
                            // parseUserXml consumes everything up to the user's closing tag, so
                            // this loop's next() resumes after that user. getSettings supplies the
                            // User held by the bundle.
                            opponents.add(parseUserXml(xpp, true).getSettings());
                            return opponents;
                        }

                        if (tag.equalsIgnoreCase("users")) {
                            foundUsers = true;
                        }
                        else if (foundUsers) {
                            if (tag.equalsIgnoreCase("user")) {
                                    opponents.add(parseUserXml(xpp, true).getSettings());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag2 = xpp.getName();
                        // Reading stops at the closing users tag, so later elements in the
                        // document are never visited.
                        if (tag2.equalsIgnoreCase("users") && foundUsers) {
                            foundUsers = false;
                            doneMakingOps = true;
                            continue;
                        }
                        break;
                }
                eventType = xpp.next();
            }
            return opponents;
        } catch (IOException e) {
            Log.e(LOG_TAG,"Could not parse users", e);
            throw new IllegalArgumentException( "Could not parse users", e);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG,"Could not parse users", e);
            throw new IllegalArgumentException( "Could not parse users", e);
        }
    }

    /**
     * Reads a JSON array of friend objects into Users through parseFacebookUser; tuple selects
     * which entry of each per-key sub-object is used. Any exception, including a null array or a
     * non-object element, becomes IllegalArgumentException.
     */
    @Override
    public final List<User> parseRecordsByKey(JSONArray friendsList, String tuple) {

        List<User> opponents = null;

        try {
            int len = friendsList.length();
            opponents = new ArrayList<User>(len);
            for (int i = 0; i < len; i++) {
                JSONObject opponent = friendsList.getJSONObject(i);
                opponents.add(parseFacebookUser(opponent, tuple));
            }

        } catch (Exception e) {
            Log.e(LOG_TAG,"Could not parse users", e);
            throw new IllegalArgumentException( "Could not parse users", e);
        }

        return opponents;
    }


    /**
     * Builds a User from a friend JSON object. suffix picks the matching entry inside
     * last_active_at_times, active_game_counts and reactivated_times. An absent sub-object leaves
     * the date null or the count 0.
     */
    private static User parseFacebookUser(JSONObject json, String suffix) {

        User user = null;
        try {
            String name = json.optString(JSON_USER_NAME);

            // Missing values default to fb_uid -1 and id 0, which differs from the 0 and -1
            // defaults used by the other readers.
            long fb_uid = json.optLong("fb_uid", -1);

            String fb_name = json.optString("facebook_name");

            long id = json.optLong("id", 0);

            Date lastActiveTime = null;

            JSONObject lastActiveTimes = json.optJSONObject("last_active_at_times");
            if (lastActiveTimes != null) {
                String lastActiveTimeStr = lastActiveTimes.optString(suffix);
                lastActiveTime = DateUtils.parseDate(lastActiveTimeStr);
            }

            int activeGameCount = 0;

            JSONObject gameCountsObj = json.optJSONObject("active_game_counts");
            if (gameCountsObj != null) {
                activeGameCount = gameCountsObj.optInt(suffix);
            }
            JSONObject reactivatedObj = json.optJSONObject("reactivated_times");
            Date reactivated = null;
            if(reactivatedObj != null) {
                String reactivatedStr = reactivatedObj.optString(suffix);
                reactivated = DateUtils.parseDate(reactivatedStr);
            }

            // The active game count goes into the constructor slot that parseSession fills with
            // the level, and the last-active time goes into the slot parseUserXml fills with its
            // date value. Login, email and phone are null.
            user = new User(id, null, name, null, null, new HashMap<String,Object>(), lastActiveTime, fb_uid, fb_name, null, null, null, null, null, null, null, null, null, activeGameCount, false, false, reactivated);

        } catch (Exception e) {
            Log.e(LOG_TAG,"Could not parse gwf facebook user", e);
            throw new IllegalStateException( "Could not parse gwf facebook user", e);
        }

        return user;

    }

    /**
     * Reads the first user element found anywhere in an XML document and returns the bundle's
     * User. Parser setup errors become IllegalArgumentException; read errors surface as
     * IllegalStateException from parseUserXml.
     */
    @Override
    public final User getRecordByName(String xml) {
        try {

            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput( new StringReader(xml) );
            return parseUserXml(xpp, false).getSettings();
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG,"Could not parse user", e);
            throw new IllegalArgumentException( "Could not parse user", e);
        }

    }

    /**
     * Reads a player status object into UserData with xp, level, coin, an inventory list, recent
     * opponents, locale and a map of every other field as text. The three numbers default to -1
     * when absent. The method never throws for a missing key, because JSON errors inside are
     * swallowed.
     */
    @Override
    public final UserData parseStatus(JSONObject object) {

        long xp = object.optLong(JSON_USER_XP, -1);
        long level = object.optLong(JSON_USER_LEVEL, -1);
        long coin = object.optLong(JSON_USER_COIN, -1);

        String purchases = object.optString(JSON_USER_PURCHASED, "");

        JSONObject recentObject = object.optJSONObject(JSON_USER_RECENT);

        String locale = object.optString(JSON_USER_LOCALE);

        Map<String,Integer> map = new HashMap<String, Integer>();

        List<NamedCount> inventory = new ArrayList<NamedCount>();

        // Inventory starts from the counts object, then each comma-separated purchased name is
        // added with count 0 unless already present. For {"hint":3} and " hint, skip" the result
        // is hint=3 and skip=0.
        JSONObject inventoryObj = object.optJSONObject(JSON_USER_INVENTORY);
        if (inventoryObj != null)
        {
            Iterator<String> keys = inventoryObj.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                map.put(key, inventoryObj.optInt(key));
            }
        }

        if (purchases != null)
        {
            String[] inventoryNames = purchases.split(",");

            for (String name : inventoryNames) {
                name = name.trim();
                if (name.length() > 0 && !map.containsKey(name))
                    map.put(name,0);
            }
        }

        // The list follows HashMap iteration order, not the server's order. With no items, the
        // empty list created earlier is kept rather than null.
        if (map.size() > 0)
        {
            inventory = new ArrayList<NamedCount>(map.size());

            for (Map.Entry<String, Integer> entry : map.entrySet())
            {
                inventory.add(new NamedCount(entry.getKey(), entry.getValue()));
            }
        }

        Map<String,String> recents = new HashMap<String, String>();

        // Each recent_opponents entry is read with getString, which renders a non-string value as
        // text. An error part way through keeps the pairs read so far.
        if (recentObject != null)
        {
            try
            {
                JSONArray arr = recentObject.names();
                // names() is null for an empty object
                for (int i = 0; arr != null && i < arr.length(); i++)
                {
                    recents.put(arr.getString(i), recentObject.getString(arr.getString(i)));
                }
            }
            catch (JSONException ex)
            {}

        }

        // Every top-level key except these five is copied into values as text. For
        // {"xp":5,"locale":"en","streak":2}, values gets locale="en" and streak="2";
        // recent_opponents also lands there as its JSON text.
        String[] valueKeys = {JSON_USER_XP,JSON_USER_LEVEL,JSON_USER_COIN,JSON_USER_INVENTORY,JSON_USER_PURCHASED};
        Set<String> keys = new HashSet<String>(Arrays.asList(valueKeys));

        Map<String,String> values = new HashMap<String, String>();

        try
        {
            JSONArray arr2 = object.names();
            int len = arr2.length();
            String key;
            for (int i = 0; i < len; i++)
            {
                key = arr2.getString(i);
                if (!keys.contains(key))
                {
                    values.put(key, object.get(key).toString());
                }
            }
        }
        catch (JSONException ex)
        {}

        UserData userData = new UserData(xp, level, coin, inventory, values,recents,locale);

        return userData;
    }

    /**
     * Builds the registration request as XML: a user element with login, email, password, name and
     * phone-number children. The login is written twice, once as login and once as email. IO
     * errors become IllegalArgumentException.
     */
    @Override
    public final String joinParts(String login, String name, String pass, String phoneNumber) {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "user");


            writeTextElement( serializer, "login", login);
            writeTextElement( serializer, "email", login);

            writeTextElement(serializer, "password", pass);

            writeTextElement(serializer, "name", name);

            // A null phone number is written as an empty phone-number element, so the element is
            // always present.
            writeTextElement(serializer, "phone-number", phoneNumber != null ? phoneNumber : "");

            serializer.endTag("", "user");
            serializer.endDocument();


            return writer.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG,"Could not serialize registration fields", e);
            throw new IllegalArgumentException( "Could not serializer registration fields", e);

        }
    }

    /**
     * Builds {"user":{"locale":...}} as a JSON string. org.json drops a key whose value is null,
     * so a null locale gives {"user":{}}.
     */
    @Override
    public final String sanitize(String locale) {
        JSONObject mainObject = new JSONObject();
        try
        {
            JSONObject userObject = new JSONObject();
            userObject.put("locale", locale);
            mainObject.put("user", userObject);
        }
        catch (JSONException ex)
        {
            Log.e(LOG_TAG,"Could not serialize locale", ex);
            throw new IllegalArgumentException( "Could not serialize locale", ex);
        }

        return mainObject.toString();
    }

    /**
     * Builds a login_request XML document with login and password children. IO errors become
     * IllegalArgumentException.
     */
    @Override
    public final String resolveValue(String login, String password) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "login_request");
            writeTextElement(serializer, "login", login);
            writeTextElement(serializer, "password", password);
            serializer.endTag("", "login_request");
            serializer.endDocument();


            return writer.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG,"Could not serialize login fields", e);
            throw new IllegalArgumentException( "Could not serialize login fields", e);
        }
    }

    /**
     * Builds a chat message request as {"chat_message":{message, code, user_id, game_id}} using
     * the same keys parseLink reads back.
     */
    @Override
    public final String buildUrl(String message, int code, long userId, long gameId) {
        JSONObject messageObject = new JSONObject();
        JSONObject mainObject = new JSONObject();
        try {
            messageObject.put(JSON_CHAT_MESSAGE, message);
            messageObject.put(JSON_CHAT_CODE,code);
            messageObject.put(JSON_CHAT_USER_ID, userId);
            messageObject.put(JSON_CHAT_GAME_ID, gameId);
            mainObject.put("chat_message", messageObject);
        }
        catch (JSONException ex) {
            Log.e(LOG_TAG,"Could not serialize chat message", ex);
            throw new IllegalArgumentException( "Could not serialize chat message", ex);
        }

        return mainObject.toString();
    }

    /**
     * Builds a move request as {"move":{...}} with coordinates, promoted, text, game_id,
     * primary_key, move_index and board_checksum. primary_key is written here but is not among the
     * keys parseItemList reads.
     */
    @Override
    public final String formatReport(int fromX, int toX, int fromY, int toY, int promotion, String text, long gameId, int primaryKey, int moveIndex, int boardChecksum) {
        JSONObject moveObject = new JSONObject();
        JSONObject mainObject = new JSONObject();
        try {
            moveObject.put(JSON_MOVE_FROM_X, fromX);
            moveObject.put(JSON_MOVE_TO_X, toX);
            moveObject.put(JSON_MOVE_FROM_Y, fromY);
            moveObject.put(JSON_MOVE_TO_Y, toY);
            moveObject.put(JSON_MOVE_PROMOTED,promotion);
            moveObject.put(JSON_MOVE_TEXT, text);
            moveObject.put("game_id", gameId);
            moveObject.put("primary_key", primaryKey);
            moveObject.put(JSON_MOVE_MOVE_INDEX, moveIndex);
            moveObject.put(JSON_MOVE_BOARD_CHECKSUM, boardChecksum);
            mainObject.put("move", moveObject);
        }
        catch (JSONException ex) {
            Log.e(LOG_TAG,"Could not serialize move", ex);
            throw new IllegalArgumentException( "Could not serialize move",ex);
        }
        return mainObject.toString();
    }

    /**
     * Wraps a text string in <log><text>…</text></log> XML. IO errors become
     * IllegalArgumentException.
     */
    @Override
    public final String readText(String text) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "log");
            writeTextElement(serializer, "text", text);
            serializer.endTag("", "log");
            serializer.endDocument();


            return writer.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG,"Could not serialize logs", e);
            throw new IllegalArgumentException( "Could not serialize logs", e);
        }
    }

    /**
     * Builds a form-encoded user update body. Keys use the user[field] form, the two flags become
     * "1" or "0", and URLEncodedUtils encodes the pairs as UTF-8. The pairs come from a HashMap,
     * so their order in the output follows hash iteration rather than the order of the put calls.
     */
    @Override
    public final String buildQuery(String login, String password, String name, String phoneNumber, boolean isFindSomeoneEnabled, boolean showOnGlobalLeaderboard) {

        Map<String,String> map = new HashMap<String, String>();
        map.put("user[name]", name);
        map.put("user[phone_number]",phoneNumber);
        map.put("user[login]", login);
        map.put("user[password]", password);
        map.put("user[find_someone_new_enabled]",isFindSomeoneEnabled?"1":"0");
        map.put("user[leaderboard_show_user]",showOnGlobalLeaderboard?"1":"0");

        List<NameValuePair> params = ParamUtils.toNameValuePairs(map);

        return URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * Builds <game><game_data>…</game_data></game> XML. A null mydata omits the inner element and
     * yields an empty game element.
     */
    @Override
    public final String formatLabel(String mydata) {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "game");
            if (mydata != null) {
                serializer.startTag("", "game_data");
                serializer.text(mydata);
                serializer.endTag("", "game_data");
            }
            serializer.endTag("", "game");
            serializer.endDocument();

            return writer.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG,"Could not serialize game", e);
            throw new IllegalArgumentException( "Could not serialize game", e);
        }


    }


    /**
     * Returns the string under the "sendkey" key; getString throws JSONException when it is
     * absent.
     */
    @Override
    public final String parseLabel(JSONObject object) throws JSONException {

        return object.getString(JSON_MT_DESTINATION);
    }

    /**
     * Extracts the text of each error element inside an errors element and stops at the closing
     * errors tag. Input that is empty, or whose trimmed form does not start with "<", is taken as
     * carrying no XML and returns an empty list. Malformed XML becomes IllegalArgumentException.
     */
    @Override
    public final List<String> splitValues(String raw) {
        List<String> errorsList = null;
        if( raw.length() == 0 || !raw.trim().startsWith("<") ) {
            errorsList = new ArrayList<String>();
            return errorsList;
        }

        try {
            errorsList = new ArrayList<String>();
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput( new StringReader(raw) );
        int eventType = xpp.getEventType();
        boolean foundErrors = false;
        boolean doneWithErrors = false;
        while (eventType != XmlPullParser.END_DOCUMENT && !doneWithErrors) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tag = xpp.getName();
                    // error tags count only after errors has opened. For
                    // <errors><error>a</error><error>b</error></errors> the result is ["a","b"].
                    if (tag.equalsIgnoreCase("errors")) {
                        foundErrors = true;
                    }
                    else if (foundErrors) {
                        if (tag.equalsIgnoreCase("error") ) {
                            errorsList.add(xpp.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String tag2 = xpp.getName();
                    if (tag2.equalsIgnoreCase("errors") && foundErrors) {
                        foundErrors = false;
                        doneWithErrors = true;
                        continue;
                    }
                    else if (tag2.equalsIgnoreCase("error")) {

                    }
                    break;
            }
            eventType = xpp.next();
        }
    } catch (IOException e) {
        Log.e(LOG_TAG, "Could not parse errors", e);
        throw new IllegalArgumentException( "Could not parse errors", e);
    } catch (XmlPullParserException e) {
        Log.e(LOG_TAG,"Could not parse errors", e);
        throw new IllegalArgumentException( "Could not parse errors", e);
    }

        return errorsList;
    }

    /**
     * Builds a login_request XML document holding a single access_token element. IO errors become
     * IllegalArgumentException.
     */
    @Override
    public final String trimText(String accessToken) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "login_request");
            writeTextElement(serializer, "access_token", accessToken);
            serializer.endTag("", "login_request");
            serializer.endDocument();


            return writer.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG,"Could not serialize facebook login fields", e);
            throw new IllegalArgumentException( "Could not facebook login fields", e);
        }

    }

    /**
     * Reads coin-pack JSON into ProductPack objects. A null array gives an empty list, not null.
     * Priority defaults to 1, the coin count to 0 and the price to 0.0, and the three flags
     * default to false.
     */
    @Override
    public final List<ProductPack> parseEntries(JSONArray packs) throws JSONException {

        List<ProductPack> coinPacks = null;

        if(packs == null) {
            coinPacks = new ArrayList<ProductPack>(0);
            return coinPacks;
        }

        int len = packs.length();

        coinPacks = new ArrayList<ProductPack>(len);

        for (int i = 0; i < len; i++) {
            JSONObject entry = packs.getJSONObject(i);

            // A null element is rejected with JSONException, failing the whole list. getJSONObject
            // already throws for non-object elements before this point.
            if (entry == null)
                throw new JSONException("Could not parse null Coin Pack");


            String productIdentifier = entry.optString(JSON_PACK_PRODUCT_CODE);
            String imageUrl = entry.optString(JSON_IMAGE_URL);

            // description is fetched with get, so the key is required; an explicit JSON null
            // becomes "".
            Object desObj = entry.get(JSON_PACK_DESCRIPTION);
            String description = JSONObject.NULL.equals(desObj) ? "" : desObj.toString();

            int priority = entry.optInt(JSON_PACK_PRIORITY, 1);

            int coinQuantity = entry.optInt(JSON_PACK_COINS);

            boolean isHot = entry.optBoolean(JSON_PACK_HOT, false);
            boolean isSale = entry.optBoolean(JSON_PACK_SALE, false);
            boolean isHidden = entry.optBoolean(JSON_PACK_HIDDEN, false);

            double cost = entry.optDouble(JSON_PACK_COST, 0);

            ProductPack pack = new ProductPack(productIdentifier,imageUrl, description, priority, coinQuantity, cost, isHot, isSale, isHidden);

            coinPacks.add(pack);
        }

        return coinPacks;
    }

    /**
     * Reads timed store items into TimedOffer objects. A null array gives an empty list. Priority
     * defaults to 1, quantity and coin cost to 0, and the flags to false, while the three dates go
     * through parseOptionalDate.
     */
    @Override
    public final List<TimedOffer> parseListItems(JSONArray items) throws JSONException {
        List<TimedOffer> listItems = null;

        if(items == null) {
            listItems = new ArrayList<TimedOffer>(0);
            return listItems;
        }

        int len = items.length();
        listItems = new ArrayList<TimedOffer>(len);

        for (int i = 0; i < len; i++) {
            JSONObject item = items.getJSONObject(i);
            if( item == null )
                throw new JSONException("Could not parse null Coin Product");

            String itemTitle = item.optString(JSON_LIST_ITEM_TITLE);
            String productIdentifier = item.optString(JSON_LIST_ITEM_PRODUCT_IDENTIFIER);

            String desc = item.optString(JSON_LIST_ITEM_DESCRIPTION);
            String imageUrl = item.optString(JSON_LIST_ITEM_IMAGE_URL);
            int priority = item.optInt(JSON_ITEM_PRIORITY,1);

            int quantity = item.optInt(JSON_LIST_ITEM_QTY,0);

            int cost = item.optInt(JSON_LIST_ITEM_COST,0);


            Date start = parseOptionalDate(item, JSON_LIST_ITEM_AVAILABLE_START);
            Date end = parseOptionalDate(item, JSON_LIST_ITEM_AVAILABLE_END);
            Date expire = parseOptionalDate(item, JSON_LIST_ITEM_EXPIRES_AT);


            String type = item.optString(JSON_LIST_ITEM_PRODUCT_TYPE);
            boolean singleUse= item.optBoolean(JSON_LIST_ITEM_ONE_USE,false);
            boolean isHot = item.optBoolean(JSON_LIST_ITEM_HOT,false);
            boolean isSale = item.optBoolean(JSON_LIST_ITEM_SALE, false);
            boolean isHidden = item.optBoolean(JSON_LIST_ITEM_HIDDEN, false);

            TimedOffer listItem = new TimedOffer(productIdentifier,itemTitle, desc,imageUrl, priority, quantity,
                    cost, start, end, expire, type, singleUse, isHot, isSale, isHidden);

            listItems.add(listItem);
        }

        return listItems;
    }

    /**
     * optString renders a JSON null as the text "null", which is mapped to a null Date here. A
     * missing key yields "", and that is handed to DateUtils.parseDate unchanged.
     */
    private static Date parseOptionalDate(JSONObject source, String key) {

        String dateStr = source.optString(key);

        return "null".equalsIgnoreCase(dateStr) ? null : DateUtils.parseDate(dateStr);
    }

    /**
     * Reads a coin purchase result into a PromoLayout with balance, adjustment, user id, package
     * identifier and counted purchased items. The four scalar keys are required. When the
     * purchased array is absent the method returns null even though those keys were read.
     */
    @Override
    public final PromoLayout parseSettings(JSONObject object) throws JSONException {

        PromoLayout layout = null;
        int balance = object.getInt("coin_balance");
        int adjustment = object.getInt("coin_adjustment");
        int userId = object.getInt("user_id");
        String identifier = object.getString("package_identifier");

        Map<String, Integer> map = new HashMap<String, Integer>();

        JSONArray purchased = object.optJSONArray("purchased");

        if(purchased != null) {

            int len = purchased.length();
            for (int i = 0; i < len; i++) {
                // Repeated names are counted, so ["gem","key","gem"] yields gem=2 and key=1. A
                // non-string element is rendered as its text, while a missing element reads as ""
                // and is counted under that key.
                String temp = purchased.optString(i);
                if (temp != null) {
                    Integer integer = map.get(temp);
                    integer = integer == null ? 1 : ++integer;
                    map.put(temp, integer);
                }
            }

            List<BundleItem> items = new ArrayList<BundleItem>(map.keySet().size());
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                items.add(new BundleItem(entry.getKey(), entry.getValue()));
            }

            layout = new PromoLayout(balance, adjustment, userId, identifier, items);
        }

        return layout;
    }

    /**
     * Reads a leaderboard JSON object into a Snapshot of RankedItems tagged with type. Besides the
     * server rank, each entry gets a zero-based competition rank computed from the array order:
     * equal consecutive scores share a rank and the next distinct score skips ahead. The leaders
     * key is required; size defaults to 0.
     */
    @Override
    public final Snapshot parseTypedItem(JSONObject object, String type) throws JSONException {

        List<RankedItem> rankedItems = new ArrayList<RankedItem>();

        JSONArray leaders = object.getJSONArray(JSON_SNAPSHOT_ENTRIES);


        int len = leaders.length();

        double previousScore = -1;
        int currentRank = 0;
        int previousRank= 0;

        for (int i = 0; i < len; i++) {
            JSONObject leader = leaders.getJSONObject(i);
            long member = leader.optLong(JSON_LEADER_MEMBER, -1);
            double score = leader.optDouble(JSON_LEADER_SCORE, -1);
            int rank = leader.optInt(JSON_LEADER_RANK, -1);

            // previousRank counts how many entries shared the last score. For scores 100, 90, 90,
            // 80 the computed ranks are 0, 1, 1, 3: at 80, currentRank grows from 1 by the two
            // tied entries. Ties are detected only between neighbours, so the array must already
            // be sorted by score.
            if( previousScore != score ) {
                currentRank += previousRank;
                previousRank= 1;
            }
            else {
                previousRank++;
            }

            rankedItems.add(new RankedItem(member, rank, currentRank, score, type));

            previousScore = score;
        }

        int snapSize = object.optInt(JSON_SNAPSHOT_SIZE,0);
        Date resetDate = DateUtils.parseDate(object.optString(JSON_SNAPSHOT_RESET_AT));

        Snapshot snapshot = new Snapshot(rankedItems, snapSize, resetDate);

        return snapshot;

    }

    /**
     * Reads JSON sync data into a SyncPayload. Each game in "games" is parsed with parseItem, and
     * its nested moves and chat_messages are appended to shared flat lists in game order. The
     * optional "user" object goes through parseSession, and when it is absent the four
     * user-derived payload slots are null.
     */
    @Override
    public final SyncPayload parseItemAt(JSONObject object, long senderId) throws JSONException {


        PromoBundle bundle = null;
        List<Move> moves = new ArrayList<Move>();
        List<Game> games = new ArrayList<Game>();
        List<ChatMessage> messages = new ArrayList<ChatMessage>();

        JSONArray jsonGames = object.optJSONArray("games");

        if(jsonGames != null) {

            int len = jsonGames.length();

            for (int i = 0; i < len; i++) {

                JSONObject thisGame = jsonGames.getJSONObject(i);
                games.add(parseItem(thisGame, senderId));

                JSONArray jsonMoves = thisGame.optJSONArray("moves");

                // Empty or missing arrays are skipped, so a game without moves adds nothing rather
                // than failing.
                if(jsonMoves != null && jsonMoves.length() > 0)
                    moves.addAll(parseMovesJson(jsonMoves));

                JSONArray jsonChats = thisGame.optJSONArray("chat_messages");
                if (jsonChats != null && jsonChats.length() > 0)
                    messages.addAll(parseChatMessagesJson(jsonChats));
            }
        }

        JSONObject mbUser = object.optJSONObject("user");

        bundle = parseSession(mbUser);

        SyncPayload payload = new SyncPayload(games, moves, messages, bundle != null ? bundle.getSettings() : null, bundle != null ? bundle.getGames() : null,bundle != null ? bundle.getPromos() : null, bundle != null ? bundle.getCounts() : null);

        return payload;
    }

    /**
     * Reads XML sync data in one pass. Game fields are collected between game tags, users inside a
     * game set the opponent by senderId, and move and chat-message elements are handed to their
     * readers. A current-user element is read by parseUserXml. Reading stops at the closing games
     * tag, so anything after it is ignored. Both error types become IllegalArgumentException.
     */
    @Override
    public final SyncPayload findItemAt(String xmlStr, long senderId) {
        List<Move> moves = null;
        Move move = null;
        PromoBundle promoBundle = null;
        Game game = null;
        List<Game> games = null;
        List<ChatMessage> messages = null;
        ChatMessage singleMes = null;


        long id = -1;
        long creator = -1;
        boolean isMatchMaking = false;
        boolean wasMatchMaking = false;

        Date created = null;
        long opponentId = -1;
        String opponentName = null;
        long facebookUid = 0;
        String facebookName = null;
        String trait = null;
        String ztrack = null;
        long randomSeed = -1;
        String gameData = null;

        String userName = null;
        String userTrait = null;
        String userZtrack = null;
        long userId = -1;
        long userFacebookUid = 0;
        String userFacebookName = null;

        boolean foundGames = false;
        boolean foundGame = false;

        boolean foundUsers = false;
        boolean foundUser = false;

        boolean foundChatMessages = false;

        boolean foundMoves = false;

        boolean doneParsing = false;

        try {
            moves = new ArrayList<Move>();
            games = new ArrayList<Game>();
            messages = new ArrayList<ChatMessage>();
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput( new StringReader(xmlStr) );
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT && !doneParsing) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Container tags are tested before the per-element branches, and open
                        // users win over chat, moves and game fields. An id inside a user
                        // therefore fills userId rather than the game id, and tags inside moves or
                        // chat-messages never touch the game fields.
                        String tag = xpp.getName();

                        if (tag.equalsIgnoreCase("games"))
                        {
                            foundGames = true;
                        }
                        else if (tag.equalsIgnoreCase("game"))
                        {
                            foundGame = true;
                        }
                        else if (tag.equalsIgnoreCase("current-user"))
                        {
                            // parseUserXml is entered on the current-user start tag with the flag
                            // set, and it returns on the matching closing tag, so the next() below
                            // resumes after the user.
                            promoBundle = parseUserXml(xpp, true);
                        }
                        else if (tag.equalsIgnoreCase("users"))
                        {
                            foundUsers = true;
                        }
                        else if (tag.equalsIgnoreCase("chat-messages"))
                        {
                            foundChatMessages = true;
                        }
                        else if (tag.equalsIgnoreCase("moves"))
                        {
                            foundMoves = true;
                        }
                        else if(foundUser)
                        {
                            if(tag.equalsIgnoreCase("name"))
                            {
                                userName = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("id"))
                            {
                                userId = Long.valueOf(xpp.nextText());
                            }
                            else if(tag.equalsIgnoreCase("fb_uid"))
                            {
                                userFacebookUid = Long.valueOf(xpp.nextText());
                            }
                            else if(tag.equalsIgnoreCase("facebook-name"))
                            {
                                userFacebookName = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("trait"))
                            {
                                userTrait = xpp.nextText();
                            }
                            else if(tag.equalsIgnoreCase("ztrack"))
                            {
                                userZtrack = xpp.nextText();
                            }
                        }
                        else if(foundChatMessages)
                        {
                            if (tag.equalsIgnoreCase("chat-message"))
                            {
                                // The chat and move readers each stop on their element's closing
                                // tag, so this loop continues with the following sibling without
                                // re-reading the element's children.
                                singleMes = parseChatMessageXml(xpp, true);
                                messages.add(singleMes);
                            }
                        }
                        else if(foundMoves)
                        {
                            if (tag.equalsIgnoreCase("move"))
                            {
                                move = parseMoveXml(xpp, true);
                                moves.add(move);
                            }
                        }
                        else if(foundUsers)
                        {
                            if (tag.equalsIgnoreCase("user"))
                            {
                                foundUser = true;
                            }
                        }
                        else if (foundGame)
                        {
                            if (tag.equalsIgnoreCase("id"))
                            {
                                id = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("created-by-user-id"))
                            {
                                creator = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("is-matchmaking"))
                            {
                                isMatchMaking = xpp.nextText().equalsIgnoreCase(Boolean.TRUE.toString());
                            }
                            else if (tag.equalsIgnoreCase("created-at"))
                            {
                                created = DateUtils.parseDate(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("random-seed"))
                            {
                                randomSeed = Long.valueOf(xpp.nextText());
                            }
                            else if (tag.equalsIgnoreCase("was-matchmaking"))
                            {
                                wasMatchMaking = xpp.nextText().equalsIgnoreCase(Boolean.TRUE.toString());
                            }
                            else if (tag.equalsIgnoreCase("game_data"))
                            {
                                gameData = xpp.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag2 = xpp.getName();

                        if (tag2.equalsIgnoreCase("games") && foundGames)
                        {
                            foundGames = false;
                            doneParsing = true;
                            continue;
                        }
                        else if (tag2.equalsIgnoreCase("game") && foundGame)
                        {
                            // Unlike parseGameXml, no required-field checks are made here, so a
                            // game missing id or created-at is kept with -1 or null. All game and
                            // opponent fields are then reset so the next game starts clean.
                            game = new Game(id, created, creator, opponentId, opponentName, facebookUid, facebookName,
                                    trait, ztrack, isMatchMaking, wasMatchMaking, randomSeed, gameData);
                            games.add(game);
                            foundGame = false;
                            id = -1;
                            creator = -1;
                            isMatchMaking = false;
                            wasMatchMaking = false;
                            created = null;
                            opponentId = -1;
                            opponentName = null;
                            facebookUid = 0;
                            facebookName = null;
                            trait = null;
                            ztrack = null;
                            randomSeed = -1;
                            gameData = null;
                        }
                        else if(tag2.equalsIgnoreCase("chat-messages") && foundChatMessages)
                        {
                            foundChatMessages = false;
                        }
                        else if(tag2.equalsIgnoreCase("moves") && foundMoves)
                        {
                            foundMoves = false;
                        }
                        else if(tag2.equalsIgnoreCase("users") && foundUsers)
                        {
                            foundUsers = false;
                        }
                        else if(tag2.equalsIgnoreCase("user") && foundUser)
                        {
                            // The same opponent rule as parseGameXml: the last user in the game
                            // whose id is neither -1 nor senderId supplies the opponent.
                            if (userId != -1 && userId != senderId)
                            {
                                opponentName = userName != null ? new String(userName) : null;
                                opponentId = Long.valueOf(userId);
                                facebookUid = Long.valueOf(userFacebookUid);
                                facebookName = userFacebookName != null ? new String(userFacebookName) : null;
                                trait = userTrait != null ? new String(userTrait) : null;
                                ztrack = userZtrack != null ? new String(userZtrack) : null;
                            }
                            foundUser = false;
                            userName = null;
                            userTrait = null;
                            userZtrack = null;
                            userId = -1;
                            userFacebookUid = 0;
                            userFacebookName = null;
                        }

                        break;
                }
                eventType = xpp.next();
            }

            // A document without current-user leaves promoBundle null, and every user-derived
            // payload slot is then null.
            SyncPayload syncPayload = new SyncPayload(games, moves, messages, promoBundle != null ? promoBundle.getSettings() : null,promoBundle != null ? promoBundle.getGames() : null,promoBundle != null ? promoBundle.getPromos() : null, promoBundle != null ? promoBundle.getCounts() : null);

            return syncPayload;

        } catch (IOException e) {
            Log.e(LOG_TAG,"Could not parse sync data", e);
            throw new IllegalArgumentException( "Could not parse sync data", e);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG,"Could not parse sync data", e);
            throw new IllegalArgumentException( "Could not parse sync data", e);
        }
    }

    /**
     * Reads a custom dialog definition into a PromoCard. A null object returns null. Under
     * "custom_dialog", the keys title, message, image, message_type, cell_header_text,
     * cell_detail_text and buttons are required and throw JSONException when missing. priority
     * defaults to 0.
     */
    @Override
    public final PromoCard parseSchedule(JSONObject object) throws JSONException {

        PromoCard promo = null;

        if( object == null) {
            return promo;
        }

        JSONObject customDialog = object.getJSONObject("custom_dialog");

        String title = customDialog.getString("title");
        String message = customDialog.getString("message");
        String image = customDialog.getString("image");
        String bodyType = customDialog.getString("message_type");
        String headerText = customDialog.getString("cell_header_text");
        String detailTex = customDialog.getString("cell_detail_text");
        int priority = customDialog.optInt("priority", 0);

        DialogMetaData metaData = null;

        JSONObject metaObj = customDialog.optJSONObject("meta_data");

        // meta_data is optional; when present its four strings default to "" through optString,
        // and when absent the metadata stays null.
        if(metaObj != null) {
            String xpromoId = metaObj.optString("xpromo_id");
            String imageUrl = metaObj.optString("dialog_image_url");
            String iTunesId = metaObj.optString("install_url");
            String katoId = metaObj.optString("app_url");
            metaData = new DialogMetaData(xpromoId, imageUrl, iTunesId, katoId);
        }

        JSONArray buttons = customDialog.getJSONArray("buttons");

        int len = buttons.length();
        ArrayList<PromoAction> actions = new ArrayList<PromoAction>(len);

        for (int i = 0; i < len; i++) {
            JSONObject button = buttons.getJSONObject(i);
            PromoAction action = null;

            String text = null;
            String type = null;
            String url = null;
            boolean removeFromBar = false;
            boolean requiresRemoval = false;

            // Each button field is optional: a missing text, type or url stays null and a missing
            // flag stays false, so every button in the array becomes a PromoAction.
            if(button.has("button_text")) {
                text = button.getString("button_text");
            }

            if(button.has("button_type")) {
                type = button.getString("button_type");
            }

            if(button.has("button_url")) {
                url = button.getString("button_url");
            }

            if(button.has("remove_from_bar")) {
                removeFromBar = button.getBoolean("remove_from_bar");
            }

            if(button.has("requires_removal")) {
                requiresRemoval = button.getBoolean("requires_removal");
            }

            action = new PromoAction(type, text, removeFromBar, requiresRemoval, url);
            actions.add(action);
        }

        promo = new PromoCard(title, message, bodyType, actions, headerText, detailTex, image, priority, metaData);

        return promo;
    }

    /** json serialization **/
    private List<Move> parseMovesJson(JSONArray moves) throws JSONException {

        // Parses each element with parseItemList, so a move missing one of that method's required
        // keys fails the whole array.
        int len = moves.length();
        List<Move> returnMoves = new ArrayList<Move>(len);
        for (int i = 0; i < len; i++)
        {
            JSONObject move = moves.getJSONObject(i);
            returnMoves.add(parseItemList(move));
        }
        return returnMoves;
    }


    /**
     * Parses each element with parseLink. Missing keys never throw there, so only a non-object
     * element aborts this list.
     */
    private List<ChatMessage> parseChatMessagesJson(JSONArray chatMessages) throws JSONException {

        int len = chatMessages.length();
        List<ChatMessage> returnChats = new ArrayList<ChatMessage>(len);
        for (int i = 0; i < len; i++)
        {
            JSONObject chatObj = chatMessages.getJSONObject(i);
            returnChats.add(parseLink(chatObj));
        }
        return returnChats;
    }

    /**
     * Copies every key of the object into a map with getInt, which accepts numbers and numeric
     * strings and throws JSONException for any other value.
     */
    private static Map<String, Integer> parseIntMap(JSONObject object)
            throws JSONException {
        Map<String, Integer> returnMap = new HashMap<String, Integer>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Integer val = object.getInt(key);
                returnMap.put(key, val);
            }
        return returnMap;

    }

    /**
     * Decodes "name:value" pairs separated by commas. For "a:1,b:2,c,d:x,e:1:2" only a=1 and b=2
     * are kept: c and e:1:2 do not split into exactly two parts, and d:x is not an integer. Names
     * are not trimmed, so " b" keeps its leading space.
     */
    private static Map<String, Integer> parseVariants(String str) {

        String[] details = str.split(",");
        Map <String, Integer> returnHash = new HashMap<String, Integer>();
        for (String detail:details) {

            String[] result = detail.split(":");
            if (result.length == 2) {
                try {
                    int resultInt = Integer.parseInt(result[1]);
                    returnHash.put(result[0], resultInt);
                } catch (NumberFormatException nfe) {
                // ignoring for now.
                }
            }


        }
        return returnHash;
    }

    /**
     * Reads a chat message JSON object without required keys. id, user_id and game_id default to
     * -1, a missing message is null, created_at is null when absent, and code defaults to 0.
     */
    @Override
    public final ChatMessage parseLink(JSONObject object) throws JSONException {
        long id = object.optLong("id", -1);
        String message = object.optString(JSON_CHAT_MESSAGE,null);
        Date createdAt = object.has(JSON_CREATED_AT) ? DateUtils.parseDate(object.getString(JSON_CREATED_AT)) : null;
        int code = object.optInt(JSON_CHAT_CODE);
        long userId = object.optLong(JSON_CHAT_USER_ID, -1);
        long gameId = object.optLong(JSON_CHAT_GAME_ID, -1);

        ChatMessage chatMessage = new ChatMessage(id, message, userId, createdAt, code, gameId);
        return chatMessage;
    }
}
