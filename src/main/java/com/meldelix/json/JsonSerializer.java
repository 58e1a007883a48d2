/*
 * Turns any object into a JSON string by reflection: toJsonObject walks the object's class and
 * superclasses, and toJsonValue converts each field value, recursing back into toJsonObject for
 * values org.json cannot wrap. Write failures from org.json surface as IllegalArgumentException
 * from toJson.
 */
package com.meldelix.json;

import com.meldelix.json.annotation.JsonName;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an object's instance fields as a JSON object, each under its JsonName value or else its
 * field name. Null fields are left out.
 */
public class JsonSerializer {

    public String toJson(Object object) {
        try {
            return toJsonObject(object).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot serialize " + object, e);
        }
    }

    private JSONObject toJsonObject(Object object) throws JSONException {
        JSONObject json = new JSONObject();
        // Starts at the runtime class and climbs to, but not including, Object, so inherited
        // fields are written too.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient and compiler-generated fields are never written.
                if (field.isSynthetic() || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                JsonName name = field.getAnnotation(JsonName.class);
                String key = name != null ? name.value() : field.getName();
                // Subclass fields are visited first, so on a key clash the subclass value wins; if
                // that value is null nothing was put, and a superclass field with the same key is
                // written instead.
                if (json.has(key)) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(field.toString(), e);
                }
                // Null fields are left out, unlike null elements inside collections, arrays and
                // maps, which become JSON null.
                if (value != null) {
                    json.put(key, toJsonValue(value));
                }
            }
        }
        return json;
    }

    private Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        // Enums are written by toString, which is the constant's name unless the enum overrides
        // it.
        if (value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value) {
                array.put(toJsonValue(element));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject map = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into strings with String.valueOf, e.g. an Integer key 7 becomes
                // "7".
                map.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return map;
        }
        Object wrapped = JSONObject.wrap(value);
        // Not a JSON type, collection, map, array or java.* value: write its own fields.
        return wrapped != null ? wrapped : toJsonObject(value);
    }
}
