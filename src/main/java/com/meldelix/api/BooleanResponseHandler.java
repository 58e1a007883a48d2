/*
 * Adapts a DAPI ResponseListener to a SocialResponseListener<Boolean> for yes/no calls. onSuccess
 * first checks that a response arrived and that the request as a whole succeeded. It then checks
 * that the first call's data spells true or false, and only then passes the Boolean on. onError
 * forwards the transport message.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;

/**
 * Turns a DAPI reply whose data is true or false into a Boolean for the listener (friends.areFriends,
 * neighbors.areNeighbors). Every failure reaches the listener with the error code given here.
 */
class BooleanResponseHandler implements ResponseListener<DAPIResponse> {
    private static final String TAG = BooleanResponseHandler.class.getSimpleName();

    private final int mErrorCode;
    private final SocialResponseListener<Boolean> mListener;

    BooleanResponseHandler(SocialResponseListener<Boolean> listener, int errorCode) {
        mErrorCode = errorCode;
        mListener = listener;
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse dapiResponse) {
        // A null response and one whose "error" field is set are handled the same way, and its
        // data is never read.
        if (dapiResponse == null || !dapiResponse.isSuccess()) {
            Log.e(TAG, "DAPI call request failed: " + (dapiResponse == null ? null : dapiResponse.getMsg()));
            mListener.onError(mErrorCode, "Request failed - content null or result is failure");
            return;
        }
        String data = dapiResponse.getData();
        // Boolean.valueOf turns anything but "true" into false, so this check is what makes "yes",
        // "1" or null data an error rather than a quiet false; "TRUE" passes and becomes true.
        if (!"true".equalsIgnoreCase(data) && !"false".equalsIgnoreCase(data)) {
            Log.e(TAG, "Data is not a boolean: " + data);
            mListener.onError(mErrorCode, "Request failed - data is not a boolean");
            return;
        }
        // Only the success callback is guarded here; the onError calls above run unguarded.
        try {
            mListener.onRequestComplete(Boolean.valueOf(data));
        } catch (Exception e) {
            Log.e(TAG, "Error notifying listener of the response", e);
        }
    }

    @Override
    public void onError(int responseCode, String msg, DAPIResponse dapiResponse) {
        Log.e(TAG, "Error Connecting to DAPI");
        try {
            // The server's responseCode is dropped, so the listener always sees the fixed code
            // given at construction.
            mListener.onError(mErrorCode, msg);
        } catch (Exception e) {
            Log.e(TAG, "Error notifying listener of the response", e);
        }
    }
}
