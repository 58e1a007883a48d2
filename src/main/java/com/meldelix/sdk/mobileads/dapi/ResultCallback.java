package com.meldelix.sdk.mobileads.dapi;

/** Receives either a result or an error. */
abstract class ResultCallback<Type>
{
    public abstract void onResult(Type resultState);

    public abstract void onError(Error error);
}
