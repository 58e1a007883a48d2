package com.meldelix.toybox.config;

/** Told after ConfigManager has written a value. */
public interface ConfigManagerListener {
    void onConfigChanged();
}
