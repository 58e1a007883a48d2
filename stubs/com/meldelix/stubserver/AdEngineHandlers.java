/*
 * Stand-in for the maker's ad server methods on the DAPI: adEngine.fetchAds, adEngine.selectAds
 * and adEngine.report, and the ad SDK's telemetry track.logCount / track.logAssociate (all called
 * by com.meldelix.sdk.mobileads.dapi.DapiService). Not the real ad
 * server: every requested slot is answered with one line item holding one plain placeholder
 * creative, and reported events are kept. Registered into DapiArea (see its top comment); the
 * placeholder pictures themselves are served by AdCreativesArea.
 *
 * Answers (the call's data):
 *  - fetchAds {adSlotNames, misc, context, ...}: {"adSlots":[placement...], "errors":[]}; each
 *    placement has one IMAGE creative whose content is https://ads.example/creatives/<slot>.png.
 *  - selectAds: the same, but a RICH (MRAID) creative; for a slot that was not fetched before
 *    (the rewarded slots) the placement carries a reward of 10 "coins", a claim naming the slot,
 *    the client and the request, and its signature. The creative's page credits the reward
 *    through mraidext with a provider payload and signature made here.
 *  - report {events:[...]}: {"received": n}; the events are kept in order under "events".
 *  - track.logCount / track.logAssociate: true; the calls' arguments are kept under "tracked".
 * Kept in the family's state: "requests" (each call's method and args, in order), "events".
 */
package com.meldelix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdEngineHandlers {
    public static final String CREATIVE_BASE = "https://ads.example/creatives/";

    public AdEngineHandlers() {
        DapiArea.register("adEngine.", AdEngineHandlers::handle);
        DapiArea.register("track.", AdEngineHandlers::track);
    }

    @SuppressWarnings("unchecked")
    private static Object handle(DapiArea.Call call) throws Exception {
        Map<String, Object> state = call.state();
        List<JSONObject> requests = (List<JSONObject>) state.computeIfAbsent("requests", k -> new CopyOnWriteArrayList<JSONObject>());
        requests.add(new JSONObject().put("method", call.method).put("args", call.args));
        switch (call.method) {
            case "adEngine.fetchAds":
                return slots(call, false);
            case "adEngine.selectAds":
                return slots(call, true);
            case "adEngine.report": {
                List<JSONObject> events = (List<JSONObject>) state.computeIfAbsent("events", k -> new CopyOnWriteArrayList<JSONObject>());
                JSONArray sent = call.args.optJSONArray("events");
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    events.add(sent.getJSONObject(i));
                }
                return new JSONObject().put("received", sent == null ? 0 : sent.length());
            }
            default:
                throw new DapiArea.CallError(404, "core.methodNotFound: " + call.method);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object track(DapiArea.Call call) throws Exception {
        if (!"track.logCount".equals(call.method) && !"track.logAssociate".equals(call.method)) {
            throw new DapiArea.CallError(404, "core.methodNotFound: " + call.method);
        }
        List<JSONObject> tracked = (List<JSONObject>) call.state().computeIfAbsent("tracked", k -> new CopyOnWriteArrayList<JSONObject>());
        tracked.add(new JSONObject().put("method", call.method).put("args", call.args));
        return Boolean.TRUE;
    }

    private static JSONObject slots(DapiArea.Call call, boolean select) throws Exception {
        JSONArray names = call.args.optJSONArray("adSlotNames");
        if (names == null || names.length() == 0) {
            throw new DapiArea.CallError(400, "adEngine.invalidArgs: no adSlotNames");
        }
        JSONObject context = call.args.optJSONObject("context");
        String requestId = context == null ? "" : context.optString("requestId");
        String clientId = call.args.optJSONObject("misc") == null ? "" : call.args.getJSONObject("misc").optString("clientId");
        JSONArray adSlots = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            String slot = names.getString(i);
            int id = 100 + Math.abs(slot.hashCode() % 100000);
            JSONObject content;
            JSONObject creative = new JSONObject().put("id", id).put("redirect", "https://ads.example/click/" + slot)
                    .put("weight", 1).put("offlineServable", true);
            JSONObject placement = new JSONObject().put("name", slot).put("width", 320).put("height", 50)
                    .put("rotationInterval", 0).put("rotationCap", 0).put("loadTimeout", 0)
                    .put("interstitialCloseDelay", 0);
            if (!select) {
                creative.put("type", "IMAGE");
                content = new JSONObject().put("payloadType", "URL").put("payload", CREATIVE_BASE + slot + ".png")
                        .put("width", 320).put("height", 50);
            } else {
                String claim = "slot=" + slot + "&client=" + clientId + "&request=" + requestId;
                String providerPayload = "reward:" + slot + ":" + requestId;
                creative.put("type", "RICH");
                content = new JSONObject().put("payloadType", "HTML").put("payload", rewardedPage(providerPayload,
                        sign(providerPayload)));
                placement.put("w2eRewards", new JSONArray().put(new JSONObject().put("type", "coins").put("value", 10)))
                        .put("w2eRewardClaim", claim).put("w2eRewardClaimSignature", sign(claim))
                        .put("w2eActivityId", "activity-" + slot);
            }
            creative.put("contents", new JSONArray().put(content));
            JSONObject lineItem = new JSONObject().put("id", id).put("name", "placeholder " + slot)
                    .put("type", "standard").put("priority", 1).put("goalType", "UNLIMITED")
                    .put("creatives", new JSONArray().put(creative));
            placement.put("lineItems", new JSONArray().put(lineItem));
            adSlots.put(placement);
        }
        return new JSONObject().put("adSlots", adSlots).put("errors", new JSONArray());
    }

    /** A plain MRAID page: it starts, and a tap credits the reward and finishes. */
    private static String rewardedPage(String payload, String signature) {
        return "<html><head><script src=\"mraid.js\"></script><script src=\"mraid_ext.js\"></script></head>"
                + "<body style=\"margin:0;background:#2a7;color:#fff;font:24px sans-serif;text-align:center\""
                + " onload=\"mraidext.start()\"><p>Rewarded ad</p>"
                + "<p><a style=\"color:#fff\" href=\"#\" onclick=\"mraidext.credit('" + payload + "','" + signature
                + "');mraidext.finish();return false;\">Collect</a></p></body></html>";
    }

    /** Hex SHA-256 of the text: the stand-in's signature. */
    static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
