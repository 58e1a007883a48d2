package com.meldelix.toybox.utils;

/**
 * Describes one request. HttpTask calls createParams once per execute, and a null instance fails
 * with error 600.
 */
public abstract class RequestParams {
    final HttpTask<?> task;

    /**
     * The task is only stored here.
     */
    protected RequestParams(HttpTask<?> task) {
        this.task = task;
    }

    /**
     * @return the HTTP method: "GET", "POST", "PUT" or "DELETE"
     */
    public abstract String getMethod();

    /**
     * @return the full absolute url, including query string and parameters (for
     * GET), if applicable.
     */
    public abstract String getUrl();

    /**
     * @return the ContentType of the request (what we are sending up to the
     * server)
     */
    public abstract ContentType getContentType();

    /**
     * @return the request body, sent for POST and PUT requests.
     */
    public abstract String getBody();

    /**
     * The desired ContentType of the reply (which the server might not honor,
     * leaving it up to the receiver to recognize the MIME type within the
     * response).
     */
    public abstract ContentType getResponseType();

}
