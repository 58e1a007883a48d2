package com.meldelix.sdk.promotions;

import org.json.JSONObject;

/**
 * Simple interface for a callback for the PromoRequest
 */
public interface PromoCallback {
    /**
     * Callback when a request is sucesful
     * @param data the response JSON
     */
    void onSuccess(JSONObject data);

    /**
     * Callback when a request fails
     * @param code the status code
     * @param message The error message
     */
    void onFailure(int code, String message);
}
