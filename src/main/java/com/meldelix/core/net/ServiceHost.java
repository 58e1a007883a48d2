package com.meldelix.core.net;

/**
 * The setting that points the app's service URLs at another host (a local stand-in, say):
 * the system property {@value #PROPERTY}, e.g. "http://127.0.0.1:8080". Unset, every URL stays
 * as the code gives it.
 */
public final class ServiceHost {
    public static final String PROPERTY = "meldelix.service.host";

    private ServiceHost() {
    }

    /** The URL with its scheme and host replaced by the setting's, when the setting is made. */
    public static String resolve(String url) {
        String host = System.getProperty(PROPERTY);
        if (host == null || host.isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        return (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + rest;
    }
}
