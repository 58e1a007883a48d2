package com.meldelix.sdk.mobileads;

/**
 * Generic callback for an asynchronous operation, with separate result, error and completion
 * hooks.
 */
public abstract class ResultCallback<Type>
{
    /**
     * Callback with the result.
     *
     * @param result
     *            the result
     */
    public abstract void onResult(Type result);

    /**
     * Callback with an error.
     *
     * @param error
     *            the error
     */
    public abstract void onError(Error error);

    /**
     * Completion callback.
     */
    public abstract void onComplete();
}
