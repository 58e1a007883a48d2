/*
 * Converts a JSON array of opponent records into a list of FriendSuggestion objects, one per
 * element and in array order, with the caller's tag copied onto each.
 */
package com.meldelix.words_intl.parser;

import com.meldelix.wfframework.parse.DefaultSerializer;
import com.meldelix.words_intl.data2.FriendSuggestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpponentParserImpl
        extends DefaultSerializer
        implements OpponentParser {
    @Override
    public final List<FriendSuggestion> parseOpponents(final JSONArray jsonArray, final int tag) throws JSONException {
        final List<FriendSuggestion> opponents;
        // A null array gives an empty list rather than null, so callers can iterate the result
        // without a check.
        if (jsonArray == null) {
            opponents = new ArrayList<FriendSuggestion>(0);
        }
        else {
            opponents = new ArrayList<FriendSuggestion>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse, so no partial list is returned.
                JSONObject opponentObj = jsonArray.getJSONObject(i);
                if (opponentObj == null) {
                    throw new JSONException("Could not parse null Find Someone New Opponent");
                }

                // Missing keys do not fail: optLong yields 0 and optString yields an empty string,
                // so a record without fb_id ends up with fbId 0.
                final long gwfId = opponentObj.optLong("gwf_id");
                final String trait = opponentObj.optString("trait");
                final String ztrack = opponentObj.optString("ztrack");

                final long fbId = opponentObj.optLong("fb_id");
                final String fbName = opponentObj.optString("fb_name");

                final FriendSuggestion player = new FriendSuggestion(gwfId, trait, ztrack, fbId, fbName, tag);

                opponents.add(player);
            }
        }
        return opponents;
    }
}
