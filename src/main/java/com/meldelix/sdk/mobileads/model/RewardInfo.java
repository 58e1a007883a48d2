/*
 * Holds a reward's type and amount. toJson writes them under the same "type" and "value" keys the
 * JSON constructor reads, returning null if building the JSON fails.
 */
package com.meldelix.sdk.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reward information
 */
public final class RewardInfo {
    public final String type;
    public final int value;

    public RewardInfo(JSONObject json){
        this(json.optString("type"), json.optInt("value"));
    }

    public RewardInfo(String type, int value){
        this.type = type;
        this.value = value;
    }

    public final String toJson(){
        String json = null;

        try{
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("value", value);

            json = obj.toString();
        }catch(JSONException e){}

        return json;
    }
}
