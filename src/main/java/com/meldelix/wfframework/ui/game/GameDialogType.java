package com.meldelix.wfframework.ui.game;

/**
 * Dialog ids
 */
public enum GameDialogType
{
    // game content event
    SendingMove,

    // session
    CreatingGame,
    CreateGamePrompt,

    // move events
    Resign,

    // move events
    NoResign,

    // move events
    Invite,

    // move events
    Rematch,

    // various errors
    Error,

    // various errors
    OutOfSync,

    // first time user experience dialog
    FirstTimeUserExperience,

    NetworkMoveError,

    TwitterBrag,
    
    // post twitter brag
    TwitterSuccess,
    
    /**
     * Constants added at the end keep every earlier ordinal unchanged.
     */
    Progress, 
    
    UpdatingUserData;
}
