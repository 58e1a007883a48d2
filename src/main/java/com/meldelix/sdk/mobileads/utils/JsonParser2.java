package com.meldelix.sdk.mobileads.utils;

import com.rentavik.jackson.JsonParseException;

import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one JSON object from a reader.
 */
public final class JsonParser2 {

    private JsonParser2() {
    }

    /** @throws JsonParseException when the text cannot be read or is not one JSON object */
    public static JSONObject parse(Reader reader) throws JsonParseException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int n; (n = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, n);
            }
            return new JSONObject(text.toString());
        } catch (IOException e) {
            throw new JsonParseException(String.valueOf(e));
        } catch (JSONException e) {
            throw new JsonParseException(e.getMessage());
        }
    }
}
