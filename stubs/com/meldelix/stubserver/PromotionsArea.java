/*
 * Stand-in for the maker's promotions service (PromoServer's *.promotions.example hosts, called
 * by com.meldelix.sdk.promotions.PromoRequest as POST {base}/<method name> with a JSON body). Not
 * the real service: it serves only what was put into it and keeps what the app sends.
 *
 *  - POST /promotions/content/<method>  (e.g. .../promotion.get): stores the JSON body as the
 *    "data" that later calls of that method get (a test or the start command puts it there).
 *  - POST /promotion.track: keeps the event; answers {"data":{"tracked":<count so far>}}.
 *  - POST /promotion.<other>: answers {"data": <stored content>}, or {"data":{}} when none.
 *  - GET /promotions/tracked: the kept tracking calls, as a JSON array.
 */
package com.meldelix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromotionsArea implements StubServer.Area {
    private static final String CONTENT = "/promotions/content/";

    private final Map<String, JSONObject> content = new ConcurrentHashMap<>();
    private final List<JSONObject> tracked = new CopyOnWriteArrayList<>();

    @Override
    public StubServer.Response handle(StubServer.Request request) throws Exception {
        if ("GET".equals(request.method) && "/promotions/tracked".equals(request.path)) {
            return StubServer.Response.json(new JSONArray(tracked).toString());
        }
        if (!"POST".equals(request.method)) {
            return null;
        }
        if (request.path.startsWith(CONTENT)) {
            content.put(request.path.substring(CONTENT.length()), new JSONObject(request.bodyText()));
            return StubServer.Response.json("{\"stored\":true}");
        }
        if (!request.path.startsWith("/promotion.")) {
            return null;
        }
        String method = request.path.substring(1);
        JSONObject params = new JSONObject(request.bodyText());
        if ("promotion.track".equals(method)) {
            tracked.add(params);
            return StubServer.Response.json(new JSONObject().put("data",
                    new JSONObject().put("tracked", tracked.size())).toString());
        }
        JSONObject data = content.get(method);
        return StubServer.Response.json(new JSONObject().put("data", data == null ? new JSONObject() : data)
                .put("game_id", params.opt("game_id")).toString());
    }
}
