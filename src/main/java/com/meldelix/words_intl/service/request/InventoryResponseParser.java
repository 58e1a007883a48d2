/*
 * Fetches a game's inventory as a GameInventoryRequest and, instead of returning products,
 * rewrites that inventory into the body that its GameDataUpdateTask will send.
 */
package com.meldelix.words_intl.service.request;

import android.content.Context;

import com.meldelix.wfframework.model.GameProduct;
import com.meldelix.wfframework.network.requests.GameInventoryRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InventoryResponseParser extends GameInventoryRequest {
    final GameDataUpdateTask task;

    public InventoryResponseParser(GameDataUpdateTask task, final Context context, long gameId) {
        super(context, gameId, null);
        this.task = task;
    }

    @Override
    protected final List<GameProduct> parseInventory(JSONObject json) throws JSONException {

        JSONArray names = json.names();
        if (names != null && names.length() > 0) {
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                // Keys are player ids as decimal strings; for playerId 42 only the object under
                // "42" loses its themeboard, and other players' entries stay intact.
                if (name.equals(Long.toString(task.playerId))) {
                    JSONObject inventory = json.getJSONObject(name);
                    inventory.remove("themeboard");
                }
            }
        }

        JSONObject inventory = new JSONObject();
        // The result has the shape {"game_data": {"inventory": ...}} and is stored on the task,
        // which getBody later serializes; null is returned because no product list is needed.
        inventory.put("inventory", json);
        JSONObject gameData = new JSONObject();
        gameData.put("game_data", inventory);

        task.gameData = gameData;

        return null;
    }

    @Override
    protected final Object parseJsonObject(final JSONObject json) throws JSONException {
        return parseInventory(json);
    }
}
