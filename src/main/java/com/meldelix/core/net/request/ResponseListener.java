package com.meldelix.core.net.request;

import org.apache.http.Header;

/**
 * Result of a request, called back on the main thread. onSuccess gets the HTTP status, the
 * response headers and the parsed response; onError gets the HTTP status (or 0 when the server
 * was not reached), a message and whatever of the response could be parsed (or null).
 */
public interface ResponseListener<T> {
    void onSuccess(int statusCode, Header[] headers, T response);

    void onError(int errorCode, String errorMessage, T response);
}
