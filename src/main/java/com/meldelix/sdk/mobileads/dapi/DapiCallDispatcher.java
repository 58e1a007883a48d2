/*
 * With a resolved client, sends the method with params serialized to a JSON string. Responses go
 * through DapiResponseAdapter to responseCallback. Without a client, or on an auth error,
 * errorCallback receives code -1 and an empty JSON object.
 */
package com.meldelix.sdk.mobileads.dapi;

import com.meldelix.core.dapi.DAPIClient;

import org.json.JSONObject;

/** Makes the DAPI call once a client has been resolved. */
final class DapiCallDispatcher extends ResultCallback<DAPIClient>
{
    final DapiService owner;
    final DapiCallback errorCallback;
    final String method;
    final JSONObject params;
    final DapiCallback responseCallback;

    /**
     * @param errorCallback
     *            error callback if the client comes back null upon error
     */
    DapiCallDispatcher(final DapiService owner, final DapiCallback errorCallback,
            final String method, final JSONObject params, final DapiCallback responseCallback)
    {
        this.owner = owner;
        this.errorCallback = errorCallback;
        this.method = method;
        this.params = params;
        this.responseCallback = responseCallback;
    }

    @Override
    public final void onResult(final DAPIClient client)
    {
        // The loop runs once; break lets a null client skip the call and fall through to the error
        // report below.
        do
        {
            if (client == null)
            {
                break;
            }

            // we're ready to make the call
            client.call(this.method, this.params.toString(), new DapiResponseAdapter(
                    this.owner, this.method, this.responseCallback));
        }
        while (false);

        if (client == null)
        {
            if (this.errorCallback != null)
            {
                // give them an error
                this.errorCallback.onError(-1, "Failed to initialize DAPI", new JSONObject());
            }
        }

    }

    @Override
    public final void onError(final Error error)
    {
        if (this.errorCallback != null)
        {
            // String.valueOf yields "null" for a null Error, otherwise the Error's class name and
            // message.
            this.errorCallback.onError(-1, String.valueOf(error), new JSONObject());
        }
    }
}
