package com.meldelix.words_intl.notifications;

import com.meldelix.words_intl.R;

/**
 * Enum for notification versions and their layouts.
 */
enum NotificationStyle {

    /**
     * Declaration order is the lookup key. showWithOptions indexes values() by variant number, so
     * DefaultNotification is variant 0 and ColorLogoSmallNoBG is 11. Inserting or reordering
     * constants changes which layout each variant gets.
     */
    DefaultNotification(-1, false),
    /**
     * Layout -1 means no custom view, so showWithOptions posts the plain notification.
     */
    Control1(-1, false),
    Control2(-1, false),
    ColorLogo(R.layout.wwf_notification_color_logo, false),
    ColorLogoWithBlueBackground(R.layout.wwf_notification_color_logo_and_blue_background, false),
    ColorLogoSmallGreyBG(R.layout.wwf_notification_color_logo_small_grey_bg, false),
    /**
     * Only these three set showsAvatar. Without a game id they fall back to the plain
     * notification.
     */
    PlayerAvatarBlueBG(R.layout.wwf_notification_player_avatar_blue_bg, true),
    PlayerAvatarGreyBG(R.layout.wwf_notification_player_avatar_grey_bg, true),
    PlayerAvatarNoBG(R.layout.wwf_notification_player_avatar_no_bg, true),
    ColorLogoWithGreyBackground(R.layout.wwf_notification_color_logo_and_grey_background, false),
    ColorLogoSmallBlueBG(R.layout.wwf_notification_color_logo_small_blue_bg, false),
    ColorLogoSmallNoBG(R.layout.wwf_notification_color_logo_small_no_bg, false);

    private final int layoutId;
    private final boolean showsAvatar;

    private NotificationStyle(int layoutId, boolean showsAvatar) {
        this.layoutId = layoutId;
        this.showsAvatar = showsAvatar;
    }

    /**
     * @return The resource ID of the layout to use for the notification, -1 for none.
     */
    public final int getLayoutId() {
        return this.layoutId;
    }

    /**
     * @return true if the notification layout has the player's avatar, false if it doesn't.
     */
    public final boolean getShowsAvatar() {
        return this.showsAvatar;
    }
}
