package com.meldelix.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push notification permissions per app id ("*" for every app), kept for the life of the process.
 */
public class PermissionStore {
    private static final Map<String, Boolean> sPermissions = new ConcurrentHashMap<String, Boolean>();

    public void put(String appId, boolean enabled) {
        sPermissions.put(appId, enabled);
    }
}
