package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for navigation images.
 * 
 */
public enum NavigationImages implements ResourceKey {

    // share button
    Share,
    // Back
    Back,

    // Main list view
    ListBackground,
    /**
     * Background, ListBackground and ListItemBackground are unrelated constants despite the shared
     * wording; each is its own key.
     */
    Background,
    ListItemBackground,
    Divider,
    NotificationBadge,

    // Top level item - images
    Games,
    Store,
    News,
    Friends,
    Achievements,
    Leaderboards,
    BoardGames,
    Settings,
    Help,

    HelpArrow,
    HelpBackground,
    Cancel,
    CelebrityTournament
    
}
