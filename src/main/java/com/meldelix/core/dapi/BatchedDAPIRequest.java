package com.meldelix.core.dapi;

import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.DAPIEncoder;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups several DAPIRequests into one call. Only the batch's own credentials sign the combined
 * payload; each child contributes just its encoded call.
 */
public class BatchedDAPIRequest extends DAPIRequest
{
    private static final long serialVersionUID = 73748531731703561L;
    private static final String TAG = BatchedDAPIRequest.class.getSimpleName();
    private List<DAPIRequest> mRequests;

    /**
     * Creates a DAPI request object that can be executed later
     * 
     * @param url The DAPI url
     * @param appId The appid for this request
     * @param snid The network id for this request
     * @param secret The secret
     * @param listener The response listener for callbacks
     */
    public BatchedDAPIRequest(String url, String appId, SocialUtil.SNID snid, String secret,
            ResponseListener<DAPIResponse> listener) {

        // The auth values are stored as params under the keys "secret", "ai" and "sn", and
        // encodePayload reads them back by the same keys.
        this(url, listener);

        getParams().put("secret", secret);
        getParams().put("ai", appId);
        getParams().put("sn", snid.toString());
        mType = DAPIType.APP_AUTH;
    }

    /**
     * Creates a DAPI request object that can be executed later
     * 
     * @param url The DAPI url
     * @param appId The appid for this request
     * @param snid The network id for this request
     * @param session The session for this request
     * @param user The user for this request
     * @param listener The response listener for callbacks
     */
    public BatchedDAPIRequest(String url, String appId, SocialUtil.SNID snid, String session,
                              String user, ResponseListener<DAPIResponse> listener) {

        // User auth stores the session token under "session" and the user id under "user". These
        // are the values the USER_AUTH branch of encodePayload signs with.
        this(url, listener);

        getParams().put("session", session);
        getParams().put("user", user);
        getParams().put("ai", appId);
        getParams().put("sn", snid.toString());
        mType = DAPIType.USER_AUTH;
    }

    private BatchedDAPIRequest(String url, ResponseListener<DAPIResponse> listener) {

        super(url);

        // A null listener leaves in place whatever listener the base request already holds.
        if (listener != null) {
            setListener(listener);
        }
    }

    /**
     * Add a request to this batch request
     */
    public void addRequest(DAPIRequest request) {

        // The list is created on first add. A batch that never gets a request encodes to a null
        // payload.
        if (mRequests == null) {
            mRequests = new ArrayList<DAPIRequest>();
        }
        mRequests.add(request);
    }

    @Override
    protected String encodePayload() {

        // The payload stays null when there are no requests, when the type is neither auth kind,
        // or when encoding throws. An encoding failure is only logged.
        String payload = null;
        Log.d(TAG, "encoding payload in batched mode");
        if (mRequests != null) {
            // Store app id and network id for signing
            String appid = getParams().get("ai");
            String snid = getParams().get("sn");
            try {
                // Create json array of batched requests
                JSONArray calls = new JSONArray();
                // Calls keep the order in which requests were added.
                for (DAPIRequest request : mRequests) {
                    // Add to calls object
                    calls.put(request.getEncodedCall());
                }

                // Now sign it
                switch (mType) {
                    // The signing inputs depend on mType, which only the public constructors set:
                    // app auth signs with the secret, user auth with user and session.
                    case APP_AUTH: {
                        final String secret = getParams().get("secret");
                        payload = DAPIEncoder.encodePayload(appid, snid, secret, calls);
                    }
                        break;
                    case USER_AUTH: {
                        final String session = getParams().get("session");
                        final String user = getParams().get("user");
                        payload = DAPIEncoder.encodePayload(appid, snid, user, session, calls);
                    }
                        break;
                    default:
                        Log.e(TAG, "Unsupported request type");
                        break;
                }

            } catch (Exception e) {
                Log.e(TAG, "Error encoding batched dapi payload", e);
            }
        }

        return payload;
    }

    /**
     * The listener told of the i-th call: that request's own listener, else the batch's.
     */
    private ResponseListener<DAPIResponse> listenerFor(int index) {
        if (mRequests != null && index < mRequests.size() && mRequests.get(index).hasListener()) {
            return mRequests.get(index).getListener();
        }
        return getListener();
    }

    /**
     * Tells every request of the batch (through listenerFor) of an error of the whole batch.
     */
    private void notifyError(int errorCode, String errorMessage, DAPIResponse data) {
        int count = mRequests == null ? 1 : mRequests.size();
        for (int i = 0; i < count; i++) {
            ResponseListener<DAPIResponse> listener = listenerFor(i);
            if (listener != null) {
                listener.onError(errorCode, errorMessage, data);
            }
        }
    }

    /**
     * Every child is dropped from the stored request DB before any listener callback, whatever the
     * outcome. Each call's result goes to its own request's listener (the batch's listener for a
     * request without one).
     */
    @Override
    public void onPostExecute() {

        // First release requests from the db
        if (mRequests != null) {
            for (DAPIRequest request : mRequests) {
                // Quick remove from db
                ConnectionManager.INSTANCE.dropRequestFromDB(request.getTrackingId());
            }
        }

        if (hasErrors()) {
            // We have some comm errors
            notifyError(getErrorCode(), getErrorMessage(), null);

            Log.v(TAG, "response error " + getErrorMessage());

        } else {

            // We dont have errors
            String response = readResponse();
            Log.v(TAG, "batched response=" + response);
            JSONArray calls = null;
            DAPIResponse dapiResponse = null;

            try {
                // Parse the response and check for a top level error
                dapiResponse = new DAPIResponse(response);

                // A top-level error fails the whole batch with one onError per request carrying
                // the server's message, and no per-call callbacks follow.
                if (!dapiResponse.isSuccess()) {
                    // The response carries an error
                    Log.d(TAG, "response had an error and no calls");
                    notifyError(getErrorCode(), dapiResponse.getError().getString("message"),
                            dapiResponse);
                    return;
                } else {
                    // No error in the response, check for calls
                    calls = dapiResponse.getCalls();
                }

            } catch (JSONException je) {
                Log.d(TAG, "exception in response format: ", je);
                notifyError(getErrorCode(), je.toString(), null);
                return;
            }

            // Check if we have call level info
            if (calls != null) {
                try {

                    // Fans the batch out so that each call entry gets one callback.
                    int callCount = calls.length();

                    // Store the response to build off..
                    JSONObject tempResponse = dapiResponse.getResponse();

                    for (int i = 0; i < callCount; i++) {
                        ResponseListener<DAPIResponse> listener = listenerFor(i);
                        if (listener == null) {
                            continue;
                        }

                        // A failure on one call reports onError for that call only, and the
                        // loop continues with the rest.
                        try {
                            // Get specific call data
                            JSONObject call = calls.getJSONObject(i);

                            // Build a single call response from the stored information
                            JSONArray tempCalls = new JSONArray();
                            if (call != null) {
                                tempCalls.put(call);
                            }
                            tempResponse.put("calls", tempCalls);

                            DAPIResponse callResponse = new DAPIResponse(tempResponse.toString());
                            listener.onSuccess(getResponse().getStatusLine().getStatusCode(),
                                    getResponse().getAllHeaders(), callResponse);

                        } catch (Exception e) {
                            Log.d(TAG, "exception: ", e);
                            listener.onError(getErrorCode(), e.toString(), dapiResponse);

                        }
                    }

                } catch (Exception e) {

                    Log.d(TAG, "exception in response format: ", e);
                    notifyError(getErrorCode(), e.toString(), dapiResponse);
                }
            } else {
                // Didn't have calls
                Log.d(TAG, "response had no error and no calls");
                // A success with no calls array is reported as an error, with the raw response
                // text as the message.
                notifyError(getErrorCode(), response, dapiResponse);
            }
        }
    }
}
