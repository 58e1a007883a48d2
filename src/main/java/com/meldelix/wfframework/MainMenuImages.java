package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for main menu specific images.
 * 
 */
public enum MainMenuImages implements ResourceKey {
    
	SettingsButtonIcon,
	FacebookButtonIcon,
	FacebookButtonIconBadge,
    TwitterButtonIcon,
    SMSInviteButtonIcon,
    HelpButtonIcon,
    LogoutButtonIcon,
    
    DeleteGameButton,
    CreateGameButton,
    CreateGameBarButton,
    
    ListIconBackgroundFacebookGame,
    ListIconBackgroundCorruptedGame,
    ListIconBackgroundActive,
    ListIconBackgroundFinished,
    ListIconBackgroundFinishedInline,
    ListIconSuggestedFriend,
    
    // X-promo icon badge
    XPromoBadge,

    /**
     * Text style keys sit in the same enum as the image keys; both pass wherever a ResourceKey is
     * expected.
     */
    TextStyleDisplayString,
    TextStyleStatusMessage,
    TextStyleDateString,
    // Game Searching UI
    TextStyleSearchingDisplayString,
    TextStyleSearchingStatusMessage
}
