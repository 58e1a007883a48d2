/*
 * onSuccess can receive null JSON when the response was a data-only true; onError carries a status
 * code and message, with JSON that may be null.
 */
package com.meldelix.sdk.mobileads.dapi;

import org.json.JSONObject;

/**
 * Callback for DAPI responses.
 */
public interface DapiCallback
{
    abstract void onError(int responseCode, String message, JSONObject json);

    abstract void onSuccess(JSONObject json);
}
