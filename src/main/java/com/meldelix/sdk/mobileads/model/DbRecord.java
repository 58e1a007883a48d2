/*
 * Base for storable model records. It gives helpers that read typed cursor columns with defaults
 * and that parse JSON text into a JSONObject. Subclasses call these while rebuilding themselves
 * from database rows.
 */
package com.meldelix.sdk.mobileads.model;

import android.database.Cursor;

import com.rentavik.jackson.JsonParseException;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONObject;

import com.meldelix.sdk.mobileads.utils.JsonParser2;

public class DbRecord {
    private static final String TAG = DbRecord.class.getSimpleName();

    public static final JSONObject EMPTY_JSON_OBJECT = new JSONObject();
    public static final JSONArray EMPTY_JSON_ARRAY = new JSONArray();

    /**
     * Returns 0 both when the column is absent (index -1) and when its value is SQL NULL, so
     * callers cannot tell either case from a stored 0.
     */
    public static int readInt(Cursor cursor, final String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        return ((index == -1 || cursor.isNull(index)) ? 0 : cursor.getInt(index));
    }

    public static long readLong(Cursor cursor, final String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        return ((index == -1 || cursor.isNull(index)) ? 0L : cursor.getLong(index));
    }

    public static String readString(Cursor cursor, final String columnName) {
        return readStringAt(cursor, cursor.getColumnIndex(columnName));
    }

    /**
     * Null for an absent column or SQL NULL; readString routes through here.
     */
    public static String readStringAt(Cursor cursor, final int index) {
        return ((index == -1 || cursor.isNull(index)) ? null : cursor.getString(index));
    }

    /**
     * Only JsonParseException is caught and turned into null; any other failure from the parser
     * propagates to the caller.
     */
    public static JSONObject parseJson(final String json) {
        JSONObject result = null;
        try {
            result = JsonParser2.parse(new StringReader(json));
        } catch (JsonParseException e) {
            // Unparseable JSON yields null.
        }
        return result;
    }
}
