package com.meldelix.toybox.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Turns request parameters into name/value pairs for URL and form encoding. */
public final class ParamUtils {

    private ParamUtils() {
    }

    /** One pair per entry, in the map's iteration order. */
    public static List<NameValuePair> toNameValuePairs(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }
}
