package com.meldelix.wfframework.model;

/**
 * A notification the server asks the app to post locally: its text, the url it opens and its
 * category for tracking.
 */
public final class LocalNotification {
    private final String message;
    private final String url;
    private final String category;

    public LocalNotification(String message, String url, String category) {
        this.message = message;
        this.url = url;
        this.category = category;
    }

    public final String getMessage() {
        return message;
    }

    public final String getUrl() {
        return url;
    }

    public final String getCategory() {
        return category;
    }
}
