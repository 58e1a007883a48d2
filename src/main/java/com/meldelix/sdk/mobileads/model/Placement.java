/*
 * Describes an ad placement: size, ad type, timing and rotation settings, reward data and the line
 * items that can fill it. Four constructors build it from a database row plus line items, from
 * server JSON, around a single line item, or as a copy of another placement with ad-slot overrides
 * layered on top. AdSelector uses the copy form to merge a creative's overrides. toContentValues
 * writes the row fields back under the column names the cursor constructor reads, leaving line
 * items to be passed in separately. Equality and hashing depend on the name alone.
 */
package com.meldelix.sdk.mobileads.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Placement extends DbRecord{

    // Columns from Placement table
    private String name;
    private int width;
    private int height;
    private AdType adType;
    private int interstitialCloseDelay;
    private int loadTimeout;
    private RewardInfo reward;
    private RewardClaim rewardClaim;
    private String activityId;
    private JSONObject localizationMap;

    // Rotation settings and line items
    private int rotationInterval = 0;
    private int rotationCap = 0;
    /**
     * The cursor and single-item constructors replace this with a fresh list, parseLineItems
     * appends to it, and the copy constructor shares the source's list by reference.
     */
    private ArrayList<LineItem> lineItems = new ArrayList<LineItem>();

    public Placement(Cursor cursor, List<LineItem> lis){
        name = readString(cursor, "name");
        width = readInt(cursor, "width");
        height = readInt(cursor, "height");
        rotationInterval = readInt(cursor, "rotationInterval");
        rotationCap = readInt(cursor, "rotationCap");
        adType = AdType.fromValue(readInt(cursor, "type"));
        interstitialCloseDelay = readInt(cursor, "interstitialCloseDelay");
        loadTimeout = readInt(cursor, "loadTimeout");

        // lis must not be null; the copy keeps later changes to lis from reaching this placement.
        lineItems = new ArrayList<LineItem>(lis);

        // Reward and localization map share one try block, so a parse failure in either clears
        // both, even a reward that had already parsed.
        try{
            String rewardStr = readString(cursor, "w2eReward");
            if (rewardStr != null)
                reward = new RewardInfo(new JSONObject(rewardStr));

            String localizationStr = readString(cursor, "w2eLocalizationMap");
            if (localizationStr != null)
                localizationMap = new JSONObject(localizationStr);
        }catch(JSONException e){
            reward = null;
            localizationMap = null;
        }

        // The name column is read again to give the claim its owner.
        rewardClaim = new RewardClaim(readString(cursor, "name"),
                readString(cursor, "w2eRewardClaim"),
                readString(cursor, "w2eRewardClaimSignature"),
                readString(cursor, "w2eProviderPayload"),
                readString(cursor, "w2eProviderPayloadSignature"));

        activityId = readString(cursor, "w2eActivityId");
    }

    /**
     * Each field takes the override's value when the key is present and the other placement's
     * value otherwise. For example, overrides holding only height 250 copy everything from other
     * except the height.
     */
    public Placement(Placement other, JSONObject adSlotOverrides){
        // A null other leaves every field at its default: a null ad type, a null claim and an
        // empty line-item list.
        if (other != null){
            JSONObject json = null;
            try{
                // Re-parsing the text gives a separate object; if a JSONException occurs, an empty
                // object is used and every field comes from other.
                json = new JSONObject(adSlotOverrides==null?"":adSlotOverrides.toString());
            }catch(JSONException e){
                json = new JSONObject();
            }

            // name is assigned first so that the RewardClaim below carries the overridden name.
            name = json.optString("name", other.name);
            height = json.optInt("height", other.height);
            width = json.optInt("width", other.width);
            rotationInterval = json.optInt("rotationInterval", other.rotationInterval);
            rotationCap = json.optInt("rotationCap", other.rotationCap);
            // other.adType must be non-null here. An override type is an integer run through
            // fromValue, so unknown integers become Standard.
            adType = AdType.fromValue(json.optInt("type", other.adType.getValue()));
            interstitialCloseDelay = json.optInt("interstitialCloseDelay", other.interstitialCloseDelay);
            loadTimeout = json.optInt("loadTimeout", other.loadTimeout);
            rewardClaim = new RewardClaim(name,
                    json.optString("w2eRewardClaim", other.rewardClaim.getRewardClaim()),
                    json.optString("w2eRewardClaimSignature", other.rewardClaim.getRewardClaimSignature()),
                    json.optString("w2eProviderPayload", other.rewardClaim.getProviderPayload()),
                    json.optString("w2eProviderPayloadSignature", other.rewardClaim.getProviderPayloadSignature()));

            activityId = json.optString("w2eActivityId", other.activityId);
            // Only the first reward object in the array counts; a missing array or a non-object
            // first element keeps other's reward.
            if (json.optJSONArray("w2eRewards") != null && json.optJSONArray("w2eRewards").optJSONObject(0) != null){
                JSONObject o = json.optJSONArray("w2eRewards").optJSONObject(0);
                reward = new RewardInfo(o.optString("type"), o.optInt("value"));
            }else{
                reward = other.reward;
            }

            if (json.optJSONArray("w2eLocalizationMaps") != null && json.optJSONArray("w2eLocalizationMaps").optJSONObject(0) != null){
                localizationMap = adSlotOverrides.optJSONArray("w2eLocalizationMaps").optJSONObject(0);
            }else{
                localizationMap = other.localizationMap;
            }

            // This is the same list instance, not a copy; AdSelector copies it before filtering.
            lineItems = other.lineItems;
        }
    }

    /**
     * Builds a one-item Immediate placement, for which AdSelector takes this line item and its
     * first creative without weighting.
     */
    public Placement(String name, LineItem li){
        this.name = name;
        height = 0;
        width = 0;
        adType = AdType.Immediate;
        reward = null;
        rewardClaim = new RewardClaim(name, null, null, null, null);
        localizationMap = new JSONObject();
        interstitialCloseDelay = 0;
        loadTimeout = 15;
        activityId = null;

        rotationInterval = 0;
        rotationCap = 0;
        lineItems = new ArrayList<LineItem>();
        lineItems.add(li);
    }

    // Parses the placement and its line items from JSON
    public Placement(JSONObject json) throws JSONException{
        // name, height and width are required, because getString and getInt throw JSONException
        // when they are missing. The other numbers default to 0, and a missing type reads as 0,
        // which is Standard.
        if (json != null){
            name = json.getString("name");
            height = json.getInt("height");
            width = json.getInt("width");
            rotationInterval = json.optInt("rotationInterval", 0);
            rotationCap = json.optInt("rotationCap", 0);
            adType = AdType.fromValue(json.optInt("type"));
            interstitialCloseDelay = json.optInt("interstitialCloseDelay", 0);
            loadTimeout = json.optInt("loadTimeout", 0);

            // Appends to the initializer's empty list; every array element must be an object, or
            // getJSONObject throws.
            parseLineItems(json);

            // An empty w2eRewards array leaves the reward unset.
            if (json.optJSONArray("w2eRewards") != null && json.optJSONArray("w2eRewards").optJSONObject(0) != null){
                JSONObject o = json.optJSONArray("w2eRewards").optJSONObject(0);
                reward = new RewardInfo(o.optString("type"), o.optInt("value"));
            }

            rewardClaim = new RewardClaim(name, json.optString("w2eRewardClaim"), json.optString("w2eRewardClaimSignature"),
                    json.optString("w2eProviderPayload"), json.optString("w2eProviderPayloadSignature"));

            activityId = json.optString("w2eActivityId");

            // Only the first localization map in the array is kept; otherwise the field stays
            // null.
            if (json.optJSONArray("w2eLocalizationMaps") != null && json.getJSONArray("w2eLocalizationMaps").optJSONObject(0) != null){
                localizationMap = json.getJSONArray("w2eLocalizationMaps").optJSONObject(0);
            }
        }
    }

    public final String getName(){ return name; }
    public final int getRotationInterval(){ return rotationInterval; }
    public final int getRotationCap(){ return rotationCap; }
    public final int getInterstitialCloseDelay(){ return interstitialCloseDelay; }
    public final int getLoadTimeout(){ return loadTimeout; }
    public final ArrayList<LineItem> getLineItems(){ return lineItems; }
    public final AdType getAdType(){ return adType; }
    public final RewardInfo getReward(){ return reward; }
    public final RewardClaim getRewardClaim(){ return rewardClaim; }
    public final String getActivityId(){ return activityId; }

    /**
     * Builds a fresh map on each call, so callers can change it freely. A null localization map
     * gives null rather than an empty map.
     */
    public final HashMap<String, String> getLocalizationMap(){
        if (localizationMap == null)
            return null;

        HashMap<String, String> map = new HashMap<String, String>();

        Iterator<String> iter = localizationMap.keys();
        while(iter.hasNext()){
            String key = iter.next();
            map.put(key, localizationMap.optString(key,null));
        }

        return map;
    }

    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("width", width);
        values.put("height", height);
        values.put("rotationCap", rotationCap);
        values.put("rotationInterval", rotationInterval);
        values.put("type", adType.getValue());
        values.put("interstitialCloseDelay", interstitialCloseDelay);
        values.put("loadTimeout", loadTimeout);

        // The reward is written as JSON text, which the cursor constructor parses back through
        // RewardInfo.
        if (reward != null)
            values.put("w2eReward", reward.toJson());

        values.put("w2eRewardClaim", rewardClaim.getRewardClaim());
        values.put("w2eRewardClaimSignature", rewardClaim.getRewardClaimSignature());
        values.put("w2eProviderPayload", rewardClaim.getProviderPayload());
        values.put("w2eProviderPayloadSignature", rewardClaim.getProviderPayloadSignature());
        values.put("w2eActivityId", activityId);

        if (localizationMap != null){
            values.put("w2eLocalizationMap", localizationMap.toString());
        }

        return values;
    }

    private void parseLineItems( final JSONObject json ) throws JSONException
    {
        JSONArray array = json.optJSONArray("lineItems");

        if (array != null){
            final int size = array.length();
            for(int i=0;i<size;i++){
                lineItems.add(new LineItem(array.getJSONObject(i)));
            }
        }
    }

    @Override
    public final int hashCode() {
        // Matches equals: placements with the same name hash alike, and a null name hashes to 0.
        return (name == null) ? 0 : name.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj instanceof Placement == false)
            return false;

        final Placement rhs = (Placement)obj;

        // A null name equals only the same instance, which the identity check above has already
        // handled.
        if (name == null || !name.equals(rhs.name))
            return false;

        return true;
    }
}
