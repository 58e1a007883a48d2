/*
 * Receives the settings view's user actions: saving or cancelling account and password edits,
 * Facebook connect and disconnect, notification, sound and vibration toggles, the language
 * selector, interval choice and leaderboard changes.
 */
package com.meldelix.words_intl.ui.settings;

public interface SettingsChangeListener {

    void saveAccountFields(String firstName, String lastName, String email);
    void cancelAccountEdit();
    void savePassword(String password);
    void cancelPasswordEdit();
    void connectFacebook();
    void disconnectFacebook();
    void runPendingTransactions(boolean pushEnabled);
    void setVibrationEnabled(boolean enabled);
    void setSoundsEnabled(boolean enabled);
    void showLanguageSelector();
    void setLanguageLevel(int level);
    void dialogTag(int dialogTag);
    void onSettingsEdited();
    void onLeaderboardsToggled(boolean leaderboardsEnabled);
}
