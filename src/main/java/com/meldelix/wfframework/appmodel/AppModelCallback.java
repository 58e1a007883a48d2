/*
 * Adapts a request-layer ResponseCallback into an app-level Callback. Subclasses supply onSuccess
 * and onData. onResult records server-sent flags with the reporter and then passes the result to
 * onData. onError turns each request-layer error code into an app ErrorCode plus a localized
 * message before calling the app callback.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.request.ResponseCallback;

public abstract class AppModelCallback<ServiceResult, AppModelResult> extends ResponseCallback<ServiceResult> {
    protected Callback<AppModelResult> callback;
    protected Context context;

    protected AppModelCallback(Context context, Callback<AppModelResult> callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    abstract public void onSuccess(ServiceResult result);

    abstract public void onData(ServiceResult result);

    /**
     * Resolves the string resource through the stored context, then delegates to the String
     * overload.
     */
    final protected boolean reportFailure(com.meldelix.wfframework.request.ErrorCode expected, com.meldelix.wfframework.request.ErrorCode actual, ErrorCode code, int stringId) {
        return reportFailure(expected, actual, code, this.context.getString(stringId));
    }

    final protected boolean reportFailure(com.meldelix.wfframework.request.ErrorCode expected, com.meldelix.wfframework.request.ErrorCode actual, ErrorCode code, String message) {
        boolean reported = false;
        // The two request codes are compared by enum identity. The method returns true on a match
        // even when no app callback is set, so the chain in onError stops at the first matching
        // code either way.
        if (expected == actual) {
            if (this.callback != null) {
                this.callback.onError(code, message);
            }
            reported = true;
        }
        return reported;
    }

    @Override
    public void onError(int requestType, com.meldelix.wfframework.request.ErrorCode errorCode, String message) {
        // Each nested step tries one mapping and falls through only on a mismatch. For example,
        // TimedOut fails the NoConnection and InternalServerError checks and is reported as
        // ErrorCode.TimedOut with the error_timed_out text. InternalServerError is renamed to
        // UnknownServerFailure, and InternalClientError to UnexpectedFailure.
        if (!reportFailure(errorCode, com.meldelix.wfframework.request.ErrorCode.NoConnection, ErrorCode.NoConnection, StringIds.error_no_connection)) {
            if (!reportFailure(errorCode, com.meldelix.wfframework.request.ErrorCode.InternalServerError, ErrorCode.UnknownServerFailure, StringIds.error_internal_server)) {
                if (!reportFailure(errorCode, com.meldelix.wfframework.request.ErrorCode.TimedOut, ErrorCode.TimedOut, StringIds.error_timed_out)) {
                    if (!reportFailure(errorCode, com.meldelix.wfframework.request.ErrorCode.InternalClientError, ErrorCode.UnexpectedFailure, StringIds.error_unexpected)) {
                        if (!reportFailure(errorCode, com.meldelix.wfframework.request.ErrorCode.UnauthorizedAccess, ErrorCode.UnauthorizedAccess, StringIds.error_unauthorized)) {
                            if (!reportFailure(errorCode, com.meldelix.wfframework.request.ErrorCode.AccountMergeInProgress, ErrorCode.AccountMergeInProgress, StringIds.error_account_merge)) {
                                // Any code not matched above is reported as UnexpectedFailure. The
                                // server message is used when it is present, otherwise the generic
                                // error_unexpected string.
                                if (this.callback != null) {
                                    this.callback.onError(ErrorCode.UnexpectedFailure, message == null ? this.context.getString(StringIds.error_unexpected) : message);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    final public void onResult(int clientVersion, boolean userReset, boolean gameReset, ServiceResult result) {
        // Only positive versions and true flags are written; a false flag never clears an earlier
        // value. The method is final, so subclasses cannot skip this bookkeeping before onData
        // runs.
        if (clientVersion > 0) {
            ServiceLocator.getReporter().putInt("MinimumClientVersion", clientVersion);
        }
        if (userReset) {
            ServiceLocator.getReporter().putBoolean("DbReset", true);
        }
        if (gameReset) {
            ServiceLocator.getReporter().putBoolean("GameDbReset", true);
        }
        onData(result);
    }
}
