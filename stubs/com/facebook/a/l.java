/*
 * Stand-in for the Facebook SDK's utility class, known in this tree only by its obfuscated name
 * com.facebook.a.l. Written from its callers, which pass it an answer text and catch j for an
 * error answer.
 */
package com.facebook.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class l {
    private l() {
    }

    /** Parses an answer; an answer holding an "error" object is thrown as j. */
    public static JSONObject b(String response) throws JSONException, j {
        JSONObject json = new JSONObject(response);
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new j(error.optString("message"), error.optString("type"));
        }
        return json;
    }
}
