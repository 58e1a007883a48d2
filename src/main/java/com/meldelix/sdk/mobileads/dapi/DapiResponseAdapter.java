/*
 * Converts a raw ResponseListener result into a DapiCallback result. JSON is extracted first, then
 * the cases are checked in order: non-200 status is an error, parsed JSON is a success, and data
 * "true" is a success with null JSON. Anything else becomes a synthetic 500 error.
 */
package com.meldelix.sdk.mobileads.dapi;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;

import org.apache.http.Header;
import org.json.JSONObject;

/** Invoked after call completion. Routes result to original result callback */
final class DapiResponseAdapter implements ResponseListener
{
    final DapiService owner;
    private final String method;
    private final DapiCallback callback;

    /**
     * @param callback
     *            final callback for JSON or error result
     */
    public DapiResponseAdapter(final DapiService owner, final String method,
            final DapiCallback callback)
    {
        this.owner = owner;
        this.method = method;
        this.callback = callback;
    }

    @Override
    public final void onError(final int responseCode, final String message, final Object object)
    {
        // A null object passes the cast, and extractJson returns null for it.
        final DAPIResponse response = (DAPIResponse) object;
        final JSONObject json = DapiService.extractJson(response);
        this.callback.onError(responseCode, message, json);
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final Object object)
    {
        final DAPIResponse response = (DAPIResponse) object;

        JSONObject json = DapiService.extractJson(response);
        do
        {
            // non-HTTP 200 response. handle error
            if (statusCode != 200)
            {
                // For example, status 404 yields onError(404, "Request failed with error code
                // (404)", json), even if JSON was parsed.
                final String error = "Request failed with error code (" + statusCode + ")";
                this.callback.onError(statusCode, error, json);
                break;
            }

            // a string of json was returned, use it
            if (json != null)
            {
                this.callback.onSuccess(json);
                break;
            }

            // try to parse a data only return.
            final Boolean dataOnly = DapiService.extractBoolean(response);
            // The comparison ignores case, so "TRUE" counts; "false" or other data falls through
            // to the 500 error.
            if (dataOnly != null && dataOnly)
            {
                this.callback.onSuccess(null);
                break;
            }

            // 500 is set here rather than taken from the server, since the HTTP status was 200.
            this.callback.onError(500, String.format(
                    "Request failed to parse. Content: %s", response == null ? null : response
                            .toString()), null);
        }
        while (false);
    }
}
