/*
 * Resource keys for the lapsed-user screen: frame, icon, close and start buttons, checkbox,
 * plus-image and text styles.
 */
package com.meldelix.wfframework;

public enum LapsedUserImages implements ResourceKey {

    /**
     * Many keys come in pairs: a base key plus a Tablet or Large variant.
     */
    LapsedUserBackgroundFrame,
    LapsedUserBackgroundFrameTablet,
    LapsedUserIconImage,
    LapsedUserCloseButton,
    LapsedUserStartButton,
    LapsedUserStartButtonTablet,
    LapsedUserCheckBox,
    LapsedUserTextStyleStartButton,
    LapsedUserTextStyleStartButtonLarge,
    LapsedUserStartPlusImage,
    LapsedUserTextStyleHeading,
    LapsedUserTextStyleHeadingLarge,
    LapsedUserTextStyleBody,
    LapsedUserTextStyleBodyLarge,
    LapsedUserTextStylePlayWith,
    LapsedUserTextStylePlayWithLarge,
    LapsedUserTextStylePlayedSince,
    LapsedUserTextStylePlayedSinceLarge
}
