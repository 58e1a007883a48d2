/*
 * Abstract receiver that a caller subclasses for each request: onError gets an ErrorCode,
 * onSuccess and onResult get the typed result, and three public timestamp fields ride along.
 */
package com.meldelix.wfframework.request;

public abstract class ResponseCallback<Result> {

    public abstract void onError(int queryId, ErrorCode error, String errorMessage);
    public abstract void onSuccess(Result result);
    public abstract void onResult(int sessionId, boolean fromCache, boolean hasUpdates, Result result);

    public long firstTimestamp;
    public long secondTimestamp;
    public long thirdTimestamp;
}
