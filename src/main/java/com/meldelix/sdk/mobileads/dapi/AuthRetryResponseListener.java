package com.meldelix.sdk.mobileads.dapi;

import com.meldelix.sdk.mobileads.MobileAdManager;
import com.meldelix.sdk.mobileads.TargetingValue;

import java.util.UUID;

import org.json.JSONObject;

/** Implementation of response retry */
final class AuthRetryResponseListener implements DapiCallback
{
    final DapiService owner;
    final String method;
    final JSONObject params;
    final DapiCallback callback;

    /**
     * @param method
     *            DAPI call
     * @param params
     *            request parameters
     * @param callback
     *            receives the result unless the call is retried
     */
    AuthRetryResponseListener(final DapiService owner, final String method,
            final JSONObject params, final DapiCallback callback)
    {
        this.owner = owner;
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Auth errors may arrive in the "msg" field of a successful response. Those are retried, and
     * the caller sees only the retried result.
     */
    @Override
    public final void onSuccess(final JSONObject json)
    {
        if (json != null)
        {
            final String errorMsg = json.optString("msg", null);

            // if this was an auth error, retry
            if (isAuthError(errorMsg))
            {
                this.retry(this.method, this.params, this.callback);
                // do nothing with the response.
                return;
            }

            // if all is well, check to see if we have an updated user session/token.
            // If we do, overwrite the existing token.
            final JSONObject session = json.optJSONObject("session");
            // A returned token is stored as the app-level "session.token" param, so later calls
            // with device context send it.
            if (session != null)
            {
                final String sessionToken = session.optString("token", null);
                if (sessionToken != null)
                {
                    MobileAdManager.getInstance().putCustomParam(
                            "session.token",
                            new TargetingValue(session.optString("token")));
                }
            }
        }

        // A null json, from a bare "true" response, skips the checks and reaches the caller
        // unchanged.
        if (this.callback != null)
        {
            this.callback.onSuccess(json);
        }
    }

    @Override
    public final void onError(final int responseCode, final String message, final JSONObject json)
    {
        // auth error, retry.
        if (isAuthError(message))
        {
            this.retry(this.method, this.params, this.callback);
            return;
        }

        if (this.callback != null)
        {
            this.callback.onError(responseCode, message, json);
        }
    }

    /**
     * This is a substring match, so "core.authException: bad token" counts.
     */
    private static boolean isAuthError(final String message)
    {
        return message != null
                && (message.contains("core.authException") || message
                        .contains("auth.sessionExpired"));
    }

    /**
     * Each retry gets a new request id and forces a fresh auth first. Nothing counts retries, so
     * every auth error starts another call.
     */
    private void retry(final String method, final JSONObject params, final DapiCallback callback)
    {
        this.owner
                .callDapi(UUID.randomUUID().toString(), method, params, null, callback, true);
    }
}
