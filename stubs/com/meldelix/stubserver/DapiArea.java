/*
 * Stand-in for the maker's DAPI (the *.example DAPI hosts that DAPIRequest, DAPIRequest1 and
 * AnonymousAuth call). Not the real service: it decodes the requests as DAPIEncoder (v1.2) and
 * DAPIEncoder1 (v1.1) encode them, keeps what it is sent, and answers from that.
 *
 * Wire format read here (at path "/", where every DAPI base URL points):
 *  - v1.2 (DAPIRequest): POST form p = {"c":[{"m":method,"al":{args},"n":name}...],
 *    "t":{"a":appId,"n":snid, "u":user,"s":session | "as":secret}}, v = 1.2.
 *    Answer: {"error":null,"calls":[{"n":name,"data":any,"msg":text}...]} (one entry per call,
 *    in order); a failed call has "data":null and its reason in "msg" (and "error").
 *  - v1.1 (DAPIRequest1): POST form (or query) p = {"a":app,"al":"<args json>","id":method,
 *    "ai":appId,"sn":snid[,"us":session,"u":user]}, s = signature, v = 1.1.
 *    Answer: {"error":null,"data":any,"msg":text}, or {"error":{"code":..,"message":..}}.
 *  - method "batch.multiCall" (both versions): args {"calls":[call...]} where a call is a v1.2
 *    call object or a v1.1 payload object; data is the list of the calls' answers.
 *  - A whole-request failure (no payload, a bad anonymous session) is {"error":{"code","message"}}.
 *    Bad sessions say "core.authException", as the sdk's retry logic looks for.
 *
 * Sessions: a user-auth call on the anonymous network (sn 24) must carry a token this stand-in
 * issued (auth.issueToken) for that user; JSON-quoted tokens (AnonymousAuth.getTokenInfo) are
 * unquoted first. Other networks' sessions are taken as given (their sign-in is another stand-in).
 *
 * HOW TO ADD METHODS (the hook for other areas, e.g. UserData, Friends, Neighbors, Match,
 * ExternalSn, Experiment, PushNotification):
 *   1. Write your own class in this package with a public no-argument constructor that calls
 *        DapiArea.register("userData.", call -> ...);   // a method-name prefix, or a full name
 *      once per family. A handler gets a Call (method, args, appId, snid, user, zid, userAuth,
 *      version, state()) and returns the call's data (JSONObject, JSONArray, String, Boolean,
 *      Number or null), or throws DapiArea.CallError for a failed call.
 *   2. Add its class name to EXTENSIONS below (one line). Every DapiArea made loads them, so the
 *      handlers are registered before the first request.
 *   call.state() is this server's own map for the prefix the handler was registered under (a new
 *   server starts empty); call.area.state("auth.") reaches another family's map. The longest
 *   registered prefix that matches a method wins.
 */
package com.meldelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DapiArea implements StubServer.Area {

    /** Classes that register more method families (see the comment at the top). */
    private static final String[] EXTENSIONS = {
            "com.meldelix.stubserver.DapiSocialHandlers",
            "com.meldelix.stubserver.AdEngineHandlers",
    };

    /** Answers one DAPI call. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A failed call: its code and message go back in the answer. */
    public static class CallError extends Exception {
        public final int code;

        public CallError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One decoded call. */
    public static final class Call {
        public final DapiArea area;
        public final String version;
        public final String method;
        /** The call's arguments; empty when none were sent. */
        public final JSONObject args;
        public final String appId;
        public final String snid;
        /** The user the call is signed for ("u"), or null for app auth. */
        public final String user;
        /** The session token as sent (unquoted), or null for app auth. */
        public final String session;
        /** For user auth: the zid the session belongs to (for other networks, the user as sent). */
        public final String zid;
        public final boolean userAuth;
        String family;

        Call(DapiArea area, String version, String method, JSONObject args, String appId, String snid,
             String user, String session, String zid, boolean userAuth) {
            this.area = area;
            this.version = version;
            this.method = method;
            this.args = args;
            this.appId = appId;
            this.snid = snid;
            this.user = user;
            this.session = session;
            this.zid = zid;
            this.userAuth = userAuth;
        }

        /** This server's state for the family (registered prefix) that answers the call. */
        public Map<String, Object> state() {
            return area.state(family);
        }

        /** The zid the call acts for: the session's, else the "zid" argument. */
        public String zidOrArg() {
            return zid != null ? zid : args.optString("zid", null);
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    /** Registers the handler for methods whose name starts with the prefix. */
    public static void register(String prefix, Handler handler) {
        HANDLERS.put(prefix, handler);
    }

    static {
        register("auth.", DapiArea::auth);
    }

    private final Map<String, Map<String, Object>> states = new ConcurrentHashMap<>();

    public DapiArea() {
        for (String name : EXTENSIONS) {
            try {
                Class.forName(name).getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // not written yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** This server's state map for one family (registered prefix). */
    public Map<String, Object> state(String family) {
        return states.computeIfAbsent(family, k -> new ConcurrentHashMap<>());
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws Exception {
        // Every DAPI host is called at its root.
        if (!"/".equals(request.path)) {
            return null;
        }
        Map<String, String> params = request.params();
        String version = params.get("v");
        String payload = params.get("p");
        if (payload == null || !("1.2".equals(version) || "1.1".equals(version))) {
            return null;
        }
        JSONObject p;
        try {
            p = new JSONObject(payload);
        } catch (JSONException e) {
            return StubServer.Response.json(errorAnswer(400, "core.invalidPayload: " + e.getMessage()).toString());
        }
        try {
            return StubServer.Response.json("1.2".equals(version) ? answer12(p).toString() : answer11(p).toString());
        } catch (CallError e) {
            return StubServer.Response.json(errorAnswer(e.code, e.getMessage()).toString());
        }
    }

    // ---------------------------------------------------------------- v1.2

    private JSONObject answer12(JSONObject p) throws Exception {
        JSONObject token = p.optJSONObject("t");
        if (token == null) {
            token = new JSONObject();
        }
        String appId = token.optString("a", null);
        String snid = token.optString("n", null);
        boolean userAuth = token.has("s");
        String user = token.optString("u", null);
        String session = userAuth ? unquote(token.opt("s")) : null;
        String zid = userAuth ? checkSession(snid, user, session) : null;
        JSONArray calls = p.optJSONArray("c");
        if (calls == null) {
            throw new CallError(400, "core.invalidPayload: no calls");
        }
        JSONArray answers = new JSONArray();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject c = calls.getJSONObject(i);
            JSONObject answer = answerCall(new Call(this, "1.2", c.optString("m"), argsOf(c.opt("al")), appId,
                    snid, user, session, zid, userAuth));
            if (c.has("n")) {
                answer.put("n", c.get("n"));
            }
            answers.put(answer);
        }
        return new JSONObject().put("error", JSONObject.NULL).put("calls", answers);
    }

    // ---------------------------------------------------------------- v1.1

    private JSONObject answer11(JSONObject p) throws Exception {
        JSONObject answer = answerCall(call11(p));
        if (!answer.isNull("error")) {
            return errorAnswer(answer.getJSONObject("error").optInt("code"), answer.optString("msg"));
        }
        return answer.put("error", JSONObject.NULL);
    }

    private Call call11(JSONObject p) throws CallError {
        boolean userAuth = p.has("us");
        String snid = p.optString("sn", null);
        String user = p.optString("u", null);
        String session = userAuth ? unquote(p.opt("us")) : null;
        String zid = userAuth ? checkSession(snid, user, session) : null;
        return new Call(this, "1.1", p.optString("id"), argsOf(p.opt("al")), p.optString("ai", null), snid, user,
                session, zid, userAuth);
    }

    // ---------------------------------------------------------------- calls

    /** {"data":..,"msg":..} for a call, or {"data":null,"msg":reason,"error":{..}} when it fails. */
    private JSONObject answerCall(Call call) throws JSONException {
        JSONObject answer = new JSONObject();
        try {
            Object data = "batch.multiCall".equals(call.method) ? multiCall(call) : dispatch(call);
            answer.put("data", data == null ? JSONObject.NULL : data);
            answer.put("error", JSONObject.NULL);
        } catch (CallError e) {
            fail(answer, e.code, e.getMessage());
        } catch (Exception e) {
            fail(answer, 500, "core.internalError: " + e);
        }
        return answer;
    }

    private static void fail(JSONObject answer, int code, String message) throws JSONException {
        answer.put("data", JSONObject.NULL);
        answer.put("msg", message);
        answer.put("error", new JSONObject().put("code", code).put("message", message));
    }

    private Object dispatch(Call call) throws Exception {
        String best = null;
        for (String prefix : HANDLERS.keySet()) {
            if (call.method.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            throw new CallError(404, "core.methodNotFound: " + call.method);
        }
        call.family = best;
        return HANDLERS.get(best).handle(call);
    }

    private JSONArray multiCall(Call batch) throws Exception {
        JSONArray calls = batch.args.optJSONArray("calls");
        if (calls == null) {
            throw new CallError(400, "batch.invalidCalls: no calls");
        }
        JSONArray answers = new JSONArray();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject c = calls.getJSONObject(i);
            Call call = c.has("id") ? call11(c)
                    : new Call(this, batch.version, c.optString("m"), argsOf(c.opt("al")), batch.appId, batch.snid,
                    batch.user, batch.session, batch.zid, batch.userAuth);
            answers.put(answerCall(call));
        }
        return answers;
    }

    // ---------------------------------------------------------------- anonymous auth

    private static final long TOKEN_LIFE_SECONDS = 24 * 60 * 60;

    /** auth.registerDevice, auth.issueToken, auth.getTokenInfo for the anonymous network. */
    private static Object auth(Call call) throws Exception {
        Map<String, Object> state = call.state();
        switch (call.method) {
            case "auth.registerDevice": {
                String password = call.args.optString("password", "");
                if (password.isEmpty()) {
                    throw new CallError(400, "auth.missingPassword");
                }
                String userId = "anon-" + UUID.randomUUID().toString().replace("-", "");
                String zid = String.valueOf(nextZid(state));
                JSONObject device = new JSONObject().put("userId", userId).put("zid", zid)
                        .put("password", password).put("appId", call.appId);
                state.put("user:" + userId, device);
                return new JSONObject().put("userId", userId).put("zid", zid);
            }
            case "auth.issueToken": {
                JSONObject device = (JSONObject) state.get("user:" + call.args.optString("userId"));
                if (device == null || !device.getString("password").equals(call.args.optString("password"))) {
                    throw new CallError(403, "auth.invalidCredentials");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                String expires = String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_LIFE_SECONDS);
                JSONObject info = new JSONObject().put("token", token).put("expires", expires)
                        .put("zid", device.getString("zid")).put("userId", device.getString("userId"))
                        .put("appId", call.args.optString("appId", call.appId));
                state.put("token:" + token, info);
                return info;
            }
            case "auth.getTokenInfo": {
                String token = unquote(call.args.opt("token"));
                JSONObject info = token == null ? null : (JSONObject) state.get("token:" + token);
                if (info == null) {
                    throw new CallError(404, "auth.unknownToken");
                }
                return new JSONObject(info.toString())
                        .put("valid", Long.parseLong(info.getString("expires")) > System.currentTimeMillis() / 1000);
            }
            default:
                throw new CallError(404, "core.methodNotFound: " + call.method);
        }
    }

    private static synchronized long nextZid(Map<String, Object> state) {
        long zid = (Long) state.getOrDefault("nextZid", 1000001L);
        state.put("nextZid", zid + 1);
        return zid;
    }

    /**
     * The zid of a user-auth call: on the anonymous network the session must be a token issued
     * here for that user; elsewhere the user is taken as given.
     */
    private String checkSession(String snid, String user, String session) throws CallError {
        if (!"24".equals(snid)) {
            return user;
        }
        Object info = session == null ? null : state("auth.").get("token:" + session);
        try {
            if (info == null || !((JSONObject) info).getString("zid").equals(user)) {
                throw new CallError(1003, "core.authException: invalid session for user " + user);
            }
            if (Long.parseLong(((JSONObject) info).getString("expires")) <= System.currentTimeMillis() / 1000) {
                throw new CallError(1003, "auth.sessionExpired");
            }
        } catch (JSONException e) {
            throw new CallError(1003, "core.authException: " + e.getMessage());
        }
        return user;
    }

    // ---------------------------------------------------------------- helpers

    /** Arguments given as an object, as JSON text, or not at all. */
    private static JSONObject argsOf(Object al) throws CallError {
        if (al instanceof JSONObject) {
            return (JSONObject) al;
        }
        if (al instanceof String && !((String) al).isEmpty()) {
            try {
                Object value = new JSONTokener((String) al).nextValue();
                if (value instanceof JSONObject) {
                    return (JSONObject) value;
                }
                return new JSONObject().put("value", value);
            } catch (JSONException e) {
                throw new CallError(400, "core.invalidArgs: " + e.getMessage());
            }
        }
        return new JSONObject();
    }

    /** A token as text: a JSON string literal ("\"abc\"") loses its quotes; an object becomes its text. */
    private static String unquote(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        String text = value.toString();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            try {
                return (String) new JSONTokener(text).nextValue();
            } catch (JSONException | ClassCastException e) {
                return text;
            }
        }
        return text;
    }

    private static JSONObject errorAnswer(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }
}
