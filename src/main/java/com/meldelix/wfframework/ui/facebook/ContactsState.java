package com.meldelix.wfframework.ui.facebook;

/**
 * Enumeration of possible states for the screen, which determine the display
 */
public enum ContactsState {
    /**
     * Each constant names one display state for the contacts screen.
     */
    CreateGame,
    RefreshFacebook,
    NoNetwork,
    Error,
    StartGamePrompt,
    Loading
}
