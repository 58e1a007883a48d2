package com.meldelix.core.util;

import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIRequest1;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DAPIEncoder1 {

	private DAPIEncoder1() {
	}

	public final static String DAPI_BATCH_CALL = "batch.multiCall";
	public final static String DAPI_VERSION = "1.1";
	public final static String DAPI_BASE_URL = "http://api.service.example/";
	public final static String DAPI_BASE_SSL_URL = "https://api.service.example/";

	/**
	 * A method to build the dapi payload, or ptok
	 * 
	 * @param _app
	 *            - the application secret key
	 * @param _al
	 *            - payload of method arguments in JSON String format
	 * @param _id
	 *            - the dapi method path
	 * @param _ai
	 *            - the application id
	 * @param _sn
	 *            - social network id (facebook or anonymous)
	 * @param _us
	 *            - user social network token (access token for facebook users)
	 * @param _u
	 *            - user id (if facebook then it's userid, if anonymous then
	 *            it's zid)
	 * @return the payload string
	 */
	public static String encodePayload(String _app, String _al, String _id, String _ai,
			String _sn, String _us, String _u) {
		StringBuilder payload = new StringBuilder();
		payload.append("{");
		payload.append("\"a\":\"");
		payload.append(_app);
		payload.append("\",");
		payload.append("\"al\":");
		payload.append(JSONObject.quote(_al));
		payload.append(",");
		payload.append("\"id\":\"");
		payload.append(_id);
		payload.append("\",");
		payload.append("\"ai\":\"");
		payload.append(_ai);
		payload.append("\",");
		payload.append("\"sn\":\"");
		payload.append(_sn);
		payload.append("\",");
		payload.append("\"us\":");
		payload.append(JSONObject.quote(_us));
		payload.append(",");
		payload.append("\"u\":\"");
		payload.append(_u);
		payload.append("\"");
		payload.append("}");

		return payload.toString();
	}

	public static String encodePayload(String _app, String _al, String _id, String _ai, String _sn) {
		StringBuilder payload = new StringBuilder();
		payload.append("{");
		payload.append("\"a\":\"");
		payload.append(_app);
		payload.append("\",");
		payload.append("\"al\":");
		payload.append(JSONObject.quote(_al));
		payload.append(",");
		payload.append("\"id\":\"");
		payload.append(_id);
		payload.append("\",");
		payload.append("\"ai\":\"");
		payload.append(_ai);
		payload.append("\",");
		payload.append("\"sn\":\"");
		payload.append(_sn);
		payload.append("\"");
		payload.append("}");

		return payload.toString();
	}

	/**
	 * A method to build the dapi signature, or stok
	 * 
	 * @param _app
	 *            - the application secret key
	 * @param _al
	 *            - payload of method arguments in JSON String format
	 * @param _id
	 *            - the dapi method path
	 * @param _ai
	 *            - the application id
	 * @param _sn
	 *            - social network id (facebook or anonymous)
	 * @param _as
	 *            - (optional) secret key
	 * @return A hashed string
	 */
	public static String encodeSignature(String _app, String _al, String _id, String _ai,
			String _sn, String _as) {
		StringBuffer stringbuffer;
		StringBuilder sig = new StringBuilder();
		sig.append(_app);
		sig.append(":");
		sig.append(_al);
		sig.append(":");
		sig.append(_id);
		sig.append(":");
		sig.append(_ai);
		sig.append(":");
		sig.append(_sn);
		sig.append(":");
		if (!TextUtils.isEmpty(_as)) {
			sig.append(_as);
			sig.append(":");
		}
		sig.append(DAPI_VERSION);
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
			messagedigest.update(sig.toString().getBytes());
			byte[] digest = messagedigest.digest();
			stringbuffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				String s = Integer.toHexString(0xff & digest[i]);
				if (s.length() < 2)
					stringbuffer.append("0");
				stringbuffer.append(s);
			}
			return stringbuffer.toString();
		} catch (NoSuchAlgorithmException nosuchalgorithmexception) {
			nosuchalgorithmexception.printStackTrace();
		}
		return null;
	}

	public static String encodeSignature(String _app, String _al, String _id, String _ai,
			String _sn) {
		return encodeSignature(_app, _al, _id, _ai, _sn, null);
	}

	/**
	 * Returns the JSON string representation of the list of the dapi requests
	 * to be ran in a multicall.
	 * 
	 * @param _requests
	 *            - A list of DAPIRequest
	 * @return The JSON representation of the dapi requests
	 */
	public static String encodeMultiCall(List<DAPIRequest1> _requests) {
		boolean first = true;
		StringBuilder ret = new StringBuilder();
		ret.append("{");
		ret.append("\"calls\":[");
		for (DAPIRequest1 req : _requests) {
			if (first)
				first = false;
			else
				ret.append(",");
			ret.append(req.toString());
		}
		ret.append("]");
		ret.append("}");
		return ret.toString();
	}

	/**
	 * Encodes a valid facebook session string.
	 * 
	 * @param _u
	 *            - the user's id
	 * @param _us
	 *            - the user's access token
	 * @return the JSON representation of the facebook session.
	 */
	public static String encodeFacebookSession(String _u, String _us) throws JSONException {
		JSONObject sessionObj = new JSONObject();
		sessionObj.put("user_id", _u);
		sessionObj.put("access_token", _us);
		sessionObj.put("oauth", true);
		return sessionObj.toString();
	}

	/**
	 * Encodes a valid anonymous user session string.
	 * 
	 * @param _u
	 *            - the user's id
	 * @param _us
	 *            - the user's access token
	 * @return the JSON representation of an anonymous session.
	 */
	public static String encodeAnonymousSession(String _u, String _us) {
		return JSONObject.quote(_us);
	}

	public static String encode(String _baseUrl, String _app, String _al, String _id, String _ai,
			String _sn, String _us, String _u, String _as)
			throws UnsupportedEncodingException {

		// Build parameters
		StringBuilder request = new StringBuilder();
		request.append(_baseUrl);
		request.append("?p=");

		StringBuilder payload = new StringBuilder();
		payload.append("{");
		payload.append("\"a\":\"");
		payload.append(_app);
		payload.append("\",");
		payload.append("\"al\":");
		payload.append(JSONObject.quote(_al));
		payload.append(",");
		payload.append("\"id\":\"");
		payload.append(_id);
		payload.append("\",");
		payload.append("\"ai\":\"");
		payload.append(_ai);
		payload.append("\",");
		payload.append("\"sn\":\"");
		payload.append(_sn);
		payload.append("\"");
		if (_us != null) {
			payload.append(",");
			payload.append("\"us\":");
			payload.append(JSONObject.quote(_us));
			payload.append(",");
			payload.append("\"u\":\"");
			payload.append(_u);
			payload.append("\"");
		}
		payload.append("}");

		request.append(URLEncoder.encode(payload.toString(), "UTF-8"));

		// Build Signature
		if (_us != null || _as != null) {
			StringBuffer stringbuffer;
			StringBuilder sig = new StringBuilder();
			sig.append(_app);
			sig.append(":");
			sig.append(_al);
			sig.append(":");
			sig.append(_id);
			sig.append(":");
			sig.append(_ai);
			sig.append(":");
			sig.append(_sn);
			sig.append(":");
			if (_us == null) {
				sig.append(_as);
				sig.append(":");
			}
			sig.append(DAPI_VERSION);

			String stok = null;
			try {
				MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
				messagedigest.update(sig.toString().getBytes());
				byte[] digest = messagedigest.digest();
				stringbuffer = new StringBuffer();
				for (int i = 0; i < digest.length; i++) {
					String s = Integer.toHexString(0xff & digest[i]);
					if (s.length() < 2)
						stringbuffer.append("0");
					stringbuffer.append(s);
				}
				stok = stringbuffer.toString();
			} catch (NoSuchAlgorithmException nosuchalgorithmexception) {
				nosuchalgorithmexception.printStackTrace();
			}

			if (stok != null) {
				request.append("&s=");
				request.append(stok);
			}
		}

		// Build API Version
		request.append("&v=");
		request.append(DAPI_VERSION);

		return request.toString();
	}

	public static String encode(String _app, String _al, String _id, String _ai, String _sn,
			String _us, String _u, String _as) throws UnsupportedEncodingException {
		return encode(DAPI_BASE_SSL_URL, _app, _al, _id, _ai, _sn, _us, _u, _as);
	}
}
