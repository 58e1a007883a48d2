/*
 * Lists the settings dialogs; the fragment uses each constant's ordinal as its dialog id.
 */
package com.meldelix.words_intl.ui.settings;

public enum DialogState {

    Loading,
    Saving,
    LoggingOut,
    Error,
    Password,
    InvalidPassword,
    PromptFacebookLogout,
    LeaderboardsOptOutAreYouSure;
}
