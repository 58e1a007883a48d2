/*
 * Declares the contract for turning a JSON array of opponent records into FriendSuggestion
 * objects, each stamped with a caller-chosen tag.
 */
package com.meldelix.words_intl.parser;

import com.meldelix.wfframework.parse.ResponseParser;
import com.meldelix.words_intl.data2.FriendSuggestion;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface OpponentParser extends ResponseParser {
    List<FriendSuggestion> parseOpponents(final JSONArray jsonArray,
                                          final int tag) throws JSONException;
}
