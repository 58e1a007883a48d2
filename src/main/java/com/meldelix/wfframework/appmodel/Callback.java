/*
 * Result channel for asynchronous work: one success value, or an ErrorCode with a message.
 */
package com.meldelix.wfframework.appmodel;

public abstract interface Callback<Result> {
	public abstract void onSuccess(Result paramResult);
	public abstract void onError(ErrorCode paramErrorCode, String paramString);
}
