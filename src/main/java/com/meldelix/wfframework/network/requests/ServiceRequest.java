/*
 * Supplies the shared behaviour for service requests on top of HttpTask. Subclasses give the
 * method, URL, body and content types through createParams and parse the reply. This class adds
 * common headers when a request is built, reads version flags and the session cookie from
 * responses, builds URLs and turns HTTP statuses into ErrorCode values. The cookie is static, so a
 * Set-Cookie received by one request is sent by every later one in the process. mapErrorCode and
 * reportError both set errorCode2 next to HttpTask's numeric code. onCleanup then calls onError or
 * onSuccess on the callback, and onFinished adds onResult only on success.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.toybox.utils.HashUtils;
import com.meldelix.toybox.utils.HttpTask;
import com.meldelix.toybox.utils.ParamUtils;
import com.meldelix.wfframework.c2dm.C2dmSupport;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for various Words Service requests.
 */
public abstract class ServiceRequest<Result> extends HttpTask<Result> {
	private static final String logTag = ServiceRequest.class.getSimpleName();
	/**
	 * Shared by all instances, it holds the last Set-Cookie value seen and is never cleared here.
	 */
	private static String cookie = null;

	protected ResponseCallback<Result>	callback;
	/**
	 * False by default; only when it is set does onRequestBuilt try to add X-Access-Token.
	 */
	protected boolean					sendAccessToken;

	protected User						user;
	protected String					requestBody;

	/**
	 * ErrorCode counterpart of HttpTask's numeric errorCode. mapErrorCode or reportError fill it,
	 * and onCleanup passes it to the callback's onError.
	 */
	protected ErrorCode					errorCode2;

	/**
	 * Read from the Client-Version response header; these keep 0 and false when that header is
	 * absent.
	 */
	protected int						clientMajorVersion;
	protected int						clientMinorVersion;
	protected boolean					forceUpgrade;
	protected boolean					maintenanceMode;

	protected GameSource				session;

	protected ServiceRequest(Context context, ResponseCallback<Result> callback) {
		super(context);
		this.callback = callback;
		this.sendAccessToken = false;
	}

	public final void setUser(User user) {
		this.user = user;
	}

	public final void setSendAccessToken(boolean sendAccessToken) {
		this.sendAccessToken = sendAccessToken;
	}

	public final void setRequestBody(String body) {
		this.requestBody = body;
	}

	public final String doRequest() {
		return requestBody;
	}

	@Override
	protected void onRequestBuilt(HttpRequest req) {
		// User-Agent reads <softwareCode><variant>/<versionName>.
		req.setHeader("User-Agent", ServiceLocator.getReporter().getSoftwareCode()
				+ WFApplication.getVariant(WFApplication.getInstance()) + "/"
				+ ServiceLocator.getReporter().getVersionName());
		// Spaces in the OS release and in the model are replaced by %20.
		req.setHeader("Device-OS", Build.VERSION.RELEASE.replace(" ", "%20"));
		req.setHeader("Device-Id", FileUtils2.getDeviceId3(context, true));
		req.setHeader("Device-Model", Build.MODEL.replace(" ", "%20"));
		req.setHeader(
				"Device-Platform",
				com.meldelix.wfframework.ServiceLocator.isTablet() ? "AndroidHD"
						: "Android");
		req.setHeader("X-Product", ServiceLocator.getReporter().getSoftwareCode() + "/"
				+ ServiceLocator.getReporter().getVersionName());
		req.setHeader("Cache-Control", "no-cache");
		req.setHeader("Pragma", "no-cache");

		// Authorization is sent only when a user is set and has a signature.
		String signature = user != null ? user.getSignature() : null;
		if (null != signature) {
			req.setHeader("Authorization", signature);
		}

		// The access token needs the flag, a stored token and a live connection; if any is
		// missing, the header is left off.
		if (sendAccessToken && ServiceLocator.getNetworking().getAccessToken() != null
				&& ServiceLocator.getNetworking().isConnected()) {
			req.setHeader("X-Access-Token", ServiceLocator
					.getNetworking().getAccessToken());
		}
		if (cookie != null)
			req.setHeader("Cookie", cookie);
	}

	static public String getCookie() {
		return cookie;
	}

	@Override
	protected void onResponseReceived(HttpResponse response) {
		// Grab client version info if present.

		Header clientVersion = response.getFirstHeader("Client-Version");
		if (null != clientVersion) {
			String clientVersionString = clientVersion.getValue();
			if (null != clientVersionString) {
				// The header holds four comma-separated fields: major version, minor version,
				// force-upgrade flag and maintenance flag. For "3, 1, 0, 1" this gives major 3,
				// minor 1, forceUpgrade false and maintenanceMode true. With fewer than three
				// commas, indexOf returns -1 and substring throws. Non-numeric versions make
				// Integer.valueOf throw.
				String split = clientVersionString.substring(0, clientVersionString.indexOf(",")).trim();
				clientVersionString = clientVersionString.substring(
						clientVersionString.indexOf(",") + 1,
						clientVersionString.length());
				String minorVersionString = clientVersionString.substring(0,
						clientVersionString.indexOf(",")).trim();
				clientVersionString = clientVersionString.substring(
						clientVersionString.indexOf(",") + 1,
						clientVersionString.length());

				String forceUpgradeString = clientVersionString.substring(0,
						clientVersionString.indexOf(",")).trim();
				clientVersionString = clientVersionString.substring(
						clientVersionString.indexOf(",") + 1,
						clientVersionString.length());

				String maintenanceModeString = clientVersionString.substring(0,
						clientVersionString.length()).trim();

				clientMajorVersion = Integer.valueOf(split);
				clientMinorVersion = Integer.valueOf(minorVersionString);
				// Only the exact text "1" counts as true; any other value gives false.
				forceUpgrade = forceUpgradeString.equals("1");
				maintenanceMode = maintenanceModeString.equals("1");
			}
		}

		// Store Session Header data if present
		Header sessionCookie = response.getFirstHeader("Set-Cookie");
		if (null != sessionCookie) {
			String sessionString = sessionCookie.getValue();
			if (sessionString != null) {
				// The whole header value, attributes included, replaces the stored cookie. Only
				// the first Set-Cookie header is read.
				cookie = sessionString;
			}
		}
	}

	/**
	 * Builds a request URI of the form http://host/path?key1=value1&key2=value2
	 */
	protected final String buildUrl(String baseUrl, String path,
			Map<String, String> params, String suffixIn) {
		// A caller's non-null map is changed in place when device_token is added.
		if (null == params) {
			params = new HashMap<String, String>();
		}

		C2dmSupport serviceFactory = new C2dmSupport(context);

		// append device token if c2dm is available
		if (serviceFactory.isAvailable()) {
			String checkNulldeviceToken = com.meldelix.wfframework.ServiceLocator.getConfigStore()
					.getSettings().getToken();
			// only if a cached token exists
			if (null != checkNulldeviceToken)
				params.put("device_token", checkNulldeviceToken);
		}
		StringBuilder url = new StringBuilder(baseUrl);
		url.append("/").append(path);
		if (!params.isEmpty()) {
			url.append("?").append(URLEncodedUtils.format(ParamUtils.toNameValuePairs(params), "UTF-8"));

			if (suffixIn != null)
				url.append("&").append(suffixIn);
		} else if (suffixIn != null)
			url.append("?").append(suffixIn);

		return url.toString();
	}

	/**
	 * Same as the four-argument form but without a suffix; this is the form the request classes
	 * here call.
	 */
	public final String buildUrl(String baseUrl, String path,
			Map<String, String> params) {
		if (null == params) {
			params = new HashMap<String, String>();
		}

		C2dmSupport serviceFactory = new C2dmSupport(context);

		// append device token if c2dm is available
		if (serviceFactory.isAvailable()) {
			String checkNulldeviceToken = com.meldelix.wfframework.ServiceLocator.getConfigStore()
					.getSettings().getToken();
			// only if a cached token exists
			if (null != checkNulldeviceToken)
				params.put("device_token", checkNulldeviceToken);
		}
		StringBuilder url = new StringBuilder(baseUrl);
		url.append("/").append(path);
		if (!params.isEmpty()) {
			url.append("?").append(
					URLEncodedUtils.format(ParamUtils.toNameValuePairs(params), "UTF-8"));
		}

		return url.toString();
	}

	@Override
	public final void onStart() {
		// Do nothing.
	}

	@Override
	public final void onCleanup() {
		if (null != callback) {
			// Byte counts and elapsed time are copied into the callback's timestamp fields before
			// the outcome is reported.
			callback.firstTimestamp = requestBytes;
			callback.secondTimestamp = responseBytes;
			callback.thirdTimestamp = elapsedMillis;
			if (errorCode != 0) {
				// An UnauthorizedAccess failure broadcasts the deauthorization action first,
				// unless a subclass turns shouldBroadcastDeauth off.
				if (errorCode2 == ErrorCode.UnauthorizedAccess)
					if (shouldBroadcastDeauth()) {
						Intent i = new Intent(ServiceRequest.getDeauthorizedAction(context));
						context.sendBroadcast(i);
					}
				// The first argument is always 0 here; the detail is in errorCode2 and
				// errorMessage.
				callback.onError(0, errorCode2, errorMessage);
			} else {
				callback.onSuccess(result);
			}
		}
	}

	@Override
	public final void onFinished() {
		if (null != callback) {
			callback.firstTimestamp = requestBytes;
			callback.secondTimestamp = responseBytes;
			callback.thirdTimestamp = elapsedMillis;
			// onResult is called only on success, and it gets the major version but not the minor.
			if (errorCode == 0) {
				callback.onResult(clientMajorVersion, forceUpgrade, maintenanceMode,
						result);
			}
		}
	}

	/**
	 * Returns parameter map for user device and app information.
	 */
	static protected Map<String, String> buildLoginParams(Context context, String email) {
		StringBuilder buf = new StringBuilder();
		buf.append(
				ServiceLocator.getReporter().getSoftwareCode()
						+ WFApplication.getVariant(WFApplication.getInstance()))
				.append(", ")
				.append(ServiceLocator.getReporter()
						.getVersionCode())
				.append(", ")
				.append(email.toLowerCase()); // lower case emails
		// If hashing fails, the error is only logged and the hash parameter goes out empty.
		String sGenHash = "";
		try {
			String thaHash = HashUtils.sha1Hex(buf.toString());
			sGenHash = thaHash;
		} catch (NoSuchAlgorithmException e1) {
			Log.e(logTag, "buildLoginParams NoSuchAlgorithmException exception: "
					+ e1);
		} catch (UnsupportedEncodingException e1) {
			Log.e(logTag, "buildLoginParams UnsupportedEncodingException exception: "
					+ e1);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_identifier", FileUtils2.getDeviceId3(context, true));
		// The model is sent raw here; buildUrl URL-encodes it when this map is passed there.
		params.put("device_model", Build.MODEL);
		params.put("bundle_name", ServiceLocator.getReporter().getSoftwareCode()
				+ WFApplication.getVariant(WFApplication.getInstance()));
		params.put("client_version", ""
				+ ServiceLocator.getReporter().getVersionCode());
		params.put("hash", sGenHash);
		// The device id is sent twice, under device_identifier and under udid.
		params.put("udid", FileUtils2.getDeviceId3(context, true));
		return params;
	}

	/**
	 * Puts key and value in map if value is non-null.
	 */
	static protected void putIfNotNull(Map<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/**
	 * Joins string by separator into one result string. Useful
	 * for handling csv passed out in url parameters
	 */
	static protected String joinStrings(List<String> strings, String separator) {
		// Null gives null, and an empty list gives an empty string. ["a", "b"] with "," gives
		// "a,b", and a null element is written as "null".
		if (strings == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (String string : strings) {
			if (!first) {
				builder.append(separator);
			}
			builder.append(string);
			first = false;
		}
		return builder.toString();
	}

	/**
	 * Joins Long by separator into one result string. Useful
	 * for handling csv passed out in url parameters
	 */
	static protected String joinLongs(List<Long> values, String separator) {
		// Follows the same rules as joinStrings, writing each value with String.valueOf; for
		// example, [1, 2] with "," gives "1,2".
		if (values == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (Long value : values) {
			if (!first) {
				builder.append(separator);
			}
			builder.append(String.valueOf(value));
			first = false;
		}
		return builder.toString();
	}

	/**
	 * Returns error code for HTTP status code.
	 */
	protected ErrorCode errorForStatus(int status) {
		// Subclasses override this for statuses with a request-specific meaning and defer to it
		// for the rest. Any status not listed becomes Unrecognized.
		switch (status) {

		// 500 - Internal Server Error.
		case 500:
			return ErrorCode.InternalServerError;

		// 401 - Unauthorized Access.
		case 401:
			return ErrorCode.UnauthorizedAccess;

			// 412 - Precondition Failed.
		case 412:
			return ErrorCode.PreconditionFailed;

			// 600 - Local Internal Client Error.
		case 600:
			// 600 to 602 are client-side codes, not server statuses; 601 and 602 both mean no
			// connection.
			return ErrorCode.InternalClientError;

			// 601 - No connection.
		case 601:
			return ErrorCode.NoConnection;

			// 602 - No connection.
		case 602:
			return ErrorCode.NoConnection;

			// 418 - Account merge in progress.
		case 418:
			return ErrorCode.AccountMergeInProgress;

		default:
			return ErrorCode.Unrecognized;
		}
	}

	@Override
	protected final void handleXml(String xml) {
		// Messages split from the XML reply are joined with a blank line between them and reported
		// as ValidationFailed; for example, ["a", "b"] becomes "a\n\nb". An empty reply or an
		// empty list reports nothing.
		if (xml != null && xml.length() > 0) {
			List<String> errors = com.meldelix.wfframework.ServiceLocator.getConnectionManager().splitValues(
					xml);
			if (errors != null && errors.size() > 0) {
				StringBuilder builder = new StringBuilder();
				boolean first = true;
				for (String error : errors) {
					if (!first) {
						builder.append("\n\n");
					}
					builder.append(error);
					first = false;
				}
				reportError(ErrorCode.ValidationFailed, builder.toString());
			}
		}
	}

	@Override
	protected void handleJsonError(JSONObject object) {
		assert false : "JSON not supported by service";
	}

	@Override
	protected Result parseJsonArray(JSONArray jsonArray) throws JSONException {
		return null;
	}

	@Override
	protected void handleJsonArrayError() throws JSONException {
		assert false : "JSON not supported by service";
	}

	protected final void reportError(ErrorCode errorCode2, String errorMessage) {
		// The numeric code is the ErrorCode's ordinal, so reordering that enum changes the
		// numbers. onCleanup treats a numeric code of 0 as success.
		super.setError(errorCode2.ordinal(), errorMessage);
		this.errorCode2 = errorCode2;
	}

	@Override
	protected final int mapErrorCode(int httpStatus) {
		// errorForStatus picks the ErrorCode, so subclass overrides decide it, before HttpTask
		// maps the numeric code.
		errorCode2 = errorForStatus(httpStatus);
		return super.mapErrorCode(httpStatus);
	}
	
	public static String getDeauthorizedAction(Context context) {
		// Gives "<package>.user_deauthorized"; receivers must listen for this same string.
		return String.format("%s.%s", context.getApplicationContext().getPackageName(),
				"user_deauthorized");
	}
	
	protected boolean shouldBroadcastDeauth() {
		// Subclasses return false to fail with UnauthorizedAccess without the broadcast.
		return true;
	}

	public final void setSession(GameSource session) {
		// Only stored here and handed back by getSession.
		this.session = session;
	}

	public final GameSource getSession() {
		return session;
	}
}
