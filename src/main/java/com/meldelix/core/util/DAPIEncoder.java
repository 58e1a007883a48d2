/*
 * Builds the JSON request bodies for DAPI calls from plain strings, using the short key names held
 * in the constants. encodeCall makes one call object and each encodeToken makes a credential
 * object. The encodePayload overloads wrap calls in an array under "c" and, except the first, add
 * a token under "t", returning the result as text. The session encoders produce the user_id and
 * access_token object that FacebookUserSession sends as its token.
 */
package com.meldelix.core.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAPIEncoder {

	/**
	 * Private so the class serves only as a holder of static helpers.
	 */
	private DAPIEncoder() {
	}

	private final static String TAG = DAPIEncoder.class.getSimpleName();
	public final static String DAPI_BASE_URL = "http://api.service.example/";
	public final static String DAPI_BASE_SSL_URL = "https://api.service.example/";
        public final static String DAPI_STAGING_BASE_URL = "http://api.staging.service.example/";
	public final static String DAPI_BATCH_CALL = "batch.multiCall";
	public final static String DAPI_VERSION = "1.2";
	/**
	 * SNID and NAME share the key "n", so the social network id given to encodeToken lands under
	 * "n".
	 */
	public final static String SNID = "n";
	public final static String PAYLOAD = "p";
	public final static String SESSION = "s";
	public final static String ARGS = "al";
	public final static String SECRET = "as";
	public final static String USER_ID = "u";
	public final static String CALLS = "c";
	public final static String APPID = "a";
	public final static String NAME = "n";
	public final static String METHOD = "m";
	public final static String TOKEN = "t";
	public final static String VERSION = "v";

	public static JSONObject encodeCall(
			String _method,
			String _args,
			String _name) throws JSONException {
		// Arguments must be the text of a JSON object, since they are parsed and nested under
		// "al": "{\"id\":5}" becomes a nested object, while other text throws JSONException to the
		// caller.
		JSONObject call = new JSONObject();
		call.put(METHOD, _method);

                // Some methods don't have arguments.
		if (!TextUtils.isEmpty(_args))
			call.put(ARGS, new JSONObject(_args));

                if (!TextUtils.isEmpty(_name))
                        call.put(NAME, _name);
		return call;
	}

	public static JSONObject encodeToken(
			String _app_id,
			String _sn_id,
			String _zr_uid,
			String _session) throws JSONException {
		JSONObject token = new JSONObject();
		token.put(APPID, _app_id);
		token.put(NAME, _sn_id);
		token.put(USER_ID, _zr_uid);
		// A session that parses as a JSON object is nested, so "{\"user_id\":\"7\"}" stays
		// structured; any other text, such as a bare token, is stored as a plain string.
		try {
			token.put(SESSION, new JSONObject(_session));
		} catch (JSONException e) {
			// session is not a json string, it's just a string
			token.put(SESSION, _session);
		}
		return token;
	}

	public static JSONObject encodeToken(
			String _app_id,
			String _name,
			String _secret) throws JSONException {
		JSONObject token = new JSONObject();
		token.put(APPID, _app_id);
		token.put(NAME, _name);
		// The secret goes under "as" in place of the user id and session used by the other
		// overload.
		token.put(SECRET, _secret);
		return token;
	}

	public static String encodePayload(
			String _method,
			String _args,
			String _name) throws JSONException {
		JSONObject payload = new JSONObject();
		JSONArray calls = new JSONArray();
		// This overload always sends exactly one call; the overloads taking a JSONArray accept a
		// prepared list of calls instead.
		calls.put(encodeCall(_method, _args, _name));
		payload.put(CALLS, calls);
		return payload.toString();
	}

	public static String encodePayload(String _method, String _args, String _name,
			String _app_id,
			String _sn_id,
			String _zr_uid,
			String _session) throws JSONException {
		JSONObject payload = new JSONObject();
		JSONArray calls = new JSONArray();
		calls.put(encodeCall(_method, _args, _name));
		payload.put(CALLS, calls);
		// Method "m1" with no args or name gives
		// {"c":[{"m":"m1"}],"t":{"a":..,"n":..,"u":..,"s":..}}, though key order in the text may
		// vary.
		payload.put(TOKEN, encodeToken(_app_id, _sn_id, _zr_uid, _session));
		return payload.toString();
	}

	public static String encodePayload(String _method, String _args, String _name,
			String _app_id,
			String _sn_id,
			String _secret) throws JSONException {
		JSONObject payload = new JSONObject();
		JSONArray calls = new JSONArray();
		calls.put(encodeCall(_method, _args, _name));
		payload.put(CALLS, calls);
		payload.put(TOKEN, encodeToken(_app_id, _sn_id, _secret));
		return payload.toString();
	}

	public static String encodePayload(
			String _app_id,
			String _sn_id,
			String _zr_uid,
			String _session,
			JSONArray _calls) throws JSONException {
		JSONObject payload = new JSONObject();
		payload.put(CALLS, _calls);
		payload.put(TOKEN, encodeToken(_app_id, _sn_id, _zr_uid, _session));
		return payload.toString();
	}

	public static String encodePayload(
			String _app_id,
			String _sn_id,
			String _secret,
			JSONArray _calls) throws JSONException {
		JSONObject payload = new JSONObject();
		payload.put(CALLS, _calls);
		payload.put(TOKEN, encodeToken(_app_id, _sn_id, _secret));
		return payload.toString();
	}

	public static String encodeSession(String _user_id, String _access_token) throws JSONException {
		JSONObject session = new JSONObject();
		session.put("user_id", _user_id);
		session.put("access_token", _access_token);
		return session.toString();
	}

	/**
	 * Produces the same two fields as encodeSession, under the same key strings the session
	 * classes use for user id and token.
	 */
	public static String encodeFacebookSession(String _user_id, String _access_token) throws JSONException {
		JSONObject session = new JSONObject();
		session.put("user_id", _user_id);
		session.put("access_token", _access_token);
		return session.toString();
	}
}
