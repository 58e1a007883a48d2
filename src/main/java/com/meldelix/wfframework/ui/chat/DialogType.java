package com.meldelix.wfframework.ui.chat;

/**
 * Enum of dialogs the chat activity may show.
 *
 */
public enum DialogType {
    /**
     * Dialog shown when sending.
     */
    Sending,
    /**
     * Dialog shown when a game is being created
     */
    CreatingGame,
    /**
     * Prompt shown when game results have been loaded.
     */
    CreateGamePrompt,
    /**
     * Dialog showing an error.
     */
    Error

}
